/*
 * Rescales pixel sizes laid out for a 720x1280 design at density 2 to the current screen. Each
 * conversion turns pixels into dp or sp, adds 0.5, and multiplies back by 2 to get design pixels.
 * It then scales by the ratio of the real screen side to the design side. Orientation is checked
 * so that a width always maps to the portrait width.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewUtil {
    public static final int DESIGN_WIDTH = 720;
    public static final int DESIGN_HEIGHT = 1280;
    public static final float DESIGN_SCALED_DENSITY = 2;
    public static final float DESIGN_DENSITY = 2;
    public static final float PX_TO_DP_ERROR_CORRECTION = 0.5f;
    public static final float PX_TO_SP_ERROR_CORRECTION = 0.5f;

    public static void correctTextViewTextSize(TextView view) {
        float currentPx = view.getTextSize();
        // The result is applied in raw pixels, so the platform does not scale it again. Each call
        // rescales the current size, so repeated calls compound.
        float displayPx = correctTextSize(view.getContext(), currentPx);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx);
    }

    public static int correctPx(Context context, int currentPx, boolean isWidth) {
        final DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        final float density = displayMetrics.density;
        float designPixel = 0;
        float displayPixel = 0;

        // Example: density 3 and currentPx 300 give (100 + 0.5) * 2 = 201 design pixels.
        designPixel = ((currentPx / density) + PX_TO_DP_ERROR_CORRECTION)
                * DESIGN_DENSITY;

        // In landscape the axes swap, so a width is measured against heightPixels.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayPixel = isWidth ? displayMetrics.heightPixels
                    : displayMetrics.widthPixels;

        } else {
            displayPixel = isWidth ? displayMetrics.widthPixels
                    : displayMetrics.heightPixels;

        }
        // Continuing the example on a portrait width of 1080 pixels: 201 / 720 * 1080 = 301.5,
        // truncated to 301.
        return (int) ((designPixel / (isWidth ? DESIGN_WIDTH : DESIGN_HEIGHT)) * displayPixel);
    }

    public static float correctTextSize(Context context,
            float currentTextSizePixel) {
        final DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        final float scale = displayMetrics.scaledDensity;
        float designPixel = 0;
        float displayPixel = 0;

        // Uses scaledDensity, so the user's font-size setting is removed before scaling; for
        // example, 40 px at scaledDensity 2 gives (20 + 0.5) * 2 = 41.
        designPixel = ((currentTextSizePixel / scale) + PX_TO_SP_ERROR_CORRECTION)
                * DESIGN_SCALED_DENSITY;

        // check the Orientation of the screen
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            displayPixel = displayMetrics.heightPixels;
        } else {
            // portrait
            displayPixel = displayMetrics.widthPixels;
        }

        // Text always scales by width alone. With a portrait width of 1080 pixels, 41 / 720 * 1080
        // = 61.5 px, returned as a float without rounding.
        return (designPixel / (float) DESIGN_WIDTH) * displayPixel;
    }
}
