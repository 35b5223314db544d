/*
 * Shows one app ad in a landscape layout that is inflated at runtime from an XML path, with a
 * name, a description, an icon and two image buttons. The constructor inflates the layout, finds
 * the views by id through R.getViewID, rescales sizes and builds the entry animation, and the
 * container starts hidden. displayAd then fills the views from mEntity and starts a scale-and-fade
 * animation after 50 ms. That animation's start is the only place that makes the container
 * visible. Taps on the buttons go to the listeners the host sets, and resetAd hides the container
 * again so the next displayAd animates in from hidden.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.sdk.utils.ViewUtil;

public class NativeLandscapeWidget extends BaseAdWidget implements INativeAdWidget, View.OnClickListener{
	/**
	 * This path is both the inflate source and the key for every R.getViewID lookup, including the
	 * id matching in onClick, so all of them must use the same value.
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_native_landscape_widget.xml";
	
	RelativeLayout mContainer;
	ImageView mIcon;
	ImageView mBtnCancel;
	ImageView mBtnOK;
	TextView mName;
	TextView mDesc;
    Context mContext;

    private SDKHelper mSdkHelper;
    private ITracking mTracking;
    private String mFrom;
    private View.OnClickListener mYesButtonClickListener;
    private View.OnClickListener mNoButtonClickListener;
    AnimationSet mAnimAdWidget;

	private AdCallbackListener mAdListener;
    
    public NativeLandscapeWidget(Context context, SDKHelper helper, ITracking tracking, AdCallbackListener adListener, String from) {
        super(context);
        mContext = context;
        mSdkHelper = helper;
        mTracking = tracking;
        mAdListener = adListener;
        mFrom = from;
        initView();
    }

    private void initView(){
		RemoteLayoutInflater inflater = new RemoteLayoutInflater(mContext);
		View child = inflater.inflate(LAYOUT_XML, null);
        // Inserting at index 0 places the inflated layout before any children mRootView already
        // holds, so it draws beneath them.
        mRootView.addView(child, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mContainer = (RelativeLayout)findViewById(R.getViewID(LAYOUT_XML, "container"));
        mIcon = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_app_icon"));
        mBtnCancel = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_cancel"));
        mBtnOK = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_ok"));
        mName = (TextView)findViewById(R.getViewID(LAYOUT_XML, "tv_app_name"));
        mDesc = (TextView)findViewById(R.getViewID(LAYOUT_XML, "tv_app_desc"));

        // The container stays hidden until the entry animation starts, so the user never sees
        // unfilled views.
        mContainer.setVisibility(View.INVISIBLE);
        mBtnCancel.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);

        mDesc.setSingleLine(false);
        mDesc.setMaxLines(3);
        mDesc.setEllipsize(TextUtils.TruncateAt.END);
        
        // Both calls read views found above, so they must come after the findViewById lookups.
        adjustViewSize();
        initAnimationSet();
        resetAd();
    }

    /**
     * Either listener may stay null, and a tap on that button is then ignored.
     */
    public void setYesButtonClickListener(View.OnClickListener listener) {
        mYesButtonClickListener = listener;
    }

    public void setNoButtonClickListener(View.OnClickListener listener) {
        mNoButtonClickListener = listener;
    }
    
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	// Ids are resolved the same way as in initView, and the listener receives this widget
    	// rather than the tapped ImageView.
    	if (id == R.getViewID(LAYOUT_XML, "iv_cancel")){
    		if(mNoButtonClickListener != null) {
                mNoButtonClickListener.onClick(this);
            }

    	}else if (id == R.getViewID(LAYOUT_XML, "iv_ok")){
    		if(mYesButtonClickListener != null) {
                mYesButtonClickListener.onClick(this);
            }

    	}
    }

	@Override
	public void displayAd() {
		if (mEntity != null) {
			mName.setText(mEntity.getApp_name());
			mDesc.setText(mEntity.getAppDesc());
			
			// The icon is read only from a local cache file named after the URL, so it shows only
			// if that file was saved earlier; if it can't be decoded, createFromPath returns null
			// and the icon is cleared.
			if ((mEntity != null) && (mEntity.getIconUrl() != null) && (mEntity.getIconUrl().length() != 0)) {
				String savePath = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(mEntity.getIconUrl());
	    		Drawable drawable = BitmapDrawable.createFromPath(savePath);
	    		mIcon.setImageDrawable(drawable);
			}
			
			mEntity.setImgUrl(mEntity.getIconUrl());
			mImageView = null;
		}
    
		// This runs even when mEntity is null, in which case the container animates in with
		// whatever text it already holds.
		postDelayed(new Runnable() {
            @Override
            public void run() {
                mContainer.startAnimation(mAnimAdWidget);
            }
        }, 50);
	}
	
	private void initAnimationSet() {
        // The content shrinks from 1.5x to its normal size around its own centre while fading from
        // transparent to opaque, and both run over the same 400 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        
        mAnimAdWidget = new AnimationSet(true);
        mAnimAdWidget.addAnimation(scaleAnimation);
        mAnimAdWidget.addAnimation(alphaAnimation);
        mAnimAdWidget.setDuration(400);

        mAnimAdWidget.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                 // Visibility is switched on at the first animation frame so the faded-in start
                 // replaces the hidden state without a flash.
                 mContainer.setVisibility(View.VISIBLE);
             }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {}
        });
    }
	@Override
	protected void setProgressBarLocation() {
		// The cast assumes the progress bar sits in a RelativeLayout; other parameter types would
		// throw here.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)mProgressBar.getLayoutParams();
		para.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(para);
	}
	
    @Override
    public void resetAd() {
    	 mContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setHelper(SDKHelper helper) {
    	mSdkHelper = helper;
    }

    @Override
    public void setTracking(ITracking tracking) {
    	mTracking = tracking;
    }

    @Override
    public void setAdListener(AdCallbackListener adl){     
        mAdListener = adl;
    }

    /**
     * Each size from the inflated layout is passed through ViewUtil.correctPx. The icon and the OK
     * button are kept square by copying the corrected width into the height, and the cancel button
     * then takes the OK button's corrected width.
     */
    private void adjustViewSize() {
		ViewUtil.correctTextViewTextSize(mName);
		ViewUtil.correctTextViewTextSize(mDesc);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
		
		lp.width = ViewUtil.correctPx(mContext, lp.width, true);
		lp.height = lp.width;
		lp.topMargin = ViewUtil.correctPx(mContext, lp.topMargin, true);
				
		lp = (RelativeLayout.LayoutParams) mName.getLayoutParams();
		lp.topMargin = ViewUtil.correctPx(mContext, lp.topMargin, true);
		
		lp = (RelativeLayout.LayoutParams) mDesc.getLayoutParams();
		lp.topMargin = ViewUtil.correctPx(mContext, lp.topMargin, true);
		
		ViewGroup.MarginLayoutParams pm = (ViewGroup.MarginLayoutParams) mBtnOK.getLayoutParams();
		pm.width = ViewUtil.correctPx(mContext, pm.width, true);
		pm.height = pm.width;
		pm.leftMargin = ViewUtil.correctPx(mContext, pm.leftMargin, true);
		
		ViewGroup.LayoutParams cancelLp = mBtnCancel.getLayoutParams();
		// pm.width has already been corrected above, so the two buttons end up the same square
		// size; moving this before that correction would size the cancel button from the raw
		// value.
		cancelLp.width = pm.width;
		cancelLp.height = pm.width;
	}
}
