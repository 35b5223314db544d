/*
 * dispatchTouchEvent is the pager's first touch entry point, so the listener sees ACTION_DOWN
 * before onInterceptTouchEvent or any page does. The event then goes on unchanged, and the
 * listener cannot consume it.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager that tells a listener when a finger goes down on it, before the pages or the pager
 * handle the touch.
 */
public class ExViewPager extends ViewPager {

	private OnTouchDownListener mOnTouchDownListener;

	public ExViewPager(Context context) {
		super(context);
	}

	public void setOnTouchDownListener(OnTouchDownListener listener) {
		this.mOnTouchDownListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first finger counts; later fingers arrive as ACTION_POINTER_DOWN and are not
		// reported.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mOnTouchDownListener != null) {
			mOnTouchDownListener.onTouchDown(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnTouchDownListener {
		public void onTouchDown(ExViewPager view, MotionEvent event);
	}
}
