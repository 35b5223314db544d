/*
 * JUnit rule that gives each Robolectric test fresh SDK state and a local HTTP server. before()
 * drops the SDK singletons and download service and rebuilds each database helper on this test's
 * context. It then deletes the SDK's folders, mounts storage with room, and starts an AdServer on
 * a free port that the JVM's HTTP proxy properties point at. after() waits for background threads
 * this test started, stops the server and clears the properties. stop() may also be called
 * mid-test to cut the server off, and waitFor drives the main looper while polling.
 */
package com.mobvista.sdk.testing;

import android.content.Context;
import android.os.Environment;

import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.SDKControl;
import com.mobvista.sdk.framework.download.DownloadServiceUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stub.AdServer;

/**
 * Starts the stand-in ad, CDN and log server on loopback for one test and points the JVM's HTTP
 * proxy settings at it, so the code's fixed hosts reach it; the device has its storage mounted.
 */
public class StandIn extends ExternalResource {

    /**
     * Null before before() and after stop(), so tests read it only in between.
     */
    public AdServer server;
    /**
     * Threads alive when the test began; finishBackgroundWork waits only for threads outside this
     * set.
     */
    private Set<Thread> threadsBefore;

    /** The SDK's database singletons, each kept with the context of the test that first used it. */
    private static final String[] DB_HELPERS = {"com.mobvista.sdk.db.AdnDBHelper",
            "com.mobvista.sdk.framework.download.DownloadDbHelper", "com.mobvista.sdk.framework.agent.db.AgentDbHelper"};

    @Override
    protected void before() {
        // Taken first, before anything below can start a thread, so threads the reset itself
        // starts still count as this test's.
        threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        // Each test starts as a new process would: no SDK singleton or download service that an
        // earlier test in this JVM left behind, holding that test's context.
        SDKControl.mSDKControl = null;
        // Fields are set by name through reflection, so renaming one in DownloadServiceUtil fails
        // here at run time, not at compile time.
        ReflectionHelpers.setStaticField(DownloadServiceUtil.class, "sService", null);
        ((Set<?>) ReflectionHelpers.getStaticField(DownloadServiceUtil.class, "sBoundContexts")).clear();
        // Nor their databases (else a download an earlier test finished counts as done here) or
        // files: the SDK's folders are fixed to the first test's external storage.
        Context app = RuntimeEnvironment.getApplication();
        // Each helper's mInstance is nulled and then getInstance is called with this test's
        // application, so the singleton is rebuilt on the current context before any SDK code asks
        // for it.
        for (String name : DB_HELPERS) {
            Class<?> helper = ReflectionHelpers.loadClass(StandIn.class.getClassLoader(), name);
            ReflectionHelpers.setStaticField(helper, "mInstance", null);
            ReflectionHelpers.callStaticMethod(helper, "getInstance", ClassParameter.from(Context.class, app));
        }
        FileUtil.deleteFile(new File(SDCardUtil.APP_FOLDER).getParent());
        // The device's external storage, "removed" and full by default here: mounted, with room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks, so every one of the
        // 100000 blocks is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Port 0 lets the OS pick a free port; the proxy port is read back from server.port().
        server = AdServer.start(0);
        // These properties steer plain http: URLs through the JVM's default proxy selection;
        // https: URLs use the separate https.* properties and are not redirected.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        // Background work finishes while the server still answers, and only then is it stopped and
        // the proxy cleared.
        finishBackgroundWork();
        stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Lets the work this test started in the background (downloads, redirects, uploads) end while
     * the server still answers, for at most ten seconds, waking what only sleeps: else it ends in
     * a later test, and what it posts runs there.
     */
    private void finishBackgroundWork() {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                Thread busy = null;
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    // A thread counts as busy when it is new since before(), is not this thread,
                    // and has an SDK frame anywhere in its stack.
                    if (!threadsBefore.contains(t.getKey()) && t.getKey() != Thread.currentThread() && runsSdkCode(t.getValue())) {
                        busy = t.getKey();
                        // Frame 0 is the top of the stack: only a thread sitting in Thread.sleep
                        // is interrupted, so a delay does not hold up the wait, while running
                        // threads are left alone.
                        if (t.getValue()[0].getClassName().equals("java.lang.Thread") && t.getValue()[0].getMethodName().equals("sleep")) {
                            busy.interrupt();
                        }
                    }
                }
                // Returns as soon as a scan finds no busy thread; at the ten-second deadline the
                // loop simply ends without failing the test.
                if (busy == null) {
                    return;
                }
                // Waits up to 20 ms on the last busy thread found, then rescans, since others may
                // end or start in the meantime.
                busy.join(20);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Matches on the SDK's package prefix, so the AdServer's own worker threads, whose frames are
     * in stub, are never waited for.
     */
    private static boolean runsSdkCode(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.mobvista.")) {
                return true;
            }
        }
        return false;
    }

    /** Takes the server down; the proxy settings stay, so requests fail as with no network. */
    public void stop() {
        // Safe to call twice: after() calls it again when a test has already stopped the server.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give about ten seconds, plus the time spent idling and checking. A
        // condition already true returns before any sleep, and an exception from the condition
        // propagates to the test.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
