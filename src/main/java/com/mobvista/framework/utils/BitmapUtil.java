/*
 * Decodes image files into bitmaps and converts between Bitmap and Drawable. A file can be
 * subsampled toward a requested size, halved, or scaled by density the way Android scales drawable
 * resources. resourceOptions holds that density scaling, and ImageUtil reuses it for images read
 * from the classpath, so both classes scale images the same way.
 */
package com.mobvista.framework.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Decoding and conversion of bitmaps kept in files.
 */
public class BitmapUtil {

	/**
	 * Density that image files are taken to be drawn for when decoded "like a resource".
	 */
	static final int IMAGE_DENSITY = DisplayMetrics.DENSITY_HIGH;

	/**
	 * The drawable draws the given bitmap object, not a copy, and takes its target density from
	 * res.
	 */
	public static Drawable convertBitmap2Drawable(Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new bitmap of its
	 * intrinsic size. Null when the drawable is null or has no size.
	 */
	public static Bitmap convertDrawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap object is returned, not a copy, so recycling it also
			// breaks the drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables without a fixed size, such as a plain colour, report -1 here and give null.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable would draw into an empty rectangle.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Decodes the file subsampled by the largest power of two that keeps it at least
	 * reqWidth x reqHeight. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Example: a 1000x800 file with a request of 200x200. Sample 2 gives 500x400 and 4 gives
		// 250x200, both large enough, but 8 gives 125x100, so sample stays 4.
		while (opts.outWidth / (sample * 2) >= reqWidth
				&& opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes the file at full size, or at half its width and height when isScale is set.
	 */
	public static Bitmap decodeFile(String path, boolean isScale) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (isScale) {
			opts.inSampleSize = 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes the file scaled from IMAGE_DENSITY to the screen's density, as an image resource
	 * would be.
	 */
	public static Bitmap decodeFileLikeResource(String path, Resources res) {
		return BitmapFactory.decodeFile(path, resourceOptions(res));
	}

	static BitmapFactory.Options resourceOptions(Resources res) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = true;
		opts.inDensity = IMAGE_DENSITY;
		// Example: on a 480 dpi screen a 100 px wide file decodes to 200 px wide, since it is
		// taken to be drawn for 240 dpi.
		opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
		return opts;
	}
}
