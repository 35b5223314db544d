/*
 * Runs MainActivity under Robolectric and checks three of its ads: the splash, the quit ad brought
 * up by the back key and the return ad shown on resume after a long pause. Each test launches a
 * fresh activity through its controller. The after step dismisses every dialog shown and, if the
 * activity is still alive, takes it through pause, stop and destroy. A dialog counts as on screen
 * only while its decor view is attached. Ads are read from the widgets the dialogs hold.
 */
package com.mobvista.sdk.ad.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.main.MainActivity;
import com.mobvista.sdk.testing.StandIn;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The demo's splash, its quit ad on the back key and its return ad on coming back. */
@RunWith(RobolectricTestRunner.class)
public class SplashQuitReturnTest {
    private static final String SPLASH = "/mvsdk/res/layout/mobvista_splash.xml";

    @Rule
    public StandIn standIn = new StandIn();

    private ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        // setup takes the activity through create, start and resume before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void close() {
        // The launch splash's timer would close it in the next test otherwise.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        // A test may already have taken the activity down; the lifecycle is driven down only when
        // it has not been destroyed.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static boolean onScreen(Dialog dialog) {
        // A null parent means the dialog's decor view is no longer attached to a window.
        return dialog.getWindow().getDecorView().getParent() != null;
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null both when the latest dialog is of another type and when it is off screen, so a poll
        // keeps going in either case.
        return type.isInstance(d) && onScreen(d) ? type.cast(d) : null;
    }

    private static ApkAdEntity adOf(Object widget) {
        // A null widget gives null, so a poll can test for an ad that is not there yet; anything
        // that is not a BaseAdWidget throws.
        return widget == null ? null : ((BaseAdWidget) widget).getEntity();
    }

    @Test
    public void splashShowsLogoAndNameThenCloses() throws Exception {
        MainActivity activity = controller.get();
        // The first argument is the logo's resource id, compared below with the id the drawable
        // was created from.
        new SDKManager(activity, "YOUR_APP_KEY", 1).showSplashAd(2130837504, "Mobvista Demo");
        final SplashDialog splash = latest(SplashDialog.class);
        assertNotNull(splash);
        ImageView logo = (ImageView) splash.findViewById(R.getViewID(SPLASH, "mobvista_logo"));
        assertEquals(2130837504, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("Mobvista Demo", ((TextView) splash.findViewById(R.getViewID(SPLASH, "mobvista_name"))).getText().toString());
        // The looper is left alone for the splash's 6 s, so an ad that answers meanwhile comes too
        // late to take its place, and the splash's own timer closes it.
        Thread.sleep(6000);
        assertTrue(StandIn.waitFor(() -> !onScreen(splash)));
    }

    @Test
    public void backShowsQuitAdAndBackAgainLeaves() throws Exception {
        MainActivity activity = controller.get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The quit dialog, its selected page and that page's ad appear at different times, so all
        // three are checked on every poll.
        assertTrue(StandIn.waitFor(() -> latest(QuitDialog.class) != null
                && latest(QuitDialog.class).mNativeOverlayWidget.getSelectItem() != null
                && adOf(latest(QuitDialog.class).mNativeOverlayWidget.getSelectItem()) != null));
        QuitDialog quit = latest(QuitDialog.class);
        // The first back press only brings up the ad; the activity is not finishing yet.
        assertFalse(activity.isFinishing());
        assertEquals(2001L, (long) adOf(quit.mNativeOverlayWidget.getSelectItem()).getCampaignid());
        // The back key now reaches the quit dialog, which closes and leaves the app.
        quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both the dialog closing and the activity finishing follow the second back press.
        assertTrue(StandIn.waitFor(() -> !onScreen(quit) && activity.isFinishing()));
    }

    @Test
    public void returnAdShowsOnlyAfterAPauseOfOverFiveMinutes() throws Exception {
        // A pause followed straight away by a resume is far under five minutes, so no
        // back_fullscreen request may be sent.
        controller.pause().resume();
        Callable<Boolean> asked = () -> standIn.server.received("/request.php").toString().contains("\"back_fullscreen\"");
        // Up to 40 rounds of running the looper and sleeping 50 ms, about 2 s, give a request time
        // to go out; the loop stops early if one does, and the assertion after it then fails.
        for (int i = 0; i < 40 && !asked.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(asked.call());
        controller.pause();
        // Five minutes away, played by moving the time the pause was noted.
        Object helper = ReflectionHelpers.<SDKManager>getField(controller.get(), "mSdkManager").getHelper();
        // Backdating mPauseTime by five minutes plus 1 ms makes the gap 300001 ms, just over the
        // limit, so the resume that follows counts as a return.
        ReflectionHelpers.setField(helper, "mPauseTime", System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        controller.resume();
        assertTrue(StandIn.waitFor(() -> latest(ReturnedDialog.class) != null
                && adOf(latest(ReturnedDialog.class).mNativeAdWidget) != null));
        assertEquals(3001L, (long) adOf(latest(ReturnedDialog.class).mNativeAdWidget).getCampaignid());
    }
}
