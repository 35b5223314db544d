/*
 * Follows the floating icon that MainActivity adds as its own window. The icon loads its image,
 * shows a red dot until it is clicked, opens the app wall dialog on a click, hides while the
 * activity is paused or the wall is up, and can be dragged, snapping to the nearer side edge when
 * dropped. icon() searches WindowManagerGlobal's window roots, not the activity's views, since the
 * icon has a window of its own. RedotPref keeps the click time across launches, and the final
 * launch relies on it to show no dot.
 */
package com.mobvista.sdk.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.main.MainActivity;
import com.mobvista.sdk.testing.StandIn;
import com.mobvista.sdk.utils.RedotPref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The floating icon that MainActivity puts in its own window. */
@RunWith(RobolectricTestRunner.class)
public class FloatAdViewTest {
    @Rule public StandIn standIn = new StandIn();


    private static FloatIconView icon() {
        // Returns null once the icon's window has been removed, which the wait after destroy
        // relies on.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatIconView) {
                return (FloatIconView) v;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams drag(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // The down at (10, 10) sets the touch's offset within the icon, which every later position
        // is measured against.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        // raw point less the status bar's 25 px and the touch's offset in the icon
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        // For drag(icon, 100, 300) this expects x 100 − 10 = 90 and y 300 − 25 − 10 = 265 while
        // the finger is still down.
        assertEquals(x - 10, lp.x);
        assertEquals(y - 25 - 10, lp.y);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Callers read the params after the up, so their x shows where the icon snapped, not where
        // it was dropped.
        return lp;
    }

    @Test
    public void iconWithRedDotOpensWallMovesAndFollowsTheActivity() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.waitFor(() -> icon() != null && icon().getVisibility() == View.VISIBLE
                && ((ImageView) icon().getChildAt(0)).getDrawable() != null));
        final FloatIconView icon = icon();
        assertEquals("icon and red dot", 2, icon.getChildCount());
        // One request for the icon image: it is fetched once and not again.
        assertEquals(1, standIn.server.received("/common/201408/14086208086994.png").size());

        icon.performClick();
        // Layout path under which the wall's "name" view id is looked up.
        final String nameId = "/mvsdk/res/layout/mobvista_fullscreen.xml";
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppWallAdDialog
                && ShadowDialog.getLatestDialog().isShowing() && "Purple Puzzle".contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.getViewID(nameId, "name"))).getText())));
        Dialog wall = ShadowDialog.getLatestDialog();
        assertEquals("red dot gone", 1, icon.getChildCount());
        // The click stores a positive click time, which later keeps the dot off.
        assertTrue(new RedotPref(c.get()).getClickTime() > 0);

        c.pause();
        assertEquals(View.GONE, icon.getVisibility());
        c.resume();
        assertEquals("hidden while the wall is up", View.GONE, icon.getVisibility());
        wall.dismiss();
        assertTrue(StandIn.waitFor(() -> icon.getVisibility() == View.VISIBLE));

        // a drag moves it and, dropped in the left half, it snaps to the left edge without a click
        assertEquals(0, drag(icon, 100, 300).x);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // after a turn to landscape the right edge is the new width
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        int width = c.get().getResources().getDisplayMetrics().widthPixels;
        // The width must have grown from portrait's 320; a drop at x 300 must then snap right, to
        // x equal to the full width.
        assertTrue(width > 320);
        assertEquals(width, drag(icon, 300, 200).x);

        c.pause().stop().destroy();
        // Destroying the activity must remove the icon's window.
        assertTrue(StandIn.waitFor(() -> icon() == null));

        // clicked less than a day ago: no red dot
        c = Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch comes within a day of the click, so the icon has its image child only.
        assertEquals(1, icon().getChildCount());
        c.pause().stop().destroy();
    }
}
