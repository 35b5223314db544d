/*
 * Turns image and selector files packed with the code into drawables. Plain images are decoded
 * with density scaling. Nine-patch images are decoded unscaled; they either keep the chunk they
 * already carry, or buildChunk and markedRanges turn their 1px border marks into a chunk.
 * createStateListDrawable reads a selector file and loads each item's drawable through
 * getReferencedDrawable, which maps "@drawable/" references into the drawable folder and calls
 * back into the image loaders. Every stream opened here is closed in a finally block through
 * close.
 */
package com.mobvista.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads the images and selector xml files packed on the classpath (paths such as
 * "/mvsdk/res/drawable/x.png"). Each is read through the class loader of the owner object passed
 * in, so the files are found next to the code that uses them.
 */
public class ImageUtil {

	private static final String DRAWABLE_PREFIX = "/mvsdk/res/drawable/";

	private static final String DRAWABLE_REF = "@drawable/";

	/** Colour value of a nine-patch region that is neither one solid colour nor transparent. */
	private static final int NO_COLOR = 0x00000001;

	/** Size of the fixed part of a serialized nine-patch chunk. */
	private static final int CHUNK_HEADER_SIZE = 32;

	/**
	 * Decodes the image scaled to the screen's density as BitmapUtil.decodeFileLikeResource does.
	 * Null when the path is not found or cannot be decoded.
	 */
	public static Bitmap decodeFileLikeResource(Object owner, Context context, String path) {
		// A leading "/" makes the path absolute from the classpath root rather than relative to
		// the owner's package.
		InputStream is = owner.getClass().getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(is, null,
					BitmapUtil.resourceOptions(context.getResources()));
		} finally {
			close(is);
		}
	}

	/**
	 * A BitmapDrawable of the image; a ".9.png" path gives a NinePatchDrawable.
	 */
	public static Drawable getDrawableFromPkg(Object owner, Context context, String path) {
		// Only a name ending exactly in ".9.png" counts here; getReferencedDrawable uses a looser
		// test.
		if (path.endsWith(".9.png")) {
			return getNinePatchDrawableFromAssets(owner, context, path);
		}
		Bitmap bitmap = decodeFileLikeResource(owner, context, path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * A NinePatchDrawable from a nine-patch image. A source image keeps its 1px border of black
	 * marks (top and left: stretchable ranges, bottom and right: content padding); the border is
	 * read into a chunk and cut off. An image that already carries a compiled chunk is used as it
	 * is.
	 */
	public static Drawable getNinePatchDrawableFromAssets(Object owner, Context context, String path) {
		InputStream is = owner.getClass().getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		Bitmap raw;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The border marks must stay exactly 1px wide and at their own positions, so density
			// scaling is turned off.
			opts.inScaled = false;
			raw = BitmapFactory.decodeStream(is, null, opts);
		} finally {
			close(is);
		}
		if (raw == null) {
			return null;
		}
		Bitmap bitmap;
		Rect padding = new Rect();
		byte[] chunk = raw.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			bitmap = raw;
			// Padding is read at the offsets buildChunk writes it: four count bytes and two offset
			// ints come first, then left, right, top and bottom.
			ByteBuffer buf = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
			padding.left = buf.getInt(12);
			padding.right = buf.getInt(16);
			padding.top = buf.getInt(20);
			padding.bottom = buf.getInt(24);
		} else {
			// At least one content pixel must remain inside the 1px border on each side.
			if (raw.getWidth() < 3 || raw.getHeight() < 3) {
				return null;
			}
			chunk = buildChunk(raw, padding);
			// Cuts off the border so only content pixels remain; the chunk's coordinates already
			// start at the first content pixel.
			bitmap = Bitmap.createBitmap(raw, 1, 1, raw.getWidth() - 2, raw.getHeight() - 2);
		}
		// The decode did not scale, so the bitmap is marked as drawn for IMAGE_DENSITY and the
		// drawable scales it to the screen like the other images.
		bitmap.setDensity(BitmapUtil.IMAGE_DENSITY);
		return new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
	}

	/**
	 * Builds a StateListDrawable from a selector xml file: each <item> gives its
	 * android:state_xxx="true|false" attributes and its android:drawable="@drawable/name.png",
	 * which is loaded from the drawable folder. The parser is created when null is passed. Null
	 * when the file is missing or cannot be parsed.
	 */
	public static StateListDrawable createStateListDrawable(Object owner, Context context,
			XmlPullParser parser, String xmlPath) {
		InputStream is = owner.getClass().getResourceAsStream(xmlPath);
		if (is == null) {
			return null;
		}
		try {
			if (parser == null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
			}
			parser.setInput(is, "UTF-8");
			StateListDrawable sld = new StateListDrawable();
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
					continue;
				}
				ArrayList<Integer> states = new ArrayList<Integer>();
				Drawable drawable = null;
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String name = parser.getAttributeName(i);
					// A namespace-aware parser gives names without a prefix; indexOf is then -1
					// and substring(0) keeps the whole name. Otherwise "android:state_pressed"
					// becomes "state_pressed".
					name = name.substring(name.indexOf(':') + 1);
					String value = parser.getAttributeValue(i);
					if ("drawable".equals(name)) {
						drawable = getReferencedDrawable(owner, context, value);
					} else if (name.startsWith("state_")) {
						// The state name is looked up as a field of android.R.attr, so a name with
						// no such field throws and the whole result is null. A negative id means
						// the state must be absent, which is how StateListDrawable reads it.
						int id = android.R.attr.class.getField(name).getInt(null);
						states.add("true".equals(value) ? id : -id);
					}
				}
				// Items without a loadable drawable are skipped. Items are added in file order and
				// StateListDrawable uses the first matching set, so an item with no states should
				// come last.
				if (drawable != null) {
					int[] stateSet = new int[states.size()];
					for (int i = 0; i < stateSet.length; i++) {
						stateSet[i] = states.get(i);
					}
					sld.addState(stateSet, drawable);
				}
			}
			return sld;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	private static Drawable getReferencedDrawable(Object owner, Context context, String value) {
		if (value == null || !value.startsWith(DRAWABLE_REF)) {
			return null;
		}
		// Example: "@drawable/btn.9.png" becomes "/mvsdk/res/drawable/btn.9.png".
		String path = DRAWABLE_PREFIX + value.substring(DRAWABLE_REF.length());
		// Any ".9" in the path selects nine-patch loading, not only a ".9.png" ending. The prefix
		// is never empty, so a match is always above 0.
		if (path.indexOf(".9") > 0) {
			return getNinePatchDrawableFromAssets(owner, context, path);
		}
		return getDrawableFromPkg(owner, context, path);
	}

	/**
	 * Reads the border marks of a source nine-patch into a serialized chunk (stretch ranges, no
	 * region colours) and fills padding. Without padding marks the padding follows the stretch
	 * ranges.
	 */
	private static byte[] buildChunk(Bitmap raw, Rect padding) {
		int w = raw.getWidth() - 2;
		int h = raw.getHeight() - 2;
		int[] top = new int[w];
		int[] bottom = new int[w];
		int[] left = new int[h];
		int[] right = new int[h];
		// Rows are read at y 0 and h+1 and columns at x 0 and w+1, skipping the corners, so index
		// 0 of each array is the first content pixel.
		raw.getPixels(top, 0, w, 1, 0, w, 1);
		raw.getPixels(bottom, 0, w, 1, h + 1, w, 1);
		raw.getPixels(left, 0, 1, 0, 1, 1, h);
		raw.getPixels(right, 0, 1, w + 1, 1, 1, h);
		int[] xDivs = markedRanges(top);
		int[] yDivs = markedRanges(left);
		int[] xPad = markedRanges(bottom);
		int[] yPad = markedRanges(right);
		if (xPad.length == 0) {
			xPad = xDivs;
		}
		if (yPad.length == 0) {
			yPad = yDivs;
		}
		// Example: w = 10 with bottom marks on content pixels 2 to 7 gives xPad [2, 8]. Left
		// padding is 2 and right padding is 10 - 8 = 2.
		if (xPad.length > 0) {
			padding.left = xPad[0];
			padding.right = w - xPad[xPad.length - 1];
		}
		if (yPad.length > 0) {
			padding.top = yPad[0];
			padding.bottom = h - yPad[yPad.length - 1];
		}
		// The chunk holds one colour per region the divs cut the image into. One stretch range on
		// each axis gives 2 x-divs and 2 y-divs, so 3 x 3 = 9 regions and a buffer of 32 + (2 + 2
		// + 9) x 4 = 84 bytes.
		int numColors = (xDivs.length + 1) * (yDivs.length + 1);
		ByteBuffer buf = ByteBuffer.allocate(CHUNK_HEADER_SIZE
				+ (xDivs.length + yDivs.length + numColors) * 4).order(ByteOrder.nativeOrder());
		buf.put((byte) 0);
		buf.put((byte) xDivs.length);
		buf.put((byte) yDivs.length);
		buf.put((byte) numColors);
		// the offsets of the three arrays are filled in when the chunk is read
		buf.putInt(0);
		buf.putInt(0);
		buf.putInt(padding.left);
		buf.putInt(padding.right);
		buf.putInt(padding.top);
		buf.putInt(padding.bottom);
		buf.putInt(0);
		for (int x : xDivs) {
			buf.putInt(x);
		}
		for (int y : yDivs) {
			buf.putInt(y);
		}
		for (int i = 0; i < numColors; i++) {
			buf.putInt(NO_COLOR);
		}
		return buf.array();
	}

	/**
	 * Start and end (exclusive) of every run of opaque black pixels, as a flat array.
	 */
	private static int[] markedRanges(int[] pixels) {
		ArrayList<Integer> ranges = new ArrayList<Integer>();
		int start = -1;
		// The loop runs one step past the end so a run that reaches the last pixel is still
		// closed. Example: [white, black, black, white, black] gives [1, 3, 4, 5]. Only fully
		// opaque black counts.
		for (int i = 0; i <= pixels.length; i++) {
			boolean marked = i < pixels.length && pixels[i] == Color.BLACK;
			if (marked && start == -1) {
				start = i;
			} else if (!marked && start != -1) {
				ranges.add(start);
				ranges.add(i);
				start = -1;
			}
		}
		int[] result = new int[ranges.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ranges.get(i);
		}
		return result;
	}

	private static void close(InputStream is) {
		try {
			// Close errors are printed and ignored, so they never replace the method's result.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
