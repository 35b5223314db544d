/*
 * Holds process-wide display and launch helpers for the ad views. init must run first: it computes
 * a density scale (screen dpi over 164) and one shared BitmapFactory.Options for decoding images,
 * then sets the flag that the getters check. If init has not run, the getters only log a stack
 * trace and then return whatever is stored, which is 0 or null. setLayoutSize combines the screen
 * size with the same 164 reference to size a BaseAdWidget image. The open helpers start another
 * app or a browser with a new-task intent.
 */
package com.mobvista.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.framework.download.CoreDownloadHelp;

import java.util.List;

public class SDKUtils {

    public static final int FC_TC_INTERVAL = 84600000;
    /**
     * Set only by init, after both lazy computations; checkIsInit reads it but never stops a
     * caller.
     */
    private static boolean mHasInit = false;
    private static final float DEFAULT_DENSITY = 1.5f;
    public static final float DPI_DEFAULT = 164.0f;
    /**
     * Shared decode options built once by initImageScaleOpts; null until then, and every caller of
     * getImageScaleOpts gets this same instance.
     */
    private static BitmapFactory.Options mOpts;
    /**
     * 0.0f doubles as the not-yet-computed marker, so initDensityScale fills it only once per
     * process.
     */
    private static float mScaleDensity = 0.0f;

    public static String FROM_ANIMATION = "interactive";
    public static String FROM_FLOATING_ICON = "floaticon";
    public static final String FROM_BACK_FULL_SCREEN = "back_fullscreen";
    public static final String FROM_QUIT_FULL_SCREEN = "quit_overlay";
    public static final String FROM_2D_FULL_SCREEN = "2d_fullscreen";
    public static final String FROM_3D_APP_WALL = "3d_appwall";
    public static final String FROM_BANNER = AdType.banner.toString();
    public static final String FROM_OVERLAY = "html_overlay";
    public static final String FROM_SPLASH_FULL_SCREEN = "splash_fullscreen";

    public static enum ImageAdType {
        gif, img;
    }

    /**
     * mHasInit is set last; both steps skip work if their value already exists, so calling init
     * again with another Context changes nothing.
     */
    public static void init(Context context) {
        initDensityScale(context);
        initImageScaleOpts(context);
        mHasInit = true;
    }

    public static Point getDisplayScreenResolution(Context c) {
        checkIsInit();
        // Starts as null on every call, so the size is read fresh from the display each time
        // rather than cached.
        Point mPointScreenSize = null;

        if (c == null) {
            // Logs a stack trace and returns without throwing, so execution continues to the next
            // statement.
            throwContextNullException();
        }

        if (mPointScreenSize == null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            display.getMetrics(dm);

            final int screen_w = dm.widthPixels;
            final int screen_h = dm.heightPixels;
            mPointScreenSize = new Point(screen_w, screen_h);
        }
        return mPointScreenSize;
    }

    /**
     * Hashes the whole URL and the part after the last slash, adds the two ints (wrapping on
     * overflow) and prints the sum in decimal. Empty input or a URL with no slash gives an empty
     * string. Example: "/" has the tail "" whose hash is 0, so the result is the hash of "/", 47,
     * giving "47".
     */
    public static String getFileNameFromUrl(String url) {
        return TextUtils.isEmpty(url) || url.lastIndexOf("/") == -1 ? "" :
                (url.hashCode() + url.substring(url.lastIndexOf("/") + 1).hashCode()) + "";
    }

    public static String getSavedIconPath(String imageUrl) {
        // An empty or slash-free URL yields the cache folder path itself, since the name part is
        // then empty.
        return SDCardUtil.IMAGE_CACHE_FOLDER + getFileNameFromUrl(imageUrl);
    }

    public static PackageInfo getPackageInfo(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName) || context == null) {
            return null;
        } else {
            // Parses the package file at that path with no extra flags; the platform returns null
            // when the file cannot be parsed.
            return context.getPackageManager().getPackageArchiveInfo(fileName, 0);
        }
    }

    /**
     * Creates and catches its own exception, so callers get a logged stack trace but no thrown
     * error.
     */
    public static void throwContextNullException() {
        try {
            throw new Exception("context should not null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initDensityScale(Context c) {
        if (c == null) {
            throwContextNullException();
        }
        if (mScaleDensity == 0.0f) {
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            // Ratio of screen dpi to the 164 reference; for example, densityDpi 320 gives 320 /
            // 164 ≈ 1.95.
            mScaleDensity = dm.densityDpi / DPI_DEFAULT;

        }
    }

    public static float getDensityScale() {
        checkIsInit();
        // Returns 0.0f if init has not run, after checkIsInit has logged.
        return mScaleDensity;
    }

    public static void initImageScaleOpts(Context c) {
        if (c == null) {
            throwContextNullException();
        }
        if (mOpts == null) {
            mOpts = new BitmapFactory.Options();
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            mOpts.inPurgeable = true;
            mOpts.inInputShareable = true;
            mOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // densityFactor rescales the 1.5 baseline to this screen. With density 2.0 and
            // densityDpi 320 it is 0.75, so inDensity is 240 and inTargetDensity is 320, and
            // decoded bitmaps grow by 320 / 240 ≈ 1.33. Whenever density equals densityDpi / 160,
            // inDensity works out to 240.
            final float densityFactor = DEFAULT_DENSITY / dm.density;
            mOpts.inDensity = (int) (dm.densityDpi * densityFactor);
            mOpts.inTargetDensity = dm.densityDpi;
            mOpts.inScaled = true;

        }
    }

    public static BitmapFactory.Options getImageScaleOpts() {
        checkIsInit();
        // Null if init has not run, after checkIsInit has logged; all callers share and can alter
        // this one object.
        return mOpts;
    }

    /**
     * Only warns: a missing init produces a stack trace in the log, and the calling getter still
     * returns its stored value.
     */
    private static void checkIsInit() {
        if (!mHasInit)
            try {
                throw new Exception("you should init the util first");
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 启动另一个应用程序，已知packageName
     *
     * @param context
     * @param packageName
     */
    public static void openApp(Context context, String packageName) {
        try {
            // The package name must be non-empty and pass CoreDownloadHelp.checkAppExistSimple;
            // otherwise the method returns without any message.
            if (!TextUtils.isEmpty(packageName) && CoreDownloadHelp.checkAppExistSimple(context,packageName)) {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    List<ResolveInfo> list = context.getPackageManager()
                            .queryIntentActivities(intent, 0);
                    if (list != null && list.size() > 0) {
                        // Takes the first activity the platform lists for the launch intent and
                        // targets it explicitly by package and class name.
                        ResolveInfo ri = list.iterator().next();

                        if (ri != null) {
                            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                            Intent launchIntent = new Intent();
                            launchIntent.setComponent(cn);
                            // NEW_TASK lets the launch start from a non-Activity Context such as
                            // the application context.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from the lookup or the launch shows a short toast saying the app
            // cannot start normally, then logs it.
            Toast.makeText(context, "该应用不能正常启动", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 打开浏览器并输入地址
     * 
     * @param c
     * @param url
     */
    public static void openBrowserUrl(Context c, String url) {
        // A null URL or Context returns silently; an empty URL still goes on to build the intent.
        if (url == null || c == null) {
            return;
        }

        try {
            // 新建一个可以打开网页的Intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 使用系统解析出的默认Activity打开
            ResolveInfo resloveInfo = c.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // When the platform resolves a default handler, the intent is pinned to that activity;
            // when none resolves, the implicit intent is sent as it is.
            if (null != resloveInfo) {
                String packagetName = resloveInfo.activityInfo.packageName;
                intent.setClassName(packagetName, resloveInfo.activityInfo.name);
            }
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the first launch throws, a plain implicit VIEW intent is tried once more, and a
            // failure there is only logged.
            try {
                // 新建原生的Intent 会默认使用默认的浏览器打开
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void setLayoutSize(BaseAdWidget imageLayout, Context c, int defaultWidth, int defaultHeight) {
        // The screen size sets a cap of three quarters of each side. Width is checked first, so at
        // most one side is capped and the other follows the default aspect ratio.
        Point p = getDisplayScreenResolution(c);
        int x = defaultWidth;
        int y = defaultHeight;
        boolean isUseDefault = true;
        if (p != null && p.x > 0 && p.y > 0) {
            // Example: screen 720x1280 and default 600x500 give 720*3/4 = 540 < 600, so x = 540
            // and y = 540*500/600 = 450. Integer division truncates both steps.
            if ((p.x * 3 / 4) < defaultWidth) {
                isUseDefault = false;
                x = p.x * 3 / 4;
                y = (x * defaultHeight) / defaultWidth;
            } else if ((p.y * 3 / 4) < defaultHeight) {
                isUseDefault = false;
                y = p.y * 3 / 4;
                x = (y * defaultWidth) / defaultHeight;
            }
        }
        // The default path scales by screen dpi over 164 and sets only minimum sizes; for example,
        // 300x200 at densityDpi 320 becomes 585x390. The capped path sets min and max to the same
        // size and applies no dpi scaling.
        if (isUseDefault) {
            float spreadScale = c.getResources().getDisplayMetrics().densityDpi
                    / DPI_DEFAULT;
            imageLayout.setImageViewMinWidth((int) (x * spreadScale));
            imageLayout.setImageViewMinHeight((int) (y * spreadScale));
        } else {
            imageLayout.setImageViewMaxWidth(x);
            imageLayout.setImageViewMaxHeight(y);
            imageLayout.setImageViewMinWidth(x);
            imageLayout.setImageViewMinHeight(y);
        }
    }
}
