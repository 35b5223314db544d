/*
 * Exercises Agent's static event and crash logging against StandIn's server. Events are stored as
 * rows through AgentLogOperator and posted to /api/optimize/soil once a fifth row is written;
 * crash reports are stored through CrashLogOperator and posted to /api/optimize/crash. Agent's
 * state is static and shared by every test, so setUp frees its send locks first. form() decodes
 * each recorded post body as UTF-8 and returns the first one containing a marker, or null when
 * none does.
 */
package com.mobvista.sdk.framework.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobvista.sdk.Manager.SDKControl;
import com.mobvista.sdk.framework.agent.db.AgentLogOperator;
import com.mobvista.sdk.framework.agent.db.CrashLogOperator;
import com.mobvista.sdk.testing.StandIn;

import java.net.URLDecoder;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Agent's event and crash logs: kept in agent.db until the log server has accepted them. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    @Rule public StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both operators read the same databases that Agent writes, so counts reflect what Agent
     * stored.
     */
    private final AgentLogOperator rows = new AgentLogOperator(context);
    private final CrashLogOperator crashes = new CrashLogOperator(context);

    /** Earlier tests share Agent's statics: free a send lock they left. */
    @Before
    public void setUp() {
        Agent.onAgentLogFinish();
        Agent.onCrashLogFinish();
    }

    private String form(String path, String marker) throws Exception {
        for (String post : standIn.server.received(path)) {
            // Decoding first lets markers be matched as plain text, including non-ASCII labels.
            String form = URLDecoder.decode(post, "UTF-8");
            if (form.contains(marker)) {
                return form;
            }
        }
        return null;
    }

    @Test
    public void eventsArePostedInBatchesOfFiveAndSentRowsRemoved() throws Exception {
        Agent.init(context);
        Agent.onEvent("AD", "Show_AppWall", "-", "1");
        // The label has non-ASCII characters, and the form check below expects them intact after
        // decoding.
        Agent.onTimerEventStart("AD", "RequestAD_duration", "overlay_广告");
        // At least 5 ms pass between the timer's start and its end.
        Thread.sleep(5);
        Agent.onTimerEventEnd("AD", "RequestAD_duration", "overlay_广告");
        Agent.onEvent("AD", "Ad_Clicked", "7", "1");
        // Four rows are stored and nothing has been posted yet; the event below is the fifth.
        assertEquals(4, rows.getCount());
        assertTrue(standIn.server.received("/api/optimize/soil").isEmpty());

        Agent.onEvent("AD", "Show_BannerAd", "-", "1");
        // Rows are removed only after the post, so an empty table means the batch was sent and
        // accepted.
        assertTrue(StandIn.waitFor(() -> rows.getCount() == 0));
        String form = form("/api/optimize/soil", "Show_BannerAd");
        assertTrue(form, form.startsWith("header=ey"));
        for (String part : new String[] {"\"c\":\"MobvistaSDK_LifeCycle\",\"a\":\"Init\"",
                "\"c\":\"MobvistaSDK_AD\",\"a\":\"RequestAD_duration\",\"l\":\"overlay_广告\"", "\"a\":\"Ad_Clicked\""}) {
            assertTrue(form, form.contains(part));
        }
    }

    @Test
    public void failedPostKeepsTheRows() throws Exception {
        // The server is stopped before init, so every post in this test fails.
        standIn.stop();
        // The thread snapshot lets the test join only the threads started from here on, which
        // include any posting threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Agent.init(context);
        for (int i = 0; i < 4; i++) {
            Agent.onEvent("AD", "Show_AppWall", "-", "1");
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                // Waits up to 5 s for each new thread, so a failed post has ended before the rows
                // are counted.
                t.join(5000);
            }
        }
        ShadowLooper.idleMainLooper();
        // Five rows stay, the four events and the init row, none removed after the failed post.
        assertEquals(5, rows.getCount());
    }

    @Test
    public void uncaughtExceptionAfterSdkInitIsPostedAsCrashLog() throws Exception {
        // Any instance left by another test is destroyed first, so the init below starts from a
        // fresh state.
        if (SDKControl.mSDKControl != null) {
            SDKControl.mSDKControl.onDestory();
        }
        Agent.init(context);
        SDKControl.getInstance(context).init();
        // The exception is thrown on a separate thread, so the test thread goes on; join waits
        // until that thread has died.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash probe");
        });
        crashing.start();
        crashing.join();

        // Waits for both the crash post and an emptied crash table, since the row is removed only
        // after the post.
        assertTrue(StandIn.waitFor(() -> form("/api/optimize/crash", "crash probe") != null && crashes.getCount() == 0));
        // Exactly one crash post, so the report was not sent twice.
        assertEquals(1, standIn.server.received("/api/optimize/crash").size());
        String form = form("/api/optimize/crash", "crash probe");
        assertTrue(form, form.contains("body=java.lang.IllegalStateException: crash probe"));
        // The stack trace must include this test class, which the crashing lambda belongs to.
        assertTrue(form, form.contains("at " + getClass().getName()));
        SDKControl.getInstance(null).onDestory();
    }
}
