/*
 * Checks that PluginProxy reports loads to the host listener with their request code, plugin name,
 * ad type and unit. It also checks that init's delayed work leaves an already loaded full-screen
 * dialog in place. Loads are awaited by polling the recorded strings, and the main looper clock is
 * advanced by hand.
 */
package com.mobvista.cloud.plugin.mobvista;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.testing.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PluginProxyTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Filled by the listener; waitFor polls it until the expected line appears.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void loadsReportToTheHostWithTheirRequestCodeTypeAndUnit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginProxy plugin = new PluginProxy();
        plugin.setPluginListener(new IPlugingListener() {
            public void onAdLoaded(long reqCode, String pluginName, String adType, String unitID) {
                heard.add("loaded " + reqCode + " " + pluginName + " " + adType + " " + unitID);
            }

            public void onAdFailToLoad(long reqCode, String pluginName, String adType, String unitID) {
                heard.add("failed " + reqCode + " " + adType);
            }

            public void onAdShow(long reqCode, String pluginName, String adType, String unitID) {
            }

            public void onAdClick(long reqCode, String pluginName, String adType, String unitID) {
            }

            public void onAdClose(long reqCode, String pluginName, String adType, String unitID) {
            }
        });
        plugin.init(activity, "YOUR_APP_KEY", "1");

        plugin.loadInterstitialAd(2, activity, null, "unit-2");
        // An interstitial load reports under the ad type full_screen, with the unit passed in.
        assertTrue(StandIn.waitFor(() -> heard.contains("loaded 2 mobvista full_screen unit-2")));
        // init's delayed set-up keeps the dialog that the load filled.
        FullScreenDialog loaded = plugin.mFullScreenDialog;
        // Six seconds of main-looper time lets init's delayed work run before the dialog is
        // compared.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // assertSame needs the very same instance, not merely an equal one.
        assertSame(loaded, plugin.mFullScreenDialog);
        plugin.loadAppWallAd(4, activity);
        // The app wall load takes no unit, so the expected line ends with an empty unit after the
        // last space.
        assertTrue(StandIn.waitFor(() -> heard.contains("loaded 4 mobvista appwall ")));
    }
}
