/*
 * Extends the async loader so each bitmap it hands over is replaced by a taller one. The new
 * bitmap holds the image, a gap, and a flipped copy of the image's bottom part that fades out.
 */
package com.mobvista.sdk.ad.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.mobvista.sdk.utils.AsyncImageLoader;

/**
 * Image loader of the cover flow: loads in the background like AsyncImageLoader and can add a
 * fading reflection under each loaded image.
 */
public class CoverFlowAsyncImageLoader extends AsyncImageLoader {

	/**
	 * The reflection is 1/imageReflectionRatio of the image height; 0 or less means no reflection.
	 */
	int imageReflectionRatio = 0;

	/**
	 * Pixels left empty between the image and its reflection.
	 */
	float reflectionGap = 0;

	/**
	 * Every loaded bitmap passes here on the loading thread, so the reflection is drawn there.
	 */
	@Override
	protected Bitmap addBitmapToCache(String imageurl, Bitmap bitmap) {
		// Whatever super returns is what gets reflected, and the reflected copy is what this
		// method returns.
		return createReflectedImage(super.addBitmapToCache(imageurl, bitmap));
	}

	private Bitmap createReflectedImage(Bitmap original) {
		if (original == null || imageReflectionRatio <= 0) {
			return original;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		// Example: height 200 and ratio 4 give a 50 px reflection; with a gap of 5 the result is
		// 200 + 5 + 50 = 255 px tall.
		int reflectionHeight = height / imageReflectionRatio;
		if (reflectionHeight <= 0) {
			return original;
		}
		// The bottom part of the image, upside down.
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
				reflectionHeight, matrix, false);
		// Fractions of the gap are dropped.
		int gap = (int) reflectionGap;
		Bitmap result = Bitmap.createBitmap(width, height + gap + reflectionHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		reflection.recycle();
		// Fades the reflection out from half opacity to transparent.
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(), 0x80FFFFFF,
				0x00FFFFFF, Shader.TileMode.CLAMP));
		// DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's
		// alpha. Only the reflection band fades, and the gradient's colour does not matter.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, result.getHeight(), paint);
		return result;
	}
}
