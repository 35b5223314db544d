/*
 * Loading spinner: an ImageView that decodes its bitmap from a path in the SDK resources and
 * rotates without end while it is visible.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mobvista.framework.utils.ImageUtil;

public class CustomProgressBar extends ImageView {
	
	public CustomProgressBar(Context context) {
		super(context);
		init();
	}
	
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// If decoding returns null, the view has no image but still spins when shown.
		Bitmap bm = ImageUtil.decodeFileLikeResource(this, getContext(), "/mvsdk/res/drawable/mobvista_loading1.png");
		if(bm != null){
			this.setImageBitmap(bm);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == VISIBLE){
			// One full turn around the view's centre every 500 ms, at a linear and endless rate;
			// any other visibility clears the animation.
			Animation rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setRepeatMode(Animation.RESTART);
			LinearInterpolator lin = new LinearInterpolator();
			rotateAnimation.setInterpolator(lin);
			startAnimation(rotateAnimation);

		}else{
			clearAnimation();
		}
	}

}
