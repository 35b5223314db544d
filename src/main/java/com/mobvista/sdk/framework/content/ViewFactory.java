/*
 * Builds Android views at run time from a parsed layout's tag names and attribute sets, without
 * the platform inflater. createView loads each view class by name (with an optional package
 * prefix), caches its constructor, creates an instance with only a Context (or a Context plus
 * style for styled progress bars), then hands it to setupAttributes. setupAttributes reads every
 * attribute itself, converting sizes with getDimensionValue and images with createDrawable, and
 * builds layout params that match the parent's type. Constructors, the XML parser and display
 * metrics are kept on the instance and reused across calls.
 */
package com.mobvista.sdk.framework.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.framework.log.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewFactory {
	/**
	 * Single-slot argument array reused on every plain construction; slot 0 is overwritten with
	 * the context just before each newInstance call.
	 */
	private final Object[] mConstructorArgs = new Object[1];
	private final Class<?>[] mConstructorSignature = new Class[] { Context.class};
	@SuppressWarnings("rawtypes")
	private final HashMap<String, Constructor> mConstructorMap = new HashMap<String, Constructor>();
	private Context mContext;
	private XmlPullParser mXmlParser;
	/**
	 * Screen metrics read once in the constructor and used by getDimensionValue for every dp, dip
	 * and sp conversion.
	 */
	private DisplayMetrics displayMetrics = null;
	final String TAG="com.mobvista.framework.content";

	ViewFactory(Context context) {
		mContext=context;
		displayMetrics = mContext.getResources().getDisplayMetrics();
		try {
			// If the parser factory fails, the warning is logged and mXmlParser stays null; it is
			// later passed unchanged into state-list drawable creation.
			XmlPullParserFactory mXmlFactory = XmlPullParserFactory.newInstance();
			mXmlFactory.setNamespaceAware(true);
			mXmlParser = mXmlFactory.newPullParser();
		} catch (XmlPullParserException e) {
			Logger.debug(Logger.WARN,TAG,"ViewFactory : Failed to create XmlPullParserFactory",e);
		}
		if(mContext==null){
			throw new NullPointerException("ViewFactory : context is null");
		}

	}

	/**
	 * Returns null only when the class cannot be found; every other failure, including any
	 * exception thrown while applying attributes, is rethrown as an InflateException tagged with
	 * the attribute set's position.
	 */
	View createView(String xmlFile, View parent, String name, String prefix, AttributeSet attrs) {
		Constructor<? extends View> constructor = null;
		Class<? extends View> clazz = null;
		try {
			// A ProgressBar takes this branch only when getStyle recognises its style attribute;
			// with no style or an unknown one it falls through to the plain one-argument path
			// below.
			if(name.equals("ProgressBar")){
				int style_id=getStyle(attrs);
				if(style_id!=-1){
					constructor = mConstructorMap.get(name + "_style");
					if (constructor == null) {
						clazz = mContext.getClassLoader().loadClass(
								prefix != null ? (prefix + name) : name).asSubclass(View.class);
						constructor = clazz.getConstructor(new Class[] { Context.class,	AttributeSet.class,int.class});
						mConstructorMap.put(name + "_style", constructor);
					}
					// attributes are applied manually in setupAttributes, only the style is passed
					View view = constructor.newInstance(mContext,null,style_id);
					setupAttributes(xmlFile, parent, name, view, attrs);
					return view;
				}
			}
			// On a cache hit clazz stays null, so an error raised later names the class as
			// "<unknown>" in the catch-all branch.
			constructor = mConstructorMap.get(name);
			if (constructor == null) {
				clazz = mContext.getClassLoader().loadClass(
						prefix != null ? (prefix + name) : name).asSubclass(View.class);
				constructor = clazz.getConstructor(mConstructorSignature);
				mConstructorMap.put(name, constructor);
			}
			// The one-argument constructor receives no AttributeSet, so nothing from the layout
			// takes effect until setupAttributes runs.
			mConstructorArgs[0] = mContext;
			View view = constructor.newInstance(mConstructorArgs);
			setupAttributes(xmlFile, parent, name, view, attrs);
			return view;
		} catch (NoSuchMethodException e) {
			InflateException ie = new InflateException(attrs.getPositionDescription()
					+ ": Error inflating class "
					+ (prefix != null ? (prefix + name) : name));
			ie.initCause(e);
			throw ie;

		} catch (ClassCastException e) {
			InflateException ie = new InflateException(attrs.getPositionDescription()
					+ ": Class is not a View "
					+ (prefix != null ? (prefix + name) : name));
			ie.initCause(e);
			throw ie;
		} catch (ClassNotFoundException e) {
			// A missing class is logged and yields null instead of an exception, so callers must
			// handle a null view.
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			// This branch also catches runtime errors from setupAttributes, such as a
			// NumberFormatException from a bad layout_weight or an IllegalArgumentException from
			// an unknown textColor.
			InflateException ie = new InflateException(attrs.getPositionDescription()
					+ ": Error inflating class "
					+ (clazz==null?"<unknown>":clazz.getName()));
			ie.initCause(e);
			throw ie;

		}

	}

	@SuppressLint("NewApi")
	private void setupAttributes(String xmlFile,View parent, String name,View view, AttributeSet attrs) {
		// Defaults used when the layout omits a value: both sizes fill the parent, padding and
		// margins are zero, and weight is 1, so every LinearLayout child gets weight 1 unless
		// layout_weight says otherwise.
		int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT;
		int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
		int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;
		float weight = 1;
		// RelativeLayout rules are gathered as {verb, anchor} pairs and applied only after all
		// attributes are read, because the layout params are created after the loop.
		ArrayList<int[]> relativeLayoutRules = new ArrayList<int[]>();
		Logger.debug(Logger.VERBOSE, TAG, "start to set Attributes to "+name);
		int attributeCount = attrs.getAttributeCount();
		for (int i = 0; i < attributeCount; i++) {
			String attributeName = attrs.getAttributeName(i);
			String attributeValue = attrs.getAttributeValue(i);
			Logger.debug(Logger.VERBOSE, TAG,"name: "+attrs.getAttributeName(i)+"    value: "+attrs.getAttributeValue(i));

			// common
			if (attributeName.equals("id")) {
				// Only the "@+id/" prefix is stripped before the name is registered for this
				// xmlFile; the returned int becomes the view's id, which later layout_below-style
				// lookups for the same file can resolve.
				int viewID = R.registerView(xmlFile,attributeValue.replace("@+id/", ""));
				view.setId(viewID);
			} else if (attributeName.equals("visibility")) {
				if (attributeValue.equals("visible")) {
					view.setVisibility(View.VISIBLE);
				} else if (attributeValue.equals("invisible")) {
					view.setVisibility(View.INVISIBLE);
				} else if (attributeValue.equals("gone")) {
					view.setVisibility(View.GONE);
				}
			} else if (attributeName.equals("layout_width")) {
				if(attributeValue.equals("match_parent")){
					width=ViewGroup.LayoutParams.MATCH_PARENT;
				}else if(attributeValue.equals("wrap_content")){
					width=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else if(attributeValue.equals("fill_parent")){
					width=ViewGroup.LayoutParams.MATCH_PARENT;
				}else{
					// Any value other than the three keywords is treated as a dimension and
					// truncated to int; an unrecognised unit gives width 0.
					width = (int) getDimensionValue(attributeValue);
				}
				
			} else if (attributeName.equals("layout_height")) {
				if(attributeValue.equals("match_parent")){
					height=ViewGroup.LayoutParams.MATCH_PARENT;
				}else if(attributeValue.equals("wrap_content")){
					height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else if(attributeValue.equals("fill_parent")){
					height=ViewGroup.LayoutParams.MATCH_PARENT;
				}else{
					height = (int) getDimensionValue(attributeValue);
				}
				
			
			} else if (attributeName.equals("padding")) {
				paddingLeft = paddingTop = paddingRight = paddingBottom = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("paddingLeft")) {
				paddingLeft = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("paddingTop")) {
				paddingTop = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("paddingRight")) {
				paddingRight = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("paddingBottom")) {
				paddingBottom = (int) getDimensionValue(attributeValue);
			}

			else if (attributeName.equals("layout_margin")) {
				marginLeft = marginTop = marginRight = marginBottom = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("layout_marginLeft")) {
				marginLeft = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("layout_marginTop")) {
				marginTop = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("layout_marginRight")) {
				marginRight = (int) getDimensionValue(attributeValue);
			} else if (attributeName.equals("layout_marginBottom")) {
				marginBottom = (int) getDimensionValue(attributeValue);
			}

			else if (attributeName.equals("background")) {
				if (attributeValue.startsWith("#")) {
					// "#80FF0000" gives alpha 0x80; six digits such as "#FF0000" are opaque.
					view.setBackgroundColor(Color.parseColor(attributeValue));
				} else {
					Drawable d=createDrawable(attributeValue);
					if (d != null) {
						// setBackground exists only from API 16, so older devices use the
						// deprecated setBackgroundDrawable; a null drawable leaves the background
						// unchanged.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							view.setBackground(d);
						}else{
							view.setBackgroundDrawable(d);
						}
					}
				}
			}else if(attributeName.equals("clickable")){
				// Only an explicit "false" changes the view; "true" or any other value leaves the
				// class's default clickability.
				if(attributeValue.equals("false")){
					view.setClickable(false);
				}
				
			}

			// LinearLayout
			else if (name.equals("LinearLayout") && attributeName.equals("orientation") && attributeValue.equals("vertical")) {
				((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
			} else if (name.equals("LinearLayout") && attributeName.equals("orientation") && attributeValue.equals("horizontal")) {
				((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
			} else if (name.equals("LinearLayout") && attributeName.equals("gravity") && attributeValue.equals("center_vertical")) {
				((LinearLayout) view).setGravity(Gravity.CENTER_VERTICAL);
			} else if (name.equals("LinearLayout") && attributeName.equals("gravity") && attributeValue.equals("center")) {
				((LinearLayout) view).setGravity(Gravity.CENTER);
			} else if (name.equals("LinearLayout") && attributeName.equals("gravity") && attributeValue.equals("center_horizontal")) {
				((LinearLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);
			} else if (name.equals("LinearLayout") && attributeName.equals("gravity") && attributeValue.equals("bottom")) {
				((LinearLayout) view).setGravity(Gravity.BOTTOM);
			} else if (name.equals("LinearLayout") && attributeName.equals("gravity") && attributeValue.equals("top")) {
				((LinearLayout) view).setGravity(Gravity.TOP);
			} else if (name.equals("LinearLayout") && attributeName.equals("gravity") && attributeValue.equals("left")) {
				((LinearLayout) view).setGravity(Gravity.LEFT);
			} else if (name.equals("LinearLayout") && attributeName.equals("gravity") && attributeValue.equals("right")) {
				((LinearLayout) view).setGravity(Gravity.RIGHT);

			}

			// TextView
			else if ((name.equals("TextView") || name.equals("Button")) && attributeName.equals("text")) {
				((TextView) view).setText(attributeValue);
			} else if ((name.equals("TextView") || name.equals("Button")) && attributeName.equals("textSize")) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionValue(attributeValue));
			} else if ((name.equals("TextView") || name.equals("Button")) && attributeName.equals("textColor")) {
				((TextView) view).setTextColor(Color.parseColor(attributeValue));
			}

			// ImageView
			else if ((name.equals("ImageView") || name.equals("ImageButton")) && attributeName.equals("src")) {
				// A reference createDrawable cannot resolve returns null and leaves the image
				// unset rather than clearing it.
				Drawable d = createDrawable(attributeValue);
				if (d != null) {
					((ImageView) view).setImageDrawable(d);
				}

			}else if ((name.equals("ImageView") || name.equals("ImageButton")) && attributeName.equals("scaleType")) {
				if(attributeValue.equals("center")){
					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
				}else if(attributeValue.equals("centerCrop")){
					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				}else if(attributeValue.equals("centerInside")){
					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}else if(attributeValue.equals("fitCenter")){
					((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
				}else if(attributeValue.equals("fitEnd")){
					((ImageView) view).setScaleType(ImageView.ScaleType.FIT_END);
				}else if(attributeValue.equals("fitStart")){
					((ImageView) view).setScaleType(ImageView.ScaleType.FIT_START);
				}else if(attributeValue.equals("fitXY")){
					((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			// parent is LinearLayout
			else if (parent instanceof LinearLayout && attributeName.equals("layout_weight")) {
				weight = Float.parseFloat(attributeValue);
			}

			// parent is RelativeLayout
			else if (parent instanceof RelativeLayout) {
				if (attributeName.equals("layout_centerInParent") && attributeValue.equals("true")) {
					// The second element 1 is RelativeLayout.TRUE, the anchor value used for
					// parent-relative rules that take no sibling.
					relativeLayoutRules.add(new int[] { RelativeLayout.CENTER_IN_PARENT, 1 });
				} else if (attributeName.equals("layout_centerVertical") && attributeValue.equals("true")) {
					relativeLayoutRules.add(new int[] { RelativeLayout.CENTER_VERTICAL, 1 });
				} else if (attributeName.equals("layout_centerHorizontal") && attributeValue.equals("true")) {
					relativeLayoutRules.add(new int[] { RelativeLayout.CENTER_HORIZONTAL, 1 });
				} else if (attributeName.equals("layout_alignParentBottom") && attributeValue.equals("true")) {
					relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 });
				} else if (attributeName.equals("layout_alignParentLeft") && attributeValue.equals("true")) {
					relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_PARENT_LEFT, 1 });
				} else if (attributeName.equals("layout_alignParentRight") && attributeValue.equals("true")) {
					relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_PARENT_RIGHT, 1 });
				} else if (attributeName.equals("layout_alignParentTop") && attributeValue.equals("true")) {
					relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_PARENT_TOP, 1 });
				} else if (attributeName.equals("layout_toLeftOf")) {
					
					// Only the "@id/" prefix is stripped before the lookup; a result of -1 drops
					// the rule, so a reference to an id not yet registered for this xmlFile is
					// silently ignored.
					int rightViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					if(rightViewID!=-1){
						relativeLayoutRules.add(new int[] { RelativeLayout.LEFT_OF,rightViewID });
					}
					
				} else if (attributeName.equals("layout_toRightOf")) {
					
					int leftViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					if(leftViewID!=-1){
						relativeLayoutRules.add(new int[] { RelativeLayout.RIGHT_OF,leftViewID});
					}
				} else if (attributeName.equals("layout_above")) {
					
					int belowViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					
					if(belowViewID!=-1){
						relativeLayoutRules.add(new int[] { RelativeLayout.ABOVE, belowViewID });
					}
				} else if (attributeName.equals("layout_below")) {
					
					int aboveViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					
					if(aboveViewID!=-1){
					relativeLayoutRules.add(new int[] { RelativeLayout.BELOW, aboveViewID });
					}
				} else if (attributeName.equals("layout_alignBottom")) {
					
					int alignBottomViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					if(alignBottomViewID!=-1){
						relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_BOTTOM,alignBottomViewID });
					}
				} else if (attributeName.equals("layout_alignLeft")) {
					
					int alignLeftViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					if(alignLeftViewID!=-1){
						relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_LEFT,alignLeftViewID });
					}
					
				} else if (attributeName.equals("layout_alignRight")) {
					
					int alignRightViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					if(alignRightViewID!=-1){
					relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_RIGHT, alignRightViewID });
					}
				} else if (attributeName.equals("layout_alignTop")) {
					
					int alignTopViewID= R.getViewID(xmlFile, attributeValue.replace("@id/", ""));
					if(alignTopViewID!=-1){
					relativeLayoutRules.add(new int[] { RelativeLayout.ALIGN_TOP, alignTopViewID });
					}
				}
			}
		}

		// Only RelativeLayout and LinearLayout parents get margins; any other parent, or a null
		// one, gets plain ViewGroup params, so margins and weight are discarded.
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			for (int[] rules : relativeLayoutRules) {
				lp.addRule(rules[0], rules[1]);
			}
			view.setLayoutParams(lp);
		} else if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			lp.weight = weight;
			view.setLayoutParams(lp);
		} else {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
			view.setLayoutParams(lp);
		}

		// Padding is set after the layout params and needs no parent type, so it applies in every
		// case.
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Converts a size string to pixels using the stored display metrics, for example "10dp" at
	 * density 1.5 gives 15.0, and "7dp" gives 10.5, which callers cast to 10. The unit must follow
	 * at least one character (index above 0), and a bare number, an unknown unit or a lone unit
	 * returns 0. "12dip" reaches the dip branch because it has no "dp" substring.
	 */
	private float getDimensionValue(String value) {
		float result = 0;
		if (value.indexOf("dp") > 0) {
			float unit = Float.parseFloat(value.substring(0, value.indexOf("dp")));
			result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit,
					this.displayMetrics);
		} else if (value.indexOf("dip") > 0) {
			float unit = Float.parseFloat(value.substring(0, value.indexOf("dip")));
			result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit,
					this.displayMetrics);
		} else if (value.indexOf("sp") > 0) {
			float unit = Float.parseFloat(value.substring(0, value.indexOf("sp")));
			result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, unit,
					this.displayMetrics);
		} else if (value.indexOf("px") > 0) {
			// Pixel values are used as written, with no scaling.
			result = Float.parseFloat(value.substring(0, value.indexOf("px")));
		}

		return result;

	}

	private Drawable createDrawable(String value) {
		Drawable d = null;
		if (value.startsWith("@xml/")) {
			String xmlFile = RemoteLayoutInflater.XML_PREFIX + value.substring("@xml/".length());
			d = createStateListDrawable(xmlFile);
		
		} else if (value.startsWith("@drawable/")) {
			String imageFile = RemoteLayoutInflater.DRAWABLE_PREFIX + value.substring("@drawable/".length());
			// A ".9" anywhere after the first character selects the nine-patch loader, so
			// "button.9.png" is read as a nine-patch and "icon.png" as a plain drawable.
			if(imageFile.indexOf(".9")>0){
				d =ImageUtil.getNinePatchDrawableFromAssets(this,mContext, imageFile);
			}else{
				d =ImageUtil.getDrawableFromPkg(this,mContext, imageFile);
				
			}
		}
		return d;
	}

	private StateListDrawable createStateListDrawable(String xmlFile) {
		// Shares the one parser created in the constructor, so state-list parsing uses the same
		// parser instance on every call.
		return ImageUtil.createStateListDrawable(this,mContext,mXmlParser,xmlFile);
	}

	/**
	 * Returns the theme attribute id for the first recognised progress-bar style, or -1 when no
	 * style attribute matches; an unrecognised style value does not stop the scan, so a later
	 * matching style attribute can still be found.
	 */
	private int getStyle(AttributeSet attrs) {
		int attributeCount = attrs.getAttributeCount();
		for (int i = 0; i < attributeCount; i++) {
			String attributeName = attrs.getAttributeName(i);
			String attributeValue = attrs.getAttributeValue(i);

			 if (attributeName.equals("style")){
				 if(attributeValue.equals("?android:attr/progressBarStyleHorizontal")){
					 return android.R.attr.progressBarStyleHorizontal;
				 }else if(attributeValue.equals("?android:attr/progressBarStyle")){
					 return android.R.attr.progressBarStyle;
				 }else if(attributeValue.equals("?android:attr/progressBarStyleInverse")){
					 return android.R.attr.progressBarStyleInverse;
				 }
			 }
		}

		return -1;
	}

}
