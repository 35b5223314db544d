/*
 * Drives clicks on overlay ad pages through SDKManager under Robolectric and checks each result by
 * the activity the application starts next. Each test shows the overlay and waits until the latest
 * dialog holds the page for one campaign. It then clicks that page and polls the application's
 * started-activity queue. The APK case also checks the downloaded file and that the
 * RoundProgressBar's last drawn arc is a full circle. The market case first registers a resolver
 * entry, so the market link's view intent has a target.
 */
package com.mobvista.sdk.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.view.OverLayAdWidget;
import com.mobvista.sdk.ad.view.RoundProgressBar;
import com.mobvista.sdk.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A click on an overlay ad: an APK link downloads and installs, a market link opens the market. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the bar's arc is read from the legacy canvas
public class AdClickTest {
    /**
     * StandIn.waitFor polls a condition and returns whether it became true; every wait below
     * asserts on that result rather than ignoring a timeout.
     */
    @Rule public StandIn standIn = new StandIn();

    private Activity activity;
    private SDKManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A manager is built for every test and released in tearDown through onDestory, so each
        // test starts from its own instance.
        manager = new SDKManager(activity, "YOUR_APP_KEY", 1);
    }

    @After
    public void tearDown() {
        manager.onDestory();
    }

    /** The first view of the type in the tree; for campaign >= 0, the ad page showing that campaign. */
    private static <T extends View> T find(View v, Class<T> type, long campaign) {
        // A negative campaign matches any view of the type; otherwise the view is cast to
        // OverLayAdWidget, so a non-negative campaign only works with that type. A page whose
        // entity is still null is skipped, because the && stops before getCampaignid is called.
        if (type.isInstance(v) && (campaign < 0 || ((OverLayAdWidget) v).getEntity() != null
                && campaign == ((OverLayAdWidget) v).getEntity().getCampaignid())) {
            return type.cast(v);
        }
        // Depth-first, children in order; the instanceof check in the loop condition ends the loop
        // at once for a leaf, so the first match in tree order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, campaign);
            if (found != null) {
                return found;
            }
        }
        // Null means not found yet, which click relies on to keep its wait going.
        return null;
    }

    /** Shows the overlay and clicks the page of the given campaign; returns that page. */
    private OverLayAdWidget click(long campaign) throws Exception {
        // A null listener, since these tests read their results from started intents, not
        // callbacks.
        manager.showOverlayAd(null);
        // A one-element array lets the lambda hand the found page out, as a lambda can only
        // capture effectively final locals.
        final OverLayAdWidget[] page = new OverLayAdWidget[1];
        assertTrue(StandIn.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog and its pages may appear after the show call returns, so the whole search
            // is repeated on each poll until this campaign's page is in the latest dialog's tree.
            return d != null && (page[0] = find(d.getWindow().getDecorView(), OverLayAdWidget.class, campaign)) != null;
        }));
        page[0].performClick();
        return page[0];
    }

    private Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // removes and returns the oldest or null, so polling catches a start that happens after
        // the click has returned.
        assertTrue(StandIn.waitFor(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null));
        return started[0];
    }

    @Test
    public void apkAdClickDownloadsWithProgressAndInstalls() throws Exception {
        OverLayAdWidget page = click(2001);
        Intent install = nextStarted();
        // The file is named after the app plus .apk inside SDCardUtil.APP_FOLDER; the expected
        // length of 604 bytes shows the whole download was written before the install intent went
        // out.
        File apk = new File(SDCardUtil.APP_FOLDER + "Red Runner.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(604, apk.length());
        shadowOf(Looper.getMainLooper()).idle(); // the bar's last update, posted before the install
        RoundProgressBar bar = find(page, RoundProgressBar.class, -1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Canvas canvas = new Canvas();
        bar.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // One draw can paint several arcs; the one at index count - 1 is the last, and it must
        // sweep the full 360 degrees, compared with zero tolerance.
        assertEquals(360f, drawn.getDrawnArc(drawn.getArcPaintHistoryCount() - 1).sweepAngle, 0f);
    }

    @Test
    public void marketAdClickOpensTheMarket() throws Exception {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        Uri link = Uri.parse("market://details?id=com.example.stub.greengarden");
        // The entry is registered for exactly this view intent, so the package manager can resolve
        // the market link to the market's package, which the started intent's component is then
        // expected to name.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), market);
        click(2002);
        Intent open = nextStarted();
        assertEquals(link, open.getData());
        assertEquals("com.android.vending", open.getComponent().getPackageName());
    }
}
