/*
 * Shows a native ad as a large ad image in an OverLayAdWidget above a content panel with the app
 * icon, name, a row of five stars, a description and mIvGooglePay, and slides them in with
 * animations. The constructor stores the helper, tracking, listener and source, then initView
 * inflates the layout, finds the child views, scales their sizes, builds the animations and hides
 * everything through resetAd. displayAd fills the views from mEntity and sizes the ad image from
 * its cached file. It then passes the ad view to SDKHelper.showAdView and, 300 ms later, starts
 * the two slide-ins. When the ad widget finishes sliding, its listener starts the staggered child
 * animations. mEntity, mRootView, mUiHandler and mProgressBar come from BaseAdWidget.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.File;

public class NativeFlyInWidget extends BaseAdWidget implements INativeAdWidget {
    public static final int IMAGE_DEFAULT_WIDTH  = 300;
    public static final int IMAGE_DEFAULT_HEIGHT = 250;
    
    /**
     * Used both by RemoteLayoutInflater and as the key R.getViewID resolves view ids against, so
     * both must refer to this same layout path.
     */
    private final String    LAYOUT_XML = "/mvsdk/res/layout/mobvista_native_flyin_widget.xml";
    
    private SDKHelper       mSdkHelper;
    private ITracking       mTracking;
    private AdCallbackListener      mAdListener;
    private String          mFrom;
    
    Context                 mContext;

    private ImageView mIvAppIcon;
    private TextView mTvAppName;
    private LinearLayout mLlytStar;
    private ImageView mIvStar1;
    private ImageView mIvStar2;
    private ImageView mIvStar3;
    private ImageView mIvStar4;
    private ImageView mIvStar5;
    private TextView mTvAppDetail;
    private ImageView mIvGooglePay;
    private OverLayAdWidget mAdWidgetApp;
    private RelativeLayout mRlytContent;
    
    private TranslateAnimation mAnimAdWidget;
    private TranslateAnimation mAnimContent;
    private ScaleAnimation mAnimAppIcon;
    private AnimationSet mAnimAppName;
    private AnimationSet mAnimStar;
    private AnimationSet mAnimAppDetail;
    private AnimationSet mAnimGooglePay;
    
    /**
     * Cleared only in initView on small screens; resetAd and the animation chain then skip
     * mTvAppDetail, so it stays GONE instead of being toggled to INVISIBLE and back to VISIBLE.
     */
    private boolean mIsShowAppDetail = true;
    
    public NativeFlyInWidget(Context context, SDKHelper sdkHelper,
            ITracking tracking, AdCallbackListener adlistener, String from) {
        super(context);
        mContext = context;
        mSdkHelper = sdkHelper;
        mTracking = tracking;
        mAdListener = adlistener;
        mFrom = from;
        
        // initView uses mRootView and mUiHandler from BaseAdWidget, and mContext set above, so it
        // must run after super(context) and these assignments.
        initView();
    }

    private void initView(){
        RemoteLayoutInflater rinflater = new RemoteLayoutInflater(mContext);
        View v = rinflater.inflate(LAYOUT_XML, null);
        // Index 0 places the inflated tree first in mRootView's child order, so any child the root
        // already holds is drawn on top of it.
        mRootView.addView(v, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        mAdWidgetApp = (OverLayAdWidget)findViewById(R.getViewID(LAYOUT_XML, "ad_widget_app"));
        mAdWidgetApp.setShowDownloadProcess(false);
        mAdWidgetApp.setIsSpreadView(false);
        
        // The inner image is made to fill the OverLayAdWidget, so adjustAdWidgetSize only has to
        // resize the widget itself to size the image.
        ViewGroup.LayoutParams lp = mAdWidgetApp.getImageView().getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        
        mRlytContent = (RelativeLayout)findViewById(R.getViewID(LAYOUT_XML, "rlyt_content"));
        mIvAppIcon = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_app_icon"));
        mTvAppName = (TextView)findViewById(R.getViewID(LAYOUT_XML, "tv_app_name"));
        mLlytStar = (LinearLayout)findViewById(R.getViewID(LAYOUT_XML, "llyt_star"));
        mIvStar1 = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_star_1"));
        mIvStar2 = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_star_2"));
        mIvStar3 = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_star_3"));
        mIvStar4 = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_star_4"));
        mIvStar5 = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_star_5"));
        mTvAppDetail = (TextView)findViewById(R.getViewID(LAYOUT_XML, "tv_app_detail"));
        mIvGooglePay = (ImageView)findViewById(R.getViewID(LAYOUT_XML, "iv_google_pay"));
        
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xff242424);
        // All eight radii (an x,y pair per corner) get the same scaled value, giving a uniformly
        // rounded dark background.
        int cornerRadius = ViewUtil.correctPx(getContext(), 10, true);
        float[] corners = new float[8];
        for(int i = 0; i < corners.length; ++i){
            corners[i] = cornerRadius;
        }
        gd.setCornerRadii(corners);
        mIvGooglePay.setBackgroundDrawable(gd);
        
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // If either screen dimension is under 320 px, the description is dropped entirely.
        if(metrics.widthPixels < 320 || metrics.heightPixels < 320){
            mIsShowAppDetail = false;
            mTvAppDetail.setVisibility(View.GONE);
        }
        
        // Wraps the description to at most three lines with an end ellipsis; displayAd later fixes
        // it at exactly three lines.
        mTvAppDetail.setSingleLine(false);
        mTvAppDetail.setMaxLines(3);
        mTvAppDetail.setEllipsize(TextUtils.TruncateAt.END);
        
        // Sizes are scaled before the animations are built, and resetAd runs last so every
        // animated view starts hidden.
        adjustViewSize();
        initAnimationSet();
        resetAd();
    }
    
    private void initAnimationSet(){
        // Slides down from one full own height above its final place to its final place, over 200
        // ms.
        mAnimAdWidget = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mAnimAdWidget.setDuration(200);
        mAnimAdWidget.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                mAdWidgetApp.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // The five child animations start together 100 ms after the slide ends; each
                // AnimationSet carries its own start offset, so they appear in a stagger. For
                // example, displayAd starts the slide at +300 ms and it ends at +500. These
                // children start at +600, and the stars, offset 300, fade in from +900 to +1200
                // ms.
                mUiHandler.postDelayed(new Runnable() {
                    public void run() {
                        mIvAppIcon.startAnimation(mAnimAppIcon);
                        mTvAppName.startAnimation(mAnimAppName);
                        mLlytStar.startAnimation(mAnimStar);
                        if(mIsShowAppDetail){
                            mTvAppDetail.startAnimation(mAnimAppDetail);
                        }
                        mIvGooglePay.startAnimation(mAnimGooglePay);
                    }
                }, 100);
            }
        });
        
        // Slides up from one own height below its final place, in parallel with mAnimAdWidget;
        // displayAd starts both in the same runnable.
        mAnimContent = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mAnimContent.setDuration(200);
        mAnimContent.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                mRlytContent.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        
        // Grows the icon from 80% to full size about its own center over 300 ms, with no start
        // offset.
        mAnimAppIcon = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimAppIcon.setDuration(300);
        mAnimAppIcon.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                mIvAppIcon.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        
        // With false, the animations added to each set keep their own timing and interpolators
        // instead of sharing the set's.
        mAnimAppName = new AnimationSet(false);
        mAnimStar = new AnimationSet(false);
        mAnimAppDetail = new AnimationSet(false);
        mAnimGooglePay = new AnimationSet(false);
        
        createAnimForChildOfContent(mAnimAppName, 200, mTvAppName);
        createAnimForChildOfContent(mAnimStar, 300, mLlytStar);
        createAnimForChildOfContent(mAnimAppDetail, 400, mTvAppDetail);
        createAnimForChildOfContent(mAnimGooglePay, 500, mIvGooglePay);
    }
    
    /**
     * Builds a 300 ms fade from transparent together with a slide up from half the view's own
     * height, both delayed by startOfset. The translate's start listener makes the view visible,
     * which undoes the INVISIBLE set in resetAd.
     */
    private void createAnimForChildOfContent(AnimationSet animationSet, int startOfset, final View view){
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setStartOffset(startOfset);
        alphaAnim.setDuration(300);
        
        TranslateAnimation tranAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        tranAnim.setStartOffset(startOfset);
        tranAnim.setDuration(300);
        tranAnim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(tranAnim);
    }
    
    @Override
    public void displayAd() {
        // If mEntity is null, no view is filled and showAdView is not called, yet the slide-in
        // below still runs.
        if (mEntity != null) {
            
            mTvAppName.setText(mEntity.getApp_name());
            mTvAppDetail.setText(mEntity.getAppDesc());
            
            // setLines(3) fixes the height at three lines even for a shorter description, so the
            // layout below does not shift.
            mTvAppDetail.setLines(3);
            
            if (mEntity != null && mEntity.getIconUrl() != null
                    && mEntity.getIconUrl().length() != 0) {
                String savePath = SDCardUtil.IMAGE_CACHE_FOLDER
                        + SDKUtils.getFileNameFromUrl(mEntity.getIconUrl());
                // The icon is read from the cache file whose name is derived from its URL. If that
                // file is missing or cannot be decoded, createFromPath yields null and the icon is
                // cleared.
                Drawable drawable = BitmapDrawable.createFromPath(savePath);
                mIvAppIcon.setImageDrawable(drawable);
            }
            
            if (mEntity != null && mEntity.getImgUrl() != null && mEntity.getImgUrl().length() != 0) {
                String savePath = SDCardUtil.IMAGE_CACHE_FOLDER
                        + SDKUtils.getFileNameFromUrl(mEntity.getImgUrl());

                BitmapFactory.Options op = new BitmapFactory.Options();
                // Only the image's dimensions are read and no bitmap is allocated; outWidth and
                // outHeight supply the aspect ratio for sizing.
                op.inJustDecodeBounds = true;
                
                File f = new File(savePath);
                // When the cached image file is absent, the ad widget keeps the size given in the
                // XML layout.
                if(f.exists()){
                    BitmapFactory.decodeFile(savePath, op);
                    adjustAdWidgetSize(op.outWidth, op.outHeight);
                }
            }
            
            mSdkHelper.showAdView(mFrom, mEntity, mAdWidgetApp, mTracking,
                    mAdListener);
        }
        
        // View.postDelayed gives displayAd's earlier work 300 ms before the slide-ins start.
        postDelayed(new Runnable() {
            public void run() {
                mAdWidgetApp.startAnimation(mAnimAdWidget);
                mRlytContent.startAnimation(mAnimContent);
            }
        }, 300);
    }

    @Override
    protected void setProgressBarLocation() {
        // mProgressBar is owned by the base class; this override centers it within its parent.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setLayoutParams(lp);
    }
    
    @Override
    public void resetAd(){
        // Returns every animated view to INVISIBLE. Because the animation start listeners make
        // them visible again, resetAd should run before displayAd replays the animations.
        mAdWidgetApp.setVisibility(View.INVISIBLE);
        mRlytContent.setVisibility(View.INVISIBLE);
        
        mIvAppIcon.setVisibility(View.INVISIBLE);
        mTvAppName.setVisibility(View.INVISIBLE);
        mLlytStar.setVisibility(View.INVISIBLE);
        if(mIsShowAppDetail){
            mTvAppDetail.setVisibility(View.INVISIBLE);
        }
        mIvGooglePay.setVisibility(View.INVISIBLE);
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
    public void setAdListener(AdCallbackListener listener) {
        mAdListener = listener;
    }
    
    private void adjustViewSize(){
        ViewUtil.correctTextViewTextSize(mTvAppName);
        ViewUtil.correctTextViewTextSize(mTvAppDetail);
        
        adjustStarSize();
        adjustAppIconSize();
        adjustGooglePaySize();
    }
    
    private void adjustAdWidgetSize(int imgWidth, int imgHeight){
        Point disPoint = SDKUtils.getDisplayScreenResolution(mContext);
        
        int newWidth = disPoint.x;
        // Fits the image to the full screen width first. For example, on a 1080x1920 screen, a
        // 600x500 image gets a height of 900, which is under 960, so it stays 1080x900. A 300x400
        // image gets 1440; that is capped to 960, and the width becomes 1080/1440*960 = 720, which
        // keeps the 3:4 ratio.
        int newHeight = (int) (1.0 * imgHeight / imgWidth * disPoint.x);
        
        // limit the height to half the screen, keeping the aspect ratio
        if(newHeight > disPoint.y / 2){
            newWidth = (int) (1.0 * disPoint.x / newHeight * (disPoint.y / 2.0));
            newHeight = disPoint.y / 2;
        }
        
        // The params object is changed in place and then reassigned, so the new size is requested
        // in the next layout pass.
        ViewGroup.LayoutParams lp = mAdWidgetApp.getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        
        mAdWidgetApp.setLayoutParams(lp);
    }
    
    public void adjustStarSize(){
        // Takes star 1's layout width, scales it once with correctPx, and applies it to all five
        // stars as a square. Each call reads the current width, so calling it again feeds an
        // already scaled value back in; initView calls it once.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mIvStar1.getLayoutParams();
        int starWidth = ViewUtil.correctPx(getContext(), lp.width, true);
        lp.width = starWidth;
        lp.height = lp.width;
        
        lp = (ViewGroup.MarginLayoutParams) mIvStar2.getLayoutParams();
        lp.width = starWidth;
        lp.height = lp.width;
        
        lp = (ViewGroup.MarginLayoutParams) mIvStar3.getLayoutParams();
        lp.width = starWidth;
        lp.height = lp.width;
        
        lp = (ViewGroup.MarginLayoutParams) mIvStar4.getLayoutParams();
        lp.width = starWidth;
        lp.height = lp.width;
        
        lp = (ViewGroup.MarginLayoutParams) mIvStar5.getLayoutParams();
        lp.width = starWidth;
        lp.height = lp.width;
    }
    
    public void adjustAppIconSize(){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mIvAppIcon.getLayoutParams();
        lp.width = ViewUtil.correctPx(mContext, lp.width, true);
        lp.height = lp.width;
        // A negative top margin of half the icon's size lifts the icon so it straddles the panel's
        // top edge. The same amount is added as top padding on the panel. For an 80 px icon, this
        // gives a margin of -40 and padding of 40.
        lp.topMargin = -1 * lp.width / 2;
        
        mRlytContent.setPadding(0, lp.width / 2 , 0, 0);
        
        // Only the left padding is scaled, and the result is applied to all four sides.
        int padding = ViewUtil.correctPx(mContext, mIvAppIcon.getPaddingLeft(), true);
        mIvAppIcon.setPadding(padding, padding, padding, padding);
    }
    
    public void adjustGooglePaySize(){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mIvGooglePay.getLayoutParams();
        // Only the height is scaled, and the width stays as in the layout. The vertical padding is
        // scaled from the top padding, and the horizontal padding is set to zero.
        lp.height = ViewUtil.correctPx(mContext, lp.height, true);
        
        int padding = ViewUtil.correctPx(mContext, mIvGooglePay.getPaddingTop(), true);
        mIvGooglePay.setPadding(0, padding, 0, padding);
    }
}
