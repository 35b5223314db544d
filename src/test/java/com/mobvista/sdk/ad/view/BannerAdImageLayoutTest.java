/*
 * Tests the banner view in two setups: the one MainActivity's layout inflates and shows by itself,
 * and one made by SDKManager.getBannerView and started with showBannerAd. launch() and close()
 * bracket every test with a fresh MainActivity. until() is the shared wait: it advances the main
 * looper's clock and polls a condition built by shows(). The ads are told apart only by campaign
 * id, 1001 and 1002, so a change of id proves a refresh. The last test checks the bounds that
 * getBannerView puts on the refresh time.
 */
package com.mobvista.sdk.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.main.MainActivity;
import com.mobvista.sdk.testing.StandIn;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The banner: showBannerAd into the demo's banner_view and getBannerView, its refresh timer. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdImageLayoutTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set anew by launch() before each test and read by close() afterwards.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void close() {
        // The launch splash's timer would close it in the next test otherwise.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        // Tests such as the first destroy the activity themselves, so only one still alive is torn
        // down here.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper, its clock moving so the banner's animations end, until cond holds. */
    private static void until(long seconds, Callable<Boolean> cond) throws Exception {
        // Each pass sleeps 50 ms of real time and moves the looper clock 100 ms, so a 10 s limit
        // allows at most about 200 passes; the deadline is measured in real time.
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.call()) {
                return;
            }
        }
        // Reached only when the deadline passes without cond holding once.
        fail("not within " + seconds + " s");
    }

    private static Callable<Boolean> shows(final BannerAdImageLayout banner, final long campaign) {
        // A missing entity gives false instead of an exception; the ad counts as shown only when
        // the ImageView is visible and already has its drawable.
        return () -> banner.getEntity() != null && banner.getEntity().getCampaignid() == campaign
                && banner.getImageView().getDrawable() != null && banner.getImageView().getVisibility() == View.VISIBLE;
    }

    @Test
    public void demoBannerShowsAnAdAndFollowsPauseResumeDestroy() throws Exception {
        BannerAdImageLayout banner = (BannerAdImageLayout) controller.get()
                .findViewById(R.getViewID("/mvsdk/res/layout/mobvista_activity_main.xml", "banner_view"));
        // The first ad must be campaign 1001 and shown within 10 s.
        until(10, shows(banner, 1001));
        // Pause stops the timer and resume starts a new one, which ticks at once: two pauses bring
        // two new ads sooner than one 20 s refresh could.
        long start = System.currentTimeMillis();
        controller.pause().resume();
        until(8, shows(banner, 1002));
        controller.pause().resume();
        until(8, shows(banner, 1001));
        // Both refreshes must land under 20 s of real time from the first resume.
        assertTrue(System.currentTimeMillis() - start < 20000);
        controller.pause().stop().destroy();
        // Destroying the activity must leave the banner with no ad cache.
        assertNull(banner.getBannerAdCache());
    }

    @Test
    public void getBannerViewRefreshesAfterItsRefreshTime() throws Exception {
        MainActivity activity = controller.get();
        // The third constructor argument is passed as 1, as the app would pass it.
        SDKManager manager = new SDKManager(activity, "YOUR_APP_KEY", 1);
        BannerAdImageLayout banner = manager.getBannerView(activity,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100), 15);
        activity.addContentView(banner, banner.getLayoutParams());
        long start = System.currentTimeMillis();
        manager.showBannerAd(banner);
        until(10, shows(banner, 1001));
        until(25, shows(banner, 1002));
        // Measured in real time: the second ad comes no sooner than the 15 s given, even though
        // until() runs the looper clock faster.
        assertTrue(System.currentTimeMillis() - start >= 15000);
        manager.onDestory();
    }

    @Test
    public void refreshTimeIsFifteenToThirtySeconds() {
        SDKManager manager = new SDKManager(controller.get(), "YOUR_APP_KEY", 1);
        assertNotNull(manager.getBannerView(controller.get(), 15));
        assertNotNull(manager.getBannerView(controller.get(), 30));
        // 14 and 31 are one step outside the accepted 15 to 30; each must throw with exactly this
        // message, trailing space included.
        for (int seconds : new int[] {14, 31}) {
            try {
                manager.getBannerView(controller.get(), seconds);
                fail(seconds + " s accepted");
            } catch (IllegalArgumentException e) {
                assertEquals("Refresh time should be between 15 to 30 seconds ", e.getMessage());
            }
        }
    }
}
