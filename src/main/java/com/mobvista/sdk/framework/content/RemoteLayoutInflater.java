/*
 * Builds Android view trees from layout XML read off the classpath or from a file, without
 * compiled resources. Each public inflate method guards one shared pull parser with a boolean
 * lock, feeds it the input stream, and calls the private inflate. The private inflate finds the
 * root element and either creates it or merges its children into the given root. rInflate then
 * walks child elements recursively, creating each view through createViewFromTag and adding it to
 * its parent. A blink element becomes a BlinkLayout, which hides and shows its children every 500
 * ms while attached.
 */
package com.mobvista.sdk.framework.content;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mobvista.sdk.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RemoteLayoutInflater {

	public static final String XML_PREFIX = "/mvsdk/res/xml/";

	public static final String LAYOUT_PREFIX = "/mvsdk/res/layout/";

	public static final String DRAWABLE_PREFIX = "/mvsdk/res/drawable/";

	/**
	 * Not final, so these paths can be reassigned at runtime.
	 */
	public static String LOADING_PATH = DRAWABLE_PREFIX
			+ "mobvista_loading.data";

	public static String LOADING1_PATH = DRAWABLE_PREFIX
			+ "mobvista_loading1.data";

	private static final String TAG_MERGE = "merge";

	private static final String TAG_INCLUDE = "include";

	private static final String TAG_REQUEST_FOCUS = "requestFocus";

	private static final String TAG_BLINK = "blink";

	final String TAG = "com.mobvista.framework.content";

	protected final Context mContext;

	protected XmlPullParserFactory mXmlFactory = null;

	protected XmlPullParser mParser = null;

	private ViewFactory mViewFactory;

	/**
	 * True while a public inflate call owns mParser; it is cleared in each finally block,
	 * including on early return or exception.
	 */
	private boolean lock = false;

	public RemoteLayoutInflater(Context newContext) {
		mContext = newContext;
		mViewFactory = new ViewFactory(newContext);
		try {
			mXmlFactory = XmlPullParserFactory.newInstance();
			mXmlFactory.setNamespaceAware(true);
			mParser = mXmlFactory.newPullParser();

		} catch (XmlPullParserException e) {
			Logger.debug(Log.VERBOSE, TAG,
					"Failed to create XmlPullParserFactory", e);
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Reads the XML by classpath path, e.g. LAYOUT_PREFIX plus a file name. Returns null while
	 * another inflation is running, when the path is missing or when parsing fails; an
	 * InflateException still propagates, but finally always clears the lock.
	 */
	public View inflate(final String remoteXml, ViewGroup root) {

		// Overlapping requests are dropped rather than queued, because a second setInput would
		// replace the input of the parse in progress.
		if (lock) {
			Logger.debug(Log.VERBOSE, TAG, "INFLATING is in progress, drop request.");
			return null;
		}

		View tree = null;

		lock = true;
		Logger.debug(Log.VERBOSE, TAG, "INFLATING from assets: " + remoteXml);

		InputStream in = null;
		try {
			in = this.getClass().getResourceAsStream(remoteXml);
			Logger.debug(Log.DEBUG, TAG, "------------------->  " + remoteXml + "  mContext: " + mContext + "in: " + in);
			// A missing classpath entry yields null here; the finally block still resets lock.
			if (in == null) {
				return null;
			}
			mParser.setInput(in, "UTF-8");
			// The hierarchy is attached only when a root is given; with a null root the XML's top
			// view is returned unattached.
			tree = inflate(remoteXml, root, root != null);
		} catch (XmlPullParserException e) {
			Logger.debug(Logger.WARN, TAG, "XmlPullParserException", e);
		} finally {
			lock = false;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.debug(Logger.WARN, TAG, "IOException", e);
				}
			}
		}
		return tree;
	}

	public View inflate(File f, ViewGroup root) {

		if (lock) {
			Logger.debug(Log.VERBOSE, TAG, "INFLATING is in progress, drop request.");
			return null;
		}

		View tree = null;

		lock = true;
		Logger.debug(Log.VERBOSE, TAG, "INFLATING from file: " + f.getAbsolutePath() + ":" + f.getName());

		InputStream in = null;
		// FileNotFoundException is an IOException, so a missing file is logged below and null is
		// returned.
		try {
			in = new FileInputStream(f);
			mParser.setInput(in, "UTF-8");
			// Only the file name, not the full path, is passed on as the layout name.
			tree = inflate(f.getName(), root, root != null);
		} catch (XmlPullParserException e) {
			Logger.debug(Logger.WARN, TAG, "XmlPullParserException", e);
		} catch (IOException e) {
			Logger.debug(Logger.WARN, TAG, "IOException", e);
		} finally {
			lock = false;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.debug(Logger.WARN, TAG, "IOException", e);
				}
			}
		}
		return tree;
	}

	/**
	 * Inflates the view hierarchy from the current parser input.
	 * 
	 * @param layout
	 *            The layout name passed on to the view factory
	 * @param root
	 *            The root view to inflate into, may be null
	 * @param attachToRoot
	 *            Whether the inflated hierarchy is added to root
	 * 
	 * @return The root View of the inflated hierarchy. If root was supplied
	 *         and attachToRoot is true, this is the root View; otherwise it
	 *         is the root of the inflated XML file.
	 */
	private synchronized View inflate(String layout, ViewGroup root,
			boolean attachToRoot) {

		Logger.timerStart(TAG);

		// Stays root for a merge document or when attaching, so the caller then gets back the root
		// it passed in.
		View result = root;

		try {

			// Look for the root node.
			int type;
			// Skips prolog events such as comments and whitespace until the first element or the
			// end of input.
			while ((type = mParser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}

			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(mParser.getPositionDescription()
						+ ": No start tag found!");
			}

			final String name = mParser.getName();

			Logger.debug(Log.VERBOSE, TAG, "Creating root view: " + name);

			final AttributeSet attrs = Xml.asAttributeSet(mParser);

			// A merge element has no view of its own, so its children go straight into root, which
			// must be present and attached to.
			if (TAG_MERGE.equals(name)) {
				if (root == null || !attachToRoot) {
					throw new InflateException(
							"<merge /> can be used only with a valid "
									+ "ViewGroup root and attachToRoot=true");
				}
				rInflate(layout, root, attrs);
			} else {

				View temp;

				if (TAG_BLINK.equals(name)) {
					temp = new BlinkLayout(mContext, attrs);
				} else {
					temp = createViewFromTag(layout, root, name, attrs);
				}

				ViewGroup.LayoutParams params = null;

				if (root != null) {
					// Create layout params that match root, if supplied
					Logger.debug(Log.VERBOSE, TAG, "Creating params from root: " + root);
					// Root-level params are always MATCH_PARENT in both directions, not built from
					// the element's attributes.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					if (!attachToRoot) {
						// Set the layout params for temp if we are not
						// attaching. (If we are, we use addView, below)
						temp.setLayoutParams(params);
					}
				}

				// temp is filled with its whole subtree before it is added to root.
				Logger.debug(Log.VERBOSE, TAG, "-----> start inflating children");
				// Inflate all children under temp
				rInflate(layout, temp, attrs);
				Logger.debug(Log.VERBOSE, TAG, "-----> done inflating children");

				// We are supposed to attach all the views we found (int temp)
				// to root. Do that now.
				if (root != null && attachToRoot) {
					root.addView(temp, params);
				}

				// Decide whether to return the root that was passed in or the
				// top view found in XML.
				if (root == null || !attachToRoot) {
					// Example: a LinearLayout document inflated with root null returns that
					// LinearLayout itself.
					result = temp;
				}
			}
		} catch (XmlPullParserException e) {
			// These are rethrown as the unchecked InflateException, so they escape the
			// XmlPullParserException catch in the public methods and reach the caller.
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;

		} catch (IOException e) {
			InflateException ex = new InflateException(
					mParser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}

		// Reached only on success; an InflateException skips the timerEnd call.
		Logger.timerEnd(TAG);

		return result;
	}

	/**
	 * Consumes events until the END_TAG at the parent's depth, so each call handles one element's
	 * children and leaves the parser just past them. For example, with the parent at depth 1, a
	 * child start tag at depth 2 recurses, and that inner call stops at the child's END_TAG at
	 * depth 2. The outer loop stops at the END_TAG seen at depth 1. attrs is used only when a
	 * blink child is met.
	 */
	private void rInflate(String layout, View parent, final AttributeSet attrs)
			throws XmlPullParserException, IOException {

		final int depth = mParser.getDepth();
		int type;

		while (((type = mParser.next()) != XmlPullParser.END_TAG || mParser
				.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

			// Text and any other non-start events are ignored.
			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = mParser.getName();

			// requestFocus asks the parent to take focus and consumes the element without creating
			// a view.
			if (TAG_REQUEST_FOCUS.equals(name)) {
				parseRequestFocus(mParser, parent);
			} else if (TAG_INCLUDE.equals(name)) {
				throw new InflateException(
						"<include /> cannot be process in this version");
			} else if (TAG_MERGE.equals(name)) {
				throw new InflateException("<merge /> must be the root element");
			} else if (TAG_BLINK.equals(name)) {
				View innerView = new BlinkLayout(mContext, attrs);
				// The cast requires the parent to be a ViewGroup; a child element under a
				// non-container view throws ClassCastException.
				final ViewGroup group = (ViewGroup) parent;
				final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				rInflate(layout, innerView, attrs);
				group.addView(innerView, params);
			} else {
				final View view = createViewFromTag(layout, parent, name, attrs);
				final ViewGroup group = (ViewGroup) parent;
				// Taken while the parser still sits on this child's start tag, before the
				// recursive call moves it on.
				final AttributeSet sAttrs = Xml.asAttributeSet(mParser);

				rInflate(layout, view, sAttrs);

				// The view is added only after its own children are inflated.
				group.addView(view);
			}
		}
	}

	private View createViewFromTag(String layout, View parent, String name,
			AttributeSet attrs) {

		// A generic view tag names its class in the class attribute.
		if (name.equals("view")) {
			name = attrs.getAttributeValue(null, "class");
		}

		Logger.debug(Log.VERBOSE, TAG, "******** Creating view: " + name);

		try {
			View view;
			// Unqualified names such as TextView get the android.widget. prefix, while dotted
			// names are passed with no prefix.
			if (name.indexOf('.') == -1) {
				view = mViewFactory.createView(layout, parent, name,
						"android.widget.", attrs);
			} else {
				view = mViewFactory.createView(layout, parent, name, null,
						attrs);
			}

			Logger.debug(Log.VERBOSE, TAG, "Created view is: " + view);
			return view;
		} catch (InflateException e) {
			throw e;

		}
	}

	private void parseRequestFocus(XmlPullParser parser, View parent)
			throws XmlPullParserException, IOException {
		parent.requestFocus();
		// The empty loop skips any nested content up to this element's own END_TAG at the same
		// depth.
		final int currentDepth = parser.getDepth();
		int type;

		// Skip the rest of the requestFocus element
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > currentDepth) && type != XmlPullParser.END_DOCUMENT) {
		}
	}

	/**
	 * While attached to a window, this frame alternately draws and hides its children every
	 * BLINK_DELAY milliseconds.
	 */
	static class BlinkLayout extends FrameLayout {

		private static final int MESSAGE_BLINK = 66;
		private static final int BLINK_DELAY = 500;

		boolean mBlink;
		boolean mBlinkState;

		/**
		 * The Handler is bound to the looper of the thread that constructs the view. Each
		 * MESSAGE_BLINK flips mBlinkState and schedules the next one, giving a cycle of visible,
		 * hidden at 500 ms, and visible at 1000 ms. Once mBlink is false, a late message only
		 * invalidates.
		 */
		private final Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				boolean result = false;

				if (msg.what == MESSAGE_BLINK) {
					if (mBlink) {
						mBlinkState = !mBlinkState;
						makeBlink();
					}
					invalidate();
					result = true;
				} else {
					result = false;
				}

				return result;
			}
		});

		public BlinkLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		final void makeBlink() {
			Message message = mHandler.obtainMessage(MESSAGE_BLINK);
			mHandler.sendMessageDelayed(message, BLINK_DELAY);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();

			mBlink = true;
			mBlinkState = true;

			// Starts visible and schedules the first toggle 500 ms later.
			makeBlink();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			mBlink = false;
			mBlinkState = true;

			// Removing pending toggles and resetting to visible makes a later reattach restart the
			// cycle from the visible state.
			mHandler.removeMessages(MESSAGE_BLINK);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// When super.dispatchDraw is skipped, only the children are hidden; the layout's own
			// background is still drawn by View.draw.
			if (mBlinkState) {
				super.dispatchDraw(canvas);
			}
		}
	}
}
