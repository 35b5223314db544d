/*
 * Drives AnimationLayout under Robolectric, in MainActivity and built directly, and checks that
 * each animation type fetches its frame file from StandIn's server and then plays it in child 1. A
 * tap or a vertical fling on child 1 then starts what the type does next: a download, a one-shot
 * opening followed by an overlay, or an overlay in a layer of its own. playing() is the shared
 * wait: it returns child 1's running AnimationDrawable, so each test can inspect frame counts and
 * durations. fling() dispatches only a down and an up with the same timestamp, so only their Y
 * values set the direction.
 */
package com.mobvista.sdk.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mobvista.sdk.main.MainActivity;
import com.mobvista.sdk.testing.StandIn;
import com.mobvista.sdk.utils.enumjar.AnimationType;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The animation layer: its frames come from the stand-in CDN's packed files. Its children are the
 * widget's own root, the animation view, the close button, then what it adds on opening.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationLayoutTest {
    /**
     * Each test gets its own rule instance; its server's received(path) lists the requests that
     * the assertions count.
     */
    @Rule public StandIn standIn = new StandIn();


    private static AnimationDrawable playing(AnimationLayout layout) throws Exception {
        // The child count is checked before getChildAt(1) is read, so a layout still holding only
        // the widget's root makes the wait go on instead of throwing.
        assertTrue(StandIn.waitFor(() -> layout.getChildCount() > 1 && layout.getChildAt(1).getBackground() instanceof AnimationDrawable));
        AnimationDrawable frames = (AnimationDrawable) layout.getChildAt(1).getBackground();
        // The drawable must already be running when found, not merely set as the background.
        assertTrue(frames.isRunning());
        return frames;
    }

    private static void fling(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30, toY, 0));
    }

    @Test
    public void softKittyPlaysItsFramesAndAFlingDownloadsItsAd() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = c.get().findViewById(android.R.id.content);
        // The AnimationLayout is taken to be MainActivity's last content child, so the cast fails
        // if anything is added after it.
        final AnimationLayout layout = (AnimationLayout) content.getChildAt(content.getChildCount() - 1);
        AnimationDrawable frames = playing(layout);
        // Two frames, the second lasting 300 ms, decoded from the one packed file fetched below.
        assertEquals(2, frames.getNumberOfFrames());
        assertEquals(300, frames.getDuration(1));
        assertFalse(standIn.server.received("/config/adn/v1/app_config").isEmpty());
        // Exactly one request for the frame file means the frames were fetched once, not again on
        // each play.
        assertEquals(1, standIn.server.received("/common/201410/14137918755374.data").size());

        // Upward fling from y 60 to y 0 on the animation view.
        fling(layout.getChildAt(1), 60, 0);
        ShadowLooper.idleMainLooper();
        // After the fling, the newest child is the loading group, whose first child plays a
        // four-frame animation while child 1 loses its background.
        final ViewGroup loading = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(4, ((AnimationDrawable) loading.getChildAt(0).getBackground()).getNumberOfFrames());
        assertNull(layout.getChildAt(1).getBackground());
        // the ad's APK comes through its click link and goes to the installer
        assertTrue(StandIn.waitFor(() -> loading.getVisibility() == View.GONE
                && shadowOf(c.get()).peekNextStartedActivity() != null));
        // peekNextStartedActivity inside the wait leaves the intent in place, and
        // getNextStartedActivity now takes that same intent.
        assertEquals("application/vnd.android.package-archive", shadowOf(c.get()).getNextStartedActivity().getType());
        assertEquals(1, standIn.server.received("/click").size());
        c.pause().stop().destroy();
    }

    @Test
    public void giftOpensItsOverlayAfterTheOpeningFramesAndLookingDownOnAFlingDown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly in a plain Activity, so none of MainActivity's own setup runs and only
        // the gift's frame file is fetched.
        AnimationLayout gift = new AnimationLayout(activity, AnimationType.gift);
        activity.setContentView(gift);
        AnimationDrawable closed = playing(gift);
        assertEquals(1, standIn.server.received("/common/201408/14087023801562.data").size());
        gift.getChildAt(1).performClick();
        // Compares by identity with the closed drawable, so the wait ends only once the click has
        // set a new one.
        assertTrue(StandIn.waitFor(() -> gift.getChildAt(1).getBackground() != closed));
        AnimationDrawable opening = playing(gift);
        // A one-shot drawable stops on its last frame, so the total of its frame durations decides
        // when the overlay comes.
        assertTrue(opening.isOneShot());
        // the overlay comes when the two 200 ms opening frames are over
        assertEquals(3, gift.getChildCount());
        // Moves the looper clock 2 × 200 = 400 ms, the length of both opening frames.
        ShadowLooper.idleMainLooper(2 * 200, TimeUnit.MILLISECONDS);
        // the close button moves behind the overlay
        assertTrue(gift.getChildAt(2) instanceof OverLayAdWidget);
        // With the overlay at index 2, the close button is now at index 3; clicking it hides the
        // whole layout.
        View close = gift.getChildAt(3);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, gift.getVisibility());

        AnimationLayout down = new AnimationLayout(activity, AnimationType.looking_down);
        activity.setContentView(down);
        playing(down);
        // Downward fling, y 0 to 60: the reverse of the soft-kitty direction.
        fling(down.getChildAt(1), 0, 60);
        ShadowLooper.idleMainLooper();
        // here the overlay and the close button go into a layer of their own
        ViewGroup shown = (ViewGroup) down.getChildAt(2);
        assertTrue(shown.getChildAt(0) instanceof OverLayAdWidget);
        // The overlay's image comes in later than the overlay itself, so the wait is on its
        // ImageView's drawable.
        assertTrue(StandIn.waitFor(() -> ((OverLayAdWidget) shown.getChildAt(0)).getImageView().getDrawable() != null));
        assertEquals(1, standIn.server.received("/common/201410/14137751319527.data").size());
    }
}
