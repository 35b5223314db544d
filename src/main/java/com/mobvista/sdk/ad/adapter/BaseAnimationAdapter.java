/*
 * Abstract list adapter base that only keeps the Context given to its constructor, for subclasses
 * to use.
 */
package com.mobvista.sdk.ad.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class BaseAnimationAdapter extends BaseAdapter{
	protected Context mContext;

	public BaseAnimationAdapter(Context ctx){
		mContext = ctx;
	}

}
