/*
 * Drives PluginProxy through its whole public sequence in one Robolectric test, so the output
 * reads as a log. Each host line names the call about to run. The indented lines under it are
 * callbacks that arrived while the previous call's work was drained. step keeps the log in order,
 * because it lets posted and delayed main-thread work run before the next call.
 */
package com.mobvista.cloud.plugin.mobvista;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.sdk.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host program that loads the plug-in: one activity, the plug-in's calls in turn, and
 * every listener callback printed. Runs only when named with -Dtest=PluginHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    /**
     * Rule owning the AdServer that the SDK's requests reach; PluginProxyTest and
     * SDKManagerLoadTest use it the same way.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so views can be added and
        // dialogs shown from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PluginProxy plugin = new PluginProxy();
        plugin.setPluginListener(new IPlugingListener() {
            public void onAdLoaded(long reqCode, String pluginName, String adType, String unitID) {
                print("onAdLoaded", reqCode, pluginName, adType, unitID);
            }

            public void onAdFailToLoad(long reqCode, String pluginName, String adType, String unitID) {
                print("onAdFailToLoad", reqCode, pluginName, adType, unitID);
            }

            public void onAdShow(long reqCode, String pluginName, String adType, String unitID) {
                print("onAdShow", reqCode, pluginName, adType, unitID);
            }

            public void onAdClick(long reqCode, String pluginName, String adType, String unitID) {
                print("onAdClick", reqCode, pluginName, adType, unitID);
            }

            public void onAdClose(long reqCode, String pluginName, String adType, String unitID) {
                print("onAdClose", reqCode, pluginName, adType, unitID);
            }
        });
        step("init");
        plugin.init(activity, "YOUR_APP_KEY", "1");
        // Each request code is unique, 1 to 9, so every printed callback can be matched to the
        // call that caused it.
        step("getBannerAdView 1");
        activity.addContentView(plugin.getBannerAdView(1, activity, null, "banner-unit"),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        step("loadInterstitialAd 2");
        plugin.loadInterstitialAd(2, activity, null, "interstitial-unit");
        step("showInterstitialAd 2");
        plugin.showInterstitialAd(2);
        step("loadOverlayAd 3");
        plugin.loadOverlayAd(3, activity);
        step("showOverlayAd 3");
        plugin.showOverlayAd(3);
        step("loadAppWallAd 4");
        plugin.loadAppWallAd(4, activity);
        step("showAppWallAd 4");
        plugin.showAppWallAd(4);
        step("showFloatingAd 5");
        plugin.showFloatingAd(5, activity);
        step("showSoftKittyAd 6");
        plugin.showSoftKittyAd(6, activity);
        step("showQuitAds 7");
        plugin.showQuitAds(7);
        step("showReturnAds 8");
        plugin.showReturnAds(8);
        step("showSplashAd 9");
        plugin.showSplashAd(9, com.mobvista.sdk.main.R.drawable.ic_launcher, "Plug-in Host");
        step("end");
    }

    private static void print(String callback, long reqCode, String pluginName, String adType, String unitID) {
        System.out.println("   " + callback + " reqCode=" + reqCode + " plugin=" + pluginName + " adType=" + adType + " unitID=" + unitID);
    }

    /** Lets the last call's work finish (main looper run with its clock kept with real time), then names the next. */
    private static void step(String next) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 30 ticks, about 3 s of real time. The loop ends early once 10 ticks in a row
        // find the looper idle, about 1 s of quiet, and any busy tick resets that count.
        for (int tick = 0, quiet = 0; tick < 30 && quiet < 10; tick++) {
            // The real sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(100);
            quiet = looper.isIdle() ? quiet + 1 : 0;
            // Advancing the paused clock by the same 100 ms keeps it level with real time, so a
            // task delayed 500 ms runs around the fifth tick.
            looper.idleFor(Duration.ofMillis(100));
        }
        System.out.println("host: " + next);
    }
}
