/*
 * Each test creates SDKManager against the AdServer run by the StandIn rule. It then reads back
 * what the server received and what CacheAdManager holds, to check requests, caching and listener
 * calls. Waits poll with StandIn.waitFor because results arrive asynchronously. tearDown destroys
 * the manager so the next test starts with none running. Two tests replace or stop the server to
 * reach the no-ad and network-error paths.
 */
package com.mobvista.sdk.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageInfo;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.cache.CacheAdOperator;
import com.mobvista.sdk.ad.cache.CacheAdTable;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.db.AdnDBHelper;
import com.mobvista.sdk.db.FrequenceIDOperator;
import com.mobvista.sdk.testing.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.AdServer;

/** Ad loading through SDKManager as the demo activity calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerLoadTest {
    @Rule public StandIn standIn = new StandIn();
    /**
     * Supplies an empty directory used as the server's data in the no-ad test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private SDKManager manager;

    /**
     * Records callback names in call order; onAdError also asserts that the MsgEntity carries a
     * message, so an error without one fails the test.
     */
    static class Rec implements AdCallbackListener {
        final List<String> calls = new ArrayList<String>();
        public void onReceiveAd() { calls.add("receive"); }
        public void onFailedToReceiveAd() { calls.add("failed"); }
        public void onAdError(MsgEntity m) { calls.add("error"); assertNotNull(m.getMsg()); }
        public void onNoAd() { calls.add("noad"); }
        public void onAdClose() { }
        public void onAdShow() { }
        public void onAdClick() { }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Skipped when a test failed before creating a manager.
        if (manager != null) {
            manager.onDestory();
        }
    }

    /** The decoded ad requests the stand-in received for one placement (from). */
    private List<JSONObject> requests(String from) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // Bodies come back in the order received, so index 0 is a placement's first request.
        for (String p : standIn.server.received("/request.php")) {
            JSONObject o = new JSONObject(p);
            if (from.equals(o.optString("from"))) {
                out.add(o);
            }
        }
        return out;
    }

    private boolean cached(AdType type, String from) {
        // A new CacheAdManager per call, so no instance is shared between checks.
        return new CacheAdManager().getCacheAd(type, from, activity) != null;
    }

    /** Starts the manager as MainActivity does and waits for its default overlay ads. */
    private void startWithDefaults() throws Exception {
        manager = new SDKManager(activity, "YOUR_APP_KEY", 1);
        // Both default overlay placements have to be cached before a test goes on, so later
        // request counts start from this baseline.
        assertTrue(StandIn.waitFor(() -> cached(AdType.overlay, "html_overlay") && cached(AdType.overlay, "quit_overlay")));
    }

    @Test
    public void constructorSetsUpAndCachesTheDefaultAds() throws Exception {
        startWithDefaults();
        assertNotNull(SDKControl.mSDKControl);
        for (String from : new String[] {"html_overlay", "quit_overlay"}) {
            List<JSONObject> r = requests(from);
            // Exactly one request per default placement, so the constructor does not repeat its
            // preload.
            assertEquals(1, r.size());
            assertEquals("overlay", r.get(0).getString("adtype"));
            assertEquals(1, r.get(0).getInt("appid"));
        }
    }

    @Test
    public void eachLoadFetchesItsAdsAndCallsOnReceiveAd() throws Exception {
        startWithDefaults();
        final Rec overlay = new Rec(), wall = new Rec(), full = new Rec();
        manager.loadOverlayDatas(overlay);
        manager.loadAppWallDatas(wall);
        manager.loadFullScreenDatas(new FullScreenDialog(activity, manager, android.R.style.Theme_Translucent_NoTitleBar), full);
        assertTrue(StandIn.waitFor(() -> !overlay.calls.isEmpty() && !wall.calls.isEmpty() && !full.calls.isEmpty()));
        // Comparing the joined lists checks that each load called back exactly once, with receive.
        assertEquals("[receive] [receive] [receive]", overlay.calls + " " + wall.calls + " " + full.calls);
        // The app wall placement is requested as full_screen too, like the full-screen dialog.
        assertEquals("full_screen", requests("3d_appwall").get(0).getString("adtype"));
        assertEquals("full_screen", requests("2d_fullscreen").get(0).getString("adtype"));
        // The app wall ad counts as cached at once, unlike the two web-view placements waited on
        // below.
        assertTrue(cached(AdType.full_screen, "3d_appwall"));
        // The web-view dialogs also fetch the ad's page and images before they count as cached.
        assertTrue(StandIn.waitFor(() -> filesReady(AdType.full_screen, "2d_fullscreen") && filesReady(AdType.overlay, "html_overlay")));
    }

    private boolean filesReady(AdType type, String from) {
        return cached(type, from) && new CacheAdManager().getCacheAd(type, from, activity).isResouceCached();
    }

    @Test
    public void cachedAdIsServedUntilShownOrADayOld() throws Exception {
        startWithDefaults();
        final Rec first = new Rec(), afterShown = new Rec(), afterDay = new Rec();
        manager.loadOverlayDatas(first);
        assertTrue(StandIn.waitFor(() -> !first.calls.isEmpty() && filesReady(AdType.overlay, "html_overlay")));
        // Still one request: the first load was served from the ad the constructor cached.
        assertEquals(1, requests("html_overlay").size());

        // What tracking does once the ad has been shown. Its files stay marked, and marking them
        // again keeps the count, so the shown ad is not served again.
        new CacheAdManager().updateAdToCache(AdType.overlay, "html_overlay", 1, activity);
        assertTrue(new CacheAdOperator(activity).query("html_overlay", AdType.overlay).get(0).isResouceCached());
        new CacheAdManager().updateAdToCache(AdType.overlay, "html_overlay", true, activity);
        // After the second marking getCacheAd serves nothing, which is why the next load has to
        // fetch.
        assertNull(new CacheAdManager().getCacheAd(AdType.overlay, "html_overlay", activity));
        manager.loadOverlayDatas(afterShown);
        assertTrue(StandIn.waitFor(() -> !afterShown.calls.isEmpty() && filesReady(AdType.overlay, "html_overlay")));
        // A second request shows that the load fetched a new ad instead of serving the shown one.
        assertEquals(2, requests("html_overlay").size());

        ContentValues old = new ContentValues();
        // TC is set to one day plus one second ago, 86,400,000 + 1,000 ms before now, just past
        // the one-day limit.
        old.put(CacheAdTable.TC, System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1000);
        // The null where clause ages every row of the cache table, whatever its placement.
        AdnDBHelper.getInstance(activity).getWritableDatabase().update(CacheAdTable.TABLE_NAME, old, null, null);
        manager.loadOverlayDatas(afterDay);
        assertTrue(StandIn.waitFor(() -> !afterDay.calls.isEmpty()));
        assertEquals(3, requests("html_overlay").size());
        // All three loads reported receive, whether they were served from the cache or fetched.
        assertEquals("[receive] [receive] [receive]", first.calls + " " + afterShown.calls + " " + afterDay.calls);
    }

    @Test
    public void requestsLeaveOutCappedAndInstalledCampaigns() throws Exception {
        startWithDefaults();
        final Rec first = new Rec(), second = new Rec(), third = new Rec();
        manager.loadAppWallDatas(first);
        // The frequency rows are written after onReceiveAd is posted; 3002's id row comes last.
        assertTrue(StandIn.waitFor(() -> !first.calls.isEmpty() && new FrequenceIDOperator(activity).query(3002L) != null));
        // The first request excludes no campaign, since none has been shown or installed yet.
        assertEquals("[]", requests("3d_appwall").get(0).getJSONArray("campaignids").toString());

        // 3001 reaches its display cap (fca 3); 3002's app gets installed.
        ApkAdEntity shown = new ApkAdEntity();
        shown.setCampaignid(3001L);
        // Records campaign 3001 as shown with 3 passed as its cap, enough to count as capped.
        SDKHelper.updateFCShowMoreCounDB("3d_appwall", shown, 3, activity);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.stub.yellowyacht";
        // Installing the package through the shadow package manager makes the SDK see 3002's app
        // as present.
        shadowOf(activity.getPackageManager()).installPackage(installed);

        // Marked as after a show, so the next load asks the server rather than serving the cached
        // ad; three requests in all are expected.
        new CacheAdManager().updateAdToCache(AdType.full_screen, "3d_appwall", 1, activity);
        manager.loadAppWallDatas(second);
        assertTrue(StandIn.waitFor(() -> !second.calls.isEmpty()));
        // The second answer holds the same campaigns: parsing it must keep their counts.
        new CacheAdManager().updateAdToCache(AdType.full_screen, "3d_appwall", 1, activity);
        manager.loadAppWallDatas(third);
        assertTrue(StandIn.waitFor(() -> !third.calls.isEmpty()));
        List<JSONObject> r = requests("3d_appwall");
        assertEquals(3, r.size());
        // Both the capped 3001 and the installed 3002 are now left out, in that order.
        assertEquals("[3001,3002]", r.get(1).getJSONArray("campaignids").toString());
        assertEquals("[3001,3002]", r.get(2).getJSONArray("campaignids").toString());
    }

    @Test
    public void noAdAnswerCachesNothingAndReportsNoAd() throws Exception {
        // A stand-in whose inventory is empty answers every ad request with status 300.
        standIn.stop();
        // AdServer.start reads stub.data, here the empty temporary folder; the property is cleared
        // in finally so later servers start with their usual data.
        System.setProperty("stub.data", tmp.getRoot().getPath());
        try {
            // Port 0 lets the server take any free port, which is read back below.
            standIn.server = AdServer.start(0);
        } finally {
            System.clearProperty("stub.data");
        }
        // http.proxyPort is the standard JVM property for the HTTP proxy port, so setting it
        // routes the SDK's proxied HTTP requests to the new server.
        System.setProperty("http.proxyPort", String.valueOf(standIn.server.port()));
        manager = new SDKManager(activity, "YOUR_APP_KEY", 1);
        // One quit_overlay request means the constructor's preload has reached the server before
        // the test's own calls.
        assertTrue(StandIn.waitFor(() -> requests("quit_overlay").size() == 1));
        final Rec show = new Rec(), load = new Rec();
        // A preload reports nothing on failure; the load listener hears of it once the ad is shown.
        manager.showOverlayAd(show);
        manager.loadOverlayDatas(load);
        assertTrue(StandIn.waitFor(() -> !load.calls.isEmpty()));
        // The show listener is only checked with contains, while the load listener must hold
        // exactly one failed.
        assertTrue(show.calls.contains("noad"));
        assertEquals("[failed]", load.calls.toString());
        // A no-ad answer leaves nothing cached for the placement.
        assertNull(new CacheAdManager().getCacheAd(AdType.overlay, "html_overlay", activity));
    }

    @Test
    public void serverDownReportsOnAdErrorWithAMsgEntity() throws Exception {
        // With the server stopped and none started in its place, every connection fails, so each
        // show path has to reach onAdError.
        standIn.stop();
        manager = new SDKManager(activity, "YOUR_APP_KEY", 1);
        final Rec overlay = new Rec(), wall = new Rec(), full = new Rec();
        manager.showOverlayAd(overlay);
        manager.showAppWallAd(wall);
        manager.showFullScreenAd(new FullScreenDialog(activity, manager, android.R.style.Theme_Translucent_NoTitleBar), full);
        assertTrue(StandIn.waitFor(() -> overlay.calls.contains("error") && wall.calls.contains("error") && full.calls.contains("error")));
    }
}
