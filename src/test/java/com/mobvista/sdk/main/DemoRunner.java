/*
 * Runs MainActivity under native graphics as a scripted demo. run() launches the activity, reports
 * on it, and then maps each whitespace-separated step in the demo property to a view click, a back
 * key, a lifecycle call or a configuration change, reporting after each step. report() first
 * settles the main looper, then prints the toasts and dialogs not yet printed, using toastsSeen
 * and dialogsSeen to carry that state across reports. It then writes a numbered PNG that screen()
 * makes by drawing every window root. LoadingWebView is installed through @Config, so the demo's
 * WebViews report each page as finished.
 */
package com.mobvista.sdk.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.testing.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android for the demo app: launches MainActivity against the stand-in server, then does the
 * steps in -Ddemo (a button's layout name, back, pause, resume, rotate, destroy). After each it
 * prints the toasts and windows showing and writes a PNG of the screen. Runs only when named with
 * -Dtest=DemoRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DemoRunner.LoadingWebView.class)
public class DemoRunner {
    /**
     * Layout in which the view ids named by btn_ steps are looked up.
     */
    private static final String LAYOUT = "/mvsdk/res/layout/mobvista_activity_main.xml";

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Output goes under the build.dir property, or under "target" when that property is unset.
     */
    private final File out = new File(System.getProperty("build.dir", "target"), "demo");
    private ActivityController<MainActivity> controller;
    /**
     * Numbers the PNGs in order: the launch shot is 00-launch.png and the first step's shot is
     * 01-<step>.png.
     */
    private int shots;
    /**
     * Index into the application's shown-toast list; each report prints only the toasts from this
     * index on.
     */
    private int toastsSeen;
    /**
     * Keyed by identity, so two dialogs are never merged by an equals override.
     */
    private final Set<Dialog> dialogsSeen = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

    @Test
    public void run() throws Exception {
        out.mkdirs();
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().visible();
        report("launch");
        // An empty or unset property gives one empty step, which is skipped; "btn_x back" gives
        // two steps.
        for (String step : System.getProperty("demo", "").trim().split("\\s+")) {
            if (step.isEmpty()) {
                continue;
            }
            MainActivity activity = controller.get();
            if (step.startsWith("btn_")) {
                // The step text itself is the view id name within LAYOUT.
                activity.findViewById(R.getViewID(LAYOUT, step)).performClick();
            } else if (step.equals("back")) {
                // The key goes to the window in front: a showing dialog, else the activity.
                Dialog top = topDialog();
                // A down and then an up make one back press, and both go to the same window.
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (top != null) {
                        top.dispatchKeyEvent(key);
                    } else {
                        activity.dispatchKeyEvent(key);
                    }
                }
            } else if (step.equals("pause")) {
                controller.pause();
            } else if (step.equals("resume")) {
                controller.resume();
            } else if (step.equals("rotate")) {
                // Flips the orientation: landscape goes to portrait, and anything else goes to
                // landscape.
                boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
                controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
            } else if (step.equals("destroy")) {
                // close() runs the remaining lifecycle calls through to destroy.
                controller.close();
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            report(step);
        }
    }

    /** The dialog whose window is in front, if any. */
    private static Dialog topDialog() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog wins when its decor view comes later in the window list than the current
            // top's; the -1 lets the first listed dialog win, and a dialog whose decor view is not
            // listed, at index -1, never wins.
            if (windows.indexOf(dialog.getWindow().getDecorView()) > (top == null ? -1 : windows.indexOf(top.getWindow().getDecorView()))) {
                top = dialog;
            }
        }
        return top;
    }

    /** Runs the main looper, its clock kept with real time, until nothing is due for a second (3 s at most). */
    private void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs everything already due before the paced loop starts.
        looper.idle();
        // Each pass sleeps 100 ms of real time and moves the looper 100 ms; it stops after 10 idle
        // checks in a row, about 1 s of quiet, or after 30 passes.
        for (int tick = 0, quiet = 0; tick < 30 && quiet < 10; tick++) {
            Thread.sleep(100);
            quiet = looper.isIdle() ? quiet + 1 : 0;
            looper.idleFor(Duration.ofMillis(100));
        }
    }

    private void report(String step) throws Exception {
        settle();
        MainActivity activity = controller.get();
        System.out.println("== " + step + (activity.isDestroyed() ? " (activity destroyed)" : activity.isFinishing() ? " (activity finishing)" : ""));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read from the field of that name on its shadow.
            System.out.println("   toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (dialogsSeen.add(shown)) {
                // Each dialog is printed once, at the first report where it shows.
                System.out.println("   dialog shown: " + shown.getClass().getName() + onScreen(shown));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            // The latest dialog is printed in every report, even after it has been dismissed,
            // together with its isShowing state.
            System.out.println("   latest dialog: " + dialog.getClass().getName() + onScreen(dialog) + ", isShowing() " + dialog.isShowing());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            System.out.println("   popup window: " + (popup.isShowing() ? "showing" : "not showing"));
        }
        // For example, the third report, for a "back" step, writes 02-back.png.
        File png = new File(out, String.format("%02d-%s.png", shots++, step));
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen().compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("   screen: " + png);
    }

    private static String onScreen(Dialog dialog) {
        return dialog.getWindow().getDecorView().isAttachedToWindow() ? " (on screen)" : " (gone)";
    }

    /** Every window showing, from the back, drawn where the window manager places it. */
    private static Bitmap screen() {
        Rect display = new Rect(0, 0, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(display.width(), display.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Sorted by window type, lowest first, so higher types paint over lower ones; the sort is
        // stable, so windows of the same type keep the window manager's order.
        windows.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        for (View root : windows) {
            // Hidden windows and windows never laid out have nothing to draw.
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // A gravity of 0 is treated as top-left, so lp.x and lp.y are offsets from the
            // display's top-left corner.
            int gravity = lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity;
            Rect at = new Rect();
            Gravity.apply(gravity, root.getWidth(), root.getHeight(), display, lp.x, lp.y, at);
            // apply places the window's size with the x and y offsets; applyDisplay then pulls the
            // rectangle back inside the display.
            Gravity.applyDisplay(gravity, display, at);
            if (lp.dimAmount > 0 && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // Dims everything drawn so far: the alpha is dimAmount × 255 in the top byte with
                // black RGB, so for example 0.6 gives 153, which is 0x99000000.
                canvas.drawColor((int) (lp.dimAmount * 255) << 24);
            }
            canvas.save();
            // The root draws from its own origin, so the canvas is shifted to the window's place
            // and restored after.
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Robolectric's WebView renders nothing; this stand-in for the renderer reports each page loaded. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject
        private WebView web;

        @Implementation
        @Override
        protected void loadUrl(final String url) {
            // The superclass keeps its own record of the loaded URL.
            super.loadUrl(url);
            // A script URL loads no page. The main looper, not web.post: a view not yet attached
            // (its dialog still waiting for this page) would hold the post back.
            if (!url.startsWith("javascript:")) {
                // getWebViewClient() runs inside the posted task, so a client set after loadUrl,
                // before the looper runs the task, still gets the call.
                new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(web, url));
            }
        }
    }
}
