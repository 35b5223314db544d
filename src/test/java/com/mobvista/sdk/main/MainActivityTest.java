/*
 * Launches MainActivity under Robolectric and checks what start-up asks for and shows, with the
 * StandIn rule sending its HTTP to the AdServer. The test clears the cached-ad table, builds the
 * activity, and expects a SplashDialog as the first dialog. It then polls the main looper until
 * two things hold: the server has seen /request.php calls from the expected placements, and the
 * three preload toasts have appeared. Last, it clicks the app-wall button and waits for an
 * AppWallAdDialog to be showing.
 */
package com.mobvista.sdk.main;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.mobvista.sdk.ad.cache.CacheAdTable;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.SplashDialog;
import com.mobvista.sdk.db.AdnDBHelper;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.testing.StandIn;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Takes the placement name from the params JSON the server records: `"from":"banner"` gives
     * group 1 "banner". A value with characters other than lower-case letters, digits or
     * underscores does not match at all, so it is skipped rather than cut short.
     */
    private static final Pattern FROM = Pattern.compile("\"from\":\"([a-z_0-9]+)\"");

    /**
     * JUnit runs its before() ahead of each test, so the server and the SDK's reset state exist
     * before the activity is built.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void launchAsksForSplashBannerGiftAndPreloadsThenAppWallButtonShowsTheWall() throws Exception {
        // Ads cached by an earlier test in this JVM would spare the requests looked for here.
        AdnDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete(CacheAdTable.TABLE_NAME, null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 means the splash must be the first dialog shown, not just one of them.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof SplashDialog);
        // splash, banner and gift layer ask for ads; the three preloads report to their listeners
        boolean started = StandIn.waitFor(() -> requestedFrom().containsAll(Arrays.asList("splash_fullscreen", "banner", "interactive"))
                && ShadowToast.showedToast("AppWall------->onReceiveAd") && ShadowToast.showedToast("FullScreen------->onReceiveAd")
                && ShadowToast.showedToast("Overlay------->onReceiveAd"));
        // The message carries the placements seen and the toast count, so a time-out after
        // waitFor's ten seconds shows which part never arrived.
        assertTrue(requestedFrom() + ", toasts: " + ShadowToast.shownToastCount(), started);

        activity.findViewById(R.getViewID(activity.LAYOUT_XML, "btn_appwall")).performClick();
        // Polled rather than checked once, since the wall dialog may only appear after later
        // looper work.
        assertTrue(StandIn.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // isShowing is required too, so a wall dialog that was built but dismissed or not yet
            // shown does not pass.
            return shown instanceof AppWallAdDialog && shown.isShowing();
        }));
    }

    /**
     * Collects the distinct placement names over every /request.php call recorded so far, so
     * repeats collapse. Params the server could not decode were recorded raw and, like params
     * without a from field, add nothing; with no calls the set is empty.
     */
    private Set<String> requestedFrom() {
        Set<String> from = new HashSet<String>();
        for (String params : standIn.server.received("/request.php")) {
            Matcher m = FROM.matcher(params);
            if (m.find()) {
                from.add(m.group(1));
            }
        }
        return from;
    }
}
