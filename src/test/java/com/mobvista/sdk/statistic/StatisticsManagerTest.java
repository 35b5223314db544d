/*
 * Checks that statistics tasks reach the AdServer, whether handed to
 * StatisticsManager.sendStatistics or run with execute, and that failures come back through
 * onFaile. Each test builds anonymous task subclasses whose onFaile appends to one shared list,
 * then polls with StandIn.waitFor. posted turns the single form a path received back into the
 * task's fields. The second test depends on its order: a wrong path, then the server taken down,
 * then the network removed.
 */
package com.mobvista.sdk.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.mobvista.framework.utils.MD5Util;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.testing.StandIn;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each statistics task posts its fields as Base64 JSON in the form field data. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    /**
     * Resets the SDK and starts a fresh server before each test, so received() holds only this
     * test's posts.
     */
    @Rule public StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so the test thread can read it while callbacks add to it from other
     * threads.
     */
    private final List<String> failures = new CopyOnWriteArrayList<String>();

    /**
     * Waits for exactly one request at the path, so a second post to it before the check makes the
     * wait time out. The form is then decoded in three steps: strip "data=", URL-decode,
     * Base64-decode to a JSON array. The first object of that array is returned.
     */
    private JSONObject posted(String path) throws Exception {
        assertTrue(path, StandIn.waitFor(() -> standIn.server.received(path).size() == 1));
        String form = standIn.server.received(path).get(0);
        assertTrue(form, form.startsWith("data="));
        // substring(5) drops the five characters of "data=".
        String data = URLDecoder.decode(form.substring(5), "UTF-8");
        return new JSONArray(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8")).getJSONObject(0);
    }

    @Test
    public void eachTaskPostsItsFormToItsAddress() throws Exception {
        StatisticsManager.sendStatistics(new AdShowFailedTask(context, "no image", AdType.overlay, 42) {
            @Override public void onFaile(String error) { failures.add(error); }
        });
        StatisticsManager.sendStatistics(new DataSpeedTask(context, 3, 120, 1, 42, "img") {
            @Override public void onFaile(String error) { failures.add(error); }
        });
        StatisticsManager.sendStatistics(new ErrorTask(context, "boom", -1) {
            @Override public void onFaile(String error) { failures.add(error); }
        });

        JSONObject shown = posted("/adfailed");
        assertEquals("no image", shown.getString("desc"));
        assertEquals("overlay", shown.getString("adtype"));
        assertEquals("42", shown.getString("campaignid"));
        // The sign is the lower-case MD5 of AUTHOER_KEY, "3.0.3" and the task's own ts. ts is read
        // back from the post because the test cannot predict it.
        assertEquals(MD5Util.getLowerMd5(AbsStatisticsTask.AUTHOER_KEY + "3.0.3" + shown.getString("ts")),
                shown.getString("sign"));
        JSONObject speed = posted("/speed");
        assertEquals("0", speed.getString("succeed"));
        assertEquals("img", speed.getString("failed_link"));
        assertEquals("120", speed.getString("usetime"));
        JSONObject error = posted("/crash");
        assertEquals("-1", error.getString("code"));
        assertEquals("boom", error.getString("msg"));
        // Checked after all three posts were seen, so it covers any onFaile those tasks made
        // despite a success reply.
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void notFoundOrRefusedPostAndMissingNetworkReachOnFaile() throws Exception {
        StatisticsManager.sendStatistics(new ErrorTask(context, "boom", 1) {
            // A path the server does not know, so it answers 404; this must come out as "server
            // error".
            @Override public String getUrl() { return "http://logapi.adnetwork.example/missing"; }
            @Override public void onFaile(String error) { failures.add(error); }
        });
        assertTrue(StandIn.waitFor(() -> failures.size() == 1));
        // The proxy properties stay set, so the next task's connection is refused. The assertion
        // below shows that this too is reported as "server error".
        standIn.stop();
        StatisticsManager.sendStatistics(new ErrorTask(context, "boom", 1) {
            @Override public void onFaile(String error) { failures.add(error); }
        });
        assertTrue(StandIn.waitFor(() -> failures.size() == 2));
        assertEquals("[server error, server error]", failures.toString());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the task.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Run with execute and read with no wait, so this expects the "network error" failure to
        // be reported within execute itself, before any request.
        new ErrorTask(context, "boom", 1) {
            @Override public void onFaile(String error) { failures.add(error); }
        }.execute();
        assertEquals("network error", failures.get(2));
    }
}
