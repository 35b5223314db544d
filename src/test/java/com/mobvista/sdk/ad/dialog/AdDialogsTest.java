/*
 * Exercises each ad dialog that SDKManager can show: overlay, native overlay, native fly-in, app
 * wall and full screen. Each test checks what appears on screen, which listener callbacks fire and
 * which click requests reach the StandIn rule's server. Tests with a stored page first preload
 * through the manager and poll CacheAdManager until the ad and its resources are cached. They then
 * show the dialog and finish the WebView's page load by hand. Tests without a stored page check
 * the native views filled from the ad entity, and animate advances the main looper wherever the UI
 * waits on delays or animations.
 */
package com.mobvista.sdk.ad.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.ad.view.CoverFlow;
import com.mobvista.sdk.ad.view.NativeFlyInWidget;
import com.mobvista.sdk.ad.view.NativeLandscapeWidget;
import com.mobvista.sdk.ad.view.NativeOverLayWidget;
import com.mobvista.sdk.ad.view.OverLayAdWidget;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.testing.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dialogs behind the demo's buttons, shown through SDKManager as MainActivity calls it. A
 * download in flight is static state that outlives a test, so each test clicks another campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDialogsTest {
    /**
     * Layout paths that R.getViewID pairs with a view name to resolve ids of views inside the
     * SDK's own layouts.
     */
    private static final String OVERLAY_XML = "/mvsdk/res/layout/mobvista_native_overlay_widget.xml";
    private static final String FLYIN_XML = "/mvsdk/res/layout/mobvista_native_flyin_widget.xml";
    private static final String WALL_XML = "/mvsdk/res/layout/mobvista_fullscreen.xml";
    private static final String LANDSCAPE_XML = "/mvsdk/res/layout/mobvista_native_landscape_widget.xml";

    @Rule public StandIn standIn = new StandIn();
    private Activity activity;
    private SDKManager manager;
    /**
     * The listener given to the shows under test; loads get a fresh Calls each, so their callbacks
     * never appear in this one's seen list.
     */
    private final Calls calls = new Calls();

    /**
     * Records each callback as a word in seen, in arrival order, and keeps the last error message,
     * so a test can check both that a callback fired and what the error carried.
     */
    static class Calls implements AdCallbackListener {
        final List<String> seen = new ArrayList<String>();
        MsgEntity error;
        public void onReceiveAd() { seen.add("receive"); }
        public void onAdShow() { seen.add("show"); }
        public void onNoAd() { seen.add("noad"); }
        public void onFailedToReceiveAd() { seen.add("failed"); }
        public void onAdError(MsgEntity msg) { error = msg; seen.add("error"); }
        public void onAdClose() { seen.add("close"); }
        public void onAdClick() { seen.add("click"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new SDKManager(activity, "YOUR_APP_KEY", 1);
    }

    @After
    public void tearDown() {
        manager.onDestory();
    }

    /** Lets the UI's delays and entrance animations run, two seconds on the looper's clock. */
    private static void animate() {
        // Only tasks due within these two seconds of the looper's clock run, so a delay or
        // animation longer than that is still pending when this returns.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static <T extends View> T find(Dialog d, String layout, String name) {
        // The generic return lets callers assign to any View subtype; a wrong type fails with
        // ClassCastException at the caller's assignment.
        return d.findViewById(R.getViewID(layout, name));
    }

    private static int bitmapWidth(ImageView v) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable; the width is what
        // tells the ad's downloaded picture apart from the default one.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    /** Waits for the preload to store the ad's page and pictures, which makes the show a web one. */
    private boolean pageStored(AdType type, String from) throws Exception {
        return StandIn.waitFor(() -> {
            // A new CacheAdManager on each poll reads the stored state afresh; an entry alone is
            // not enough, its resources must be cached too.
            CacheAdEntity e = new CacheAdManager().getCacheAd(type, from, activity);
            return e != null && e.isResouceCached();
        });
    }

    /** Plays the WebView: the page the dialog loaded has finished. */
    private static WebView finishPage(WebViewDialog d) throws Exception {
        // The dialog starts its load asynchronously, so the URL is polled until the WebView has
        // been asked to load something.
        WebView web = d.mAdWebViewLayout.getAdWebView();
        assertTrue(StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand on the dialog's
        // own client with the URL it requested; code waiting for the page end runs only then.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void overlayShowsTheStoredPageAndAnswersItsClickAndClose() throws Exception {
        // The start-up fetch fills the cache first; the preload then stores the page from it.
        assertTrue(StandIn.waitFor(() -> standIn.server.received("/request.php").toString().contains("quit_overlay")));
        manager.loadOverlayDatas(new Calls());
        // Only once the html_overlay entry has its resources cached does the show below take the
        // web path.
        assertTrue(pageStored(AdType.overlay, "html_overlay"));

        manager.showOverlayAd(calls);
        // The dialog is private to the manager's helper and is read by field name, so renaming
        // mOverLayDialog breaks this line at run time, not at compile time.
        OverLayDialog d = ReflectionHelpers.getField(manager.getHelper(), "mOverLayDialog");
        WebView web = finishPage(d);
        assertEquals("http://cdn.adnetwork.example/html/overlay.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(StandIn.waitFor(d::isShowing));

        // jsOnclick plays the page's script calling back with a campaign id; the click must both
        // reach the listener and send a click request carrying cid=2002.
        d.jsOnclick(2002);
        assertTrue(calls.seen.contains("click"));
        assertTrue(StandIn.waitFor(() -> standIn.server.received("/click").toString().contains("cid=2002")));
        // jsDismiss closes the dialog at once: isShowing is false right after it, with no looper
        // run in between.
        d.jsDismiss();
        assertFalse(d.isShowing());
        assertTrue(calls.seen.contains("close"));

        // Closing destroyed the web view: the next stored page is shown in a new one.
        manager.loadOverlayDatas(new Calls());
        assertTrue(pageStored(AdType.overlay, "html_overlay"));
        Thread.sleep(1000); // a show within a second of the last one is ignored
        manager.showOverlayAd(calls);
        // The same dialog object is shown again, but the WebView it loads into must be a different
        // instance from the first.
        assertNotSame(web, finishPage(d));
    }

    @Test
    public void overlayWithoutAStoredPageShowsTheAdsImagesInItsPager() throws Exception {
        // No load is made first, so there is no stored page and the show falls back to the native
        // pager.
        manager.showOverlayAd(calls);
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OverLayDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup pager = find(d, OVERLAY_XML, "vp_content");
        // The pager holds one widget per ad, and two are expected here.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = ((OverLayAdWidget) pager.getChildAt(i)).getImageView();
            // Pictures load asynchronously, so each page's image is polled until it reaches the
            // ad's width.
            assertTrue(StandIn.waitFor(() -> bitmapWidth(image) == 240)); // the ad's 240 px picture, not the default
        }
        // tv_yes clicks the ad on the current, first page, so the click request carries that ad's
        // campaign, 2001.
        find(d, OVERLAY_XML, "tv_yes").performClick();
        assertTrue(StandIn.waitFor(() -> standIn.server.received("/click").toString().contains("cid=2001")));
        find(d, OVERLAY_XML, "tv_no").performClick();
        assertFalse(d.isShowing());
        assertTrue(calls.seen.contains("close"));
    }

    @Test
    public void nativeOverlayPagesItsAdsAndItsButtonsToast() throws Exception {
        // This dialog is shown synchronously: the latest dialog is checked right after the call,
        // with no wait.
        manager.showNativeOverlayAd(calls);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NativeOverLayDialog && d.isShowing());
        animate();
        ViewGroup pager = find(d, OVERLAY_XML, "vp_content");
        assertTrue(pager.getChildCount() >= 2);
        // The pager's grandparent is the container that must be visible once the entrance has run.
        assertEquals(View.VISIBLE, ((View) pager.getParent().getParent()).getVisibility());
        assertEquals(View.VISIBLE, find(d, OVERLAY_XML, "llyt_flood").getVisibility());
        find(d, OVERLAY_XML, "tv_yes").performClick();
        // In this dialog the buttons only toast; unlike the overlay test's tv_no, neither closes
        // it, as the last assertion checks.
        assertEquals("Yes button is click", ShadowToast.getTextOfLatestToast());
        find(d, OVERLAY_XML, "tv_no").performClick();
        assertEquals("No button is click", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void nativeOverlayPagesFollowANewListAndResetIsNoSwipe() throws Exception {
        // Collects the campaign id each time the widget's callback fires, in order; toString makes
        // the expected sequence readable, e.g. [2].
        final List<Long> tracked = new ArrayList<Long>();
        // Built directly rather than through a dialog, so its pager can be driven by
        // setCurrentItem; the last arguments are null and the html_overlay source.
        NativeOverLayWidget widget = new NativeOverLayWidget(activity, manager.getHelper(),
                (ad, from) -> tracked.add(ad.getCampaignid()), null, "html_overlay");
        // Attached so the widget sits in a laid-out view tree when its list is set.
        activity.setContentView(widget);
        widget.setEntityList(Arrays.asList(ad(1L), ad(2L), ad(3L)));
        animate();
        ViewPager pager = widget.findViewById(R.getViewID(OVERLAY_XML, "vp_content"));
        // Moving to index 1 reports the second ad, campaign 2; nothing was reported for the first
        // page shown, so the list is exactly [2].
        pager.setCurrentItem(1);
        assertEquals("[2]", tracked.toString());
        // resetAd goes back without counting as a swipe, so no further id is added.
        widget.resetAd();
        assertEquals("[2]", tracked.toString());

        // A one-ad list replaces the three-ad one, and after the looper runs the pager holds a
        // single child.
        widget.setEntityList(Arrays.asList(ad(4L)));
        animate();
        assertEquals(1, pager.getChildCount());
    }

    private static ApkAdEntity ad(long campaign) {
        // Only the campaign id matters to the tracking; the package and name are made distinct per
        // campaign.
        ApkAdEntity ad = new ApkAdEntity(null, "com.example.app" + campaign, "App " + campaign);
        ad.setCampaignid(campaign);
        return ad;
    }

    @Test
    public void nativeFlyInShowsItsCardAfterTheEntrance() throws Exception {
        manager.showNativeFlyInAd(calls);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NativeAdDialog && d.isShowing());
        // The card's views become visible only after the entrance, so the looper runs first.
        animate();
        for (String name : new String[] {"iv_app_icon", "tv_app_name", "llyt_star", "tv_app_detail", "iv_google_pay"}) {
            // The view name is the assertion message, so a failure names the view that stayed
            // hidden.
            assertEquals(name, View.VISIBLE, find(d, FLYIN_XML, name).getVisibility());
        }
        // The fifth star and the store badge must have images set, not just be visible.
        assertNotNull(((ImageView) find(d, FLYIN_XML, "iv_star_5")).getDrawable());
        assertNotNull(((ImageView) find(d, FLYIN_XML, "iv_google_pay")).getDrawable());
    }

    @Test
    public void appWallFlowsTheAdsImagesAndAnswersDownloadAndClose() throws Exception {
        manager.showAppWallAd(calls);
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppWallAdDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        CoverFlow flow = find(d, WALL_XML, "gallery_flow");
        // getCount is the adapter's count of ads; the views built from them arrive later, which is
        // why getChildCount is polled next.
        assertEquals(2, flow.getCount());
        assertTrue(StandIn.waitFor(() -> flow.getChildCount() == 2
                && bitmapWidth(((BaseAdWidget) flow.getChildAt(1)).getImageView()) == 320)); // the ad's picture
        assertEquals("Purple Puzzle", ((TextView) find(d, WALL_XML, "name")).getText().toString());

        // Selecting index 1 moves the name field from the first ad to the second once the looper
        // has run the selection.
        flow.setSelection(1);
        animate();
        assertEquals("Yellow Yacht", ((TextView) find(d, WALL_XML, "name")).getText().toString());
        // The download button clicks the selected ad, so the request carries the second ad's
        // campaign, 3002.
        find(d, WALL_XML, "download").performClick();
        assertTrue(calls.seen.contains("click"));
        assertTrue(StandIn.waitFor(() -> standIn.server.received("/click").toString().contains("cid=3002")));
        find(d, WALL_XML, "mobvista_btn").performClick();
        assertFalse(d.isShowing());
        assertTrue(calls.seen.contains("close"));
    }

    @Test
    public void fullScreenShowsThePreloadedPageAndAnswersTouchAndClose() throws Exception {
        // The caller builds the full-screen dialog and passes the same instance to both load and
        // show, so the preload fills the dialog that is shown.
        FullScreenDialog d = new FullScreenDialog(activity, manager, android.R.style.Theme_Translucent_NoTitleBar);
        manager.loadFullScreenDatas(d, new Calls());
        assertTrue(pageStored(AdType.full_screen, "2d_fullscreen"));

        manager.showFullScreenAd(d, calls);
        WebView web = finishPage(d);
        // The page URL carries campaign 3001, the id the touch below is reported for.
        assertEquals("http://cdn.adnetwork.example/html/fullscreen_3001.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(StandIn.waitFor(d::isShowing));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is enough to count as a click; no ACTION_UP is sent.
        web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(calls.seen.contains("click"));
        assertTrue(StandIn.waitFor(() -> standIn.server.received("/click").toString().contains("cid=3001")));
        // closeButton is a dialog field read directly, since the test shares the dialog's package.
        d.closeButton.performClick();
        assertFalse(d.isShowing());
        assertTrue(calls.seen.contains("close"));
    }

    @Test
    public void fullScreenWithoutAStoredPageFillsTheFlyInFromTheAd() throws Exception {
        FullScreenDialog d = new FullScreenDialog(activity, manager, android.R.style.Theme_Translucent_NoTitleBar);
        // Without a preload there is no stored page, so the dialog puts a native fly-in card as
        // mNativeLayout's first child.
        manager.showFullScreenAd(d, calls);
        assertTrue(StandIn.waitFor(d::isShowing));
        NativeFlyInWidget card = (NativeFlyInWidget) d.mNativeLayout.getChildAt(0);
        assertEquals("Purple Puzzle", ((TextView) card.findViewById(R.getViewID(FLYIN_XML, "tv_app_name"))).getText().toString());
    }

    @Test
    public void fullScreenInLandscapeCutsTheDescriptionAtThreeLines() throws Exception {
        // The +land qualifier is set before the activity is built, so that activity and the dialog
        // on it get a landscape configuration and the landscape card.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        FullScreenDialog d = new FullScreenDialog(landscape, manager, android.R.style.Theme_Translucent_NoTitleBar);
        manager.showFullScreenAd(d, calls);
        assertTrue(StandIn.waitFor(d::isShowing));
        NativeLandscapeWidget card = (NativeLandscapeWidget) d.mNativeLayout.getChildAt(0);
        assertEquals(3, ((TextView) card.findViewById(R.getViewID(LANDSCAPE_XML, "tv_app_desc"))).getMaxLines());
    }

    @Test
    public void anOfflineLoadLeavesTheNextLoadFree() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline load.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.loadAppWallDatas(new Calls());
        AppWallAdDialog wall = ReflectionHelpers.getField(manager.getHelper(), "mAppWallDialog");
        // The offline load must end with mIsRequestingData cleared; the online load that follows
        // is then expected to complete with onReceiveAd.
        assertTrue(StandIn.waitFor(() -> !wall.mIsRequestingData));
        shadowOf(cm).setActiveNetworkInfo(online);
        manager.loadAppWallDatas(calls);
        assertTrue(StandIn.waitFor(() -> calls.seen.contains("receive")));
    }

    @Test
    public void withTheServerDownAShowReportsAnErrorAndShowsNothing() throws Exception {
        // With the server stopped, the show's request fails and the listener must get onAdError
        // with a non-null message.
        standIn.stop();
        manager.showOverlayAd(calls);
        assertTrue(StandIn.waitFor(() -> calls.error != null));
        assertNotNull(calls.error.getMsg());
        // After the looper runs, any dialog that was created must not be showing.
        animate();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
    }
}
