/*
 * Banner view that fetches ads, caches them and rotates them on a timer with slide animations.
 * showAd queues a request that requestAd_dealBackMsg runs on the background thread; it fills the
 * cache and posts a result code to mUiHandler, whose handleUiMessage tells the listener and starts
 * a Timer. Each tick posts a message, and the UI thread asks the SDKHelper to show the next cached
 * ad, which comes back through setEntity and the image or gif setters. The host should call
 * setHelper and setAdListener before showAd, and forward onPause, onResume and onDestory.
 */
package com.mobvista.sdk.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.sdk.Manager.AdCache;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.IImageScale;
import com.mobvista.sdk.Manager.SDKControl;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.common.DownloadHelper;
import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.framework.download.CoreDownloadHelp;
import com.mobvista.sdk.framework.download.DownloadOperator;
import com.mobvista.sdk.utils.SDKEntityParserUtil;
import com.mobvista.sdk.utils.SDKUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class BannerAdImageLayout extends BaseShowAdLayout{

	/**
	 * Message codes: 1 runs on the background thread through handleBackgroundMessage, and the rest
	 * run on the UI thread through handleUiMessage.
	 */
	private static final int MSG_BACK_REQUEST_AD_BANNER = 1;
	private static final int MSG_UI_GET_ADS_SUCCESS = 2;
	private static final int MSG_UI_GET_ADS_NO_ADS = 3;
	private static final int MSG_UI_GET_ADS_FAILED = 4;
	protected static final int MSG_UI_CHANGE_BANNER_VIEW = 5;
	private static final int MSG_UI_GET_ADS_TIME_OUT = 16;

	protected static final int PROGRESSBAR_BASE_HEIGHT = 15;

	protected static final int PROGRESSBAR_BASE_WIDTH = 210;

	/**
	 * Layout attribute that sets the rotation period in seconds.
	 */
	protected static final String ATTR_REFTIME =  "refreshtime";

	protected static final int PROGRESSBAR_MARGINE_TOP = 30;
	private static final AdType adType = AdType.banner;
	/**
	 * Filled from the background thread by setBannerCache and read on the UI thread. It is null
	 * after onDestory, and every reader checks for that.
	 */
	private AdCache<ApkAdEntity> mBannerAdCache = new AdCache<ApkAdEntity>();
	private Timer mBannerTimer;
	private TimerTask mTimerTask;
	private boolean isSchemBannerTimer = false;
	/**
	 * Source tag passed to the entity parser and to every SDKHelper.showAdView call.
	 */
	private String mFrom = SDKUtils.FROM_BANNER;
	private boolean mHasSetBackground = false;
	/**
	 * Becomes true after the first content slides in, and nothing in this class sets it back. From
	 * then on the setters defer their content to the out-animation.
	 */
	boolean mHasShowInAnimation = false;
	private ApkAdEntity temEntity;
	private AdCallbackListener mAdListener;
	private SDKHelper mHelper;

	/**
	 * A view built in code has no attributes, so the refresh time keeps its base-class value.
	 */
	public BannerAdImageLayout(Context context) {
		super(context);
		setupViews();
	}

	public BannerAdImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before setupViews, so an out-of-range refreshtime throws before any
		// click listener is set.
		initBaseAdImageLayoutAttr(attrs);
		setupViews();

	}

	public BannerAdImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBaseAdImageLayoutAttr(attrs);
		setupViews();

	}

	@Override
	protected void finalize() throws Throwable {
		// Stops the refresh Timer when the object is finalized.
		cancelSchemBannerTimer();
		super.finalize();
	}

	protected void setupViews() {
		mShowPrepareDownload = false;
		SDKControl.getInstance(getContext()).init();
		// The whole banner is the click target. Both the listener and the helper are looked up at
		// click time, so they can be set after construction.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The listener hears about the click before the helper handles it.
				if (mAdListener != null) {
					mAdListener.onAdClick();
				}

				if(mHelper != null){
					mHelper.onClick(v);
				}

			}
		});
	}

	@Override
	protected void showDownloadingProgress() {
		// In this banner the download progress bar and its background are hidden whenever they are
		// visible.
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
			mLoading_bg.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setEntity(ApkAdEntity apkAd) {
		// After the first in-animation has run, the base entity is no longer replaced here. The
		// new ad waits in temEntity and becomes mEntity only when the out-animation ends, so
		// mEntity keeps matching the ad on screen until the swap.
		if (!mHasShowInAnimation) {
			super.setEntity(apkAd);
		}	
		// Until the first slide-in, mEntity and temEntity both hold this ad, so the first content
		// needs no swap.
		temEntity = apkAd;
		// The background is applied only once. The resource must decode to a BitmapDrawable; any
		// other type fails the cast.
		if(!mHasSetBackground){
			Drawable d = ImageUtil.getDrawableFromPkg(this, getContext(), "/mvsdk/res/drawable/mobvista_banner_bg.jpg");
			// Repeat tiling fills the banner with copies of the image instead of stretching it.
			BitmapDrawable bitmap = (BitmapDrawable) d;
			 bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			 bitmap.setDither(true);
			 // setBackground exists from API 16; older versions need setBackgroundDrawable.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			    setBackground(bitmap);
			 }else{
				 setBackgroundDrawable(bitmap);
			 }	
			mHasSetBackground = true;
		}
	
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Runs on the background thread; only the ad request is handled here.
		switch (msg.what) {
		case MSG_BACK_REQUEST_AD_BANNER:
			requestAd_dealBackMsg();
			break;

		default:
			break;
		}

	}

	/**
	 * Runs on the background thread. Status 200 means success, 300 no ads, 500 failure with the
	 * server message, and 400 or no usable response (including no network) a timeout. Any other
	 * status sends no message at all, and exceptions are reported as failures.
	 */
	public void requestAd_dealBackMsg() {
		if (null != adType) {
			// The view's context is used for the network check, the request params and the
			// parsing.
			Context c = getContext();
			Message resultMsg = new Message();
			AdHttpTask.AdHttpResponse response = null;
			try {
				if(NetWorkUtil.isNetworkAvailable(c)){
					AdHttpTask task = new AdHttpTask();
					// The request names the placement both as the enum and as its name string,
					// "banner".
					AbsAdRequestParams params = AbsAdRequestParams.getRequestParams(c, adType, adType.toString());

					response = task.request(params);
				}
				if (response != null && response.isResponse()) {
					AdResponse rsp = response.getAdResponse();
					if (rsp.getStatus() == 200) {
						rsp.setAdtype(adType.toString());
						resultMsg.what = MSG_UI_GET_ADS_SUCCESS;
						// The data must be a JSONArray. Any other type throws ClassCastException,
						// which the catch below turns into a failure message.
						ArrayList<ApkAdEntity> adList = SDKEntityParserUtil.instanceBannerAdEntityFromJsonObj((JSONArray) rsp.getData(), mFrom,c);

						// The cache is filled before the success message is sent, so the UI
						// handler sees the new list.
						setBannerCache(adList);
						sendUiMessage(resultMsg);

					} else if (rsp.getStatus() == 300) {
						resultMsg.what = MSG_UI_GET_ADS_NO_ADS;
						sendUiMessage(resultMsg);
					} else if (rsp.getStatus() == 500) {
						resultMsg.what = MSG_UI_GET_ADS_FAILED;
						resultMsg.obj = rsp.getMsg();
						sendUiMessage(resultMsg);
					} else if(rsp.getStatus() == 400){
						resultMsg.what = MSG_UI_GET_ADS_TIME_OUT;
						sendUiMessage(resultMsg);
					}


				} else {
					resultMsg.what = MSG_UI_GET_ADS_TIME_OUT;
					sendUiMessage(resultMsg);
				}
			} catch (Exception e) {
				resultMsg.what = MSG_UI_GET_ADS_FAILED;
				resultMsg.obj = e.getLocalizedMessage();
				// Sent straight through mUiHandler, which is also what sendUiMessage does.
				mUiHandler.sendMessage(resultMsg);
			}
		}
	}

	public void schemBannerTimer() {
		// Guard against starting a second Timer. cancelSchemBannerTimer clears the flag, so
		// onResume can start a fresh one after onPause.
		if (!isSchemBannerTimer) {
			// A cancelled Timer cannot be reused, so every start builds a new one.
			mBannerTimer = new Timer();
			isSchemBannerTimer = true;
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					Message changeBannerViewMsg = new Message();
					changeBannerViewMsg.what = MSG_UI_CHANGE_BANNER_VIEW;
					sendUiMessage(changeBannerViewMsg);
				}

			};
			// Fires at once (delay 0), then every mRefreshTime seconds; for example, 20 gives a
			// 20000 ms period. Each tick runs on the Timer's own thread, so it only posts a
			// message and leaves view work to the UI handler.
			mBannerTimer.schedule(mTimerTask, 0, mRefreshTime * 1000);
		}

	}

	public void cancelSchemBannerTimer() {
		if (mBannerTimer != null) {
			// Timer.cancel lets a tick that is already running finish but runs no more.
			mBannerTimer.cancel();
			mBannerTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		isSchemBannerTimer = false;
	}

	private void setBannerCache(ArrayList<ApkAdEntity> adList) {
		// Replaces the cache as a whole rather than merging, so a new response discards ads not
		// yet shown.
		mBannerAdCache.clear();
		mBannerAdCache.addAll(adList);
	}

	public AdCache<ApkAdEntity> getBannerAdCache() {
		return mBannerAdCache;
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Any exception while handling a message is printed and swallowed so it never reaches the
		// Handler's looper.
		try {
		switch (msg.what) {
		case MSG_UI_GET_ADS_FAILED:
			MsgEntity mg = new MsgEntity();
			// The status is always 500 here, also when the failure came from an exception rather
			// than the server.
			mg.setStatus(500);
			mg.setMsg(msg.obj == null ? "unkonw error" : msg.obj.toString());

			if (mAdListener != null) {
			mAdListener .onAdError(mg);
			}
			getAdFailed();
			break;
		case MSG_UI_GET_ADS_NO_ADS:
			if (mAdListener != null) {
				mAdListener.onNoAd();
			}
			getAdFailed();
			break;
		case MSG_UI_GET_ADS_SUCCESS: {
			// A successful response with an empty list is reported as no ad and does not start the
			// timer.
			if (mBannerAdCache != null && mBannerAdCache.size() != 0) {
				// The first tick fires at once, so the first ad is shown right after the response.
				schemBannerTimer();
			} else {
				if (mAdListener != null) {
					mAdListener.onNoAd();
				}
			}

		}
			break;
		case MSG_UI_CHANGE_BANNER_VIEW:
			// Ticks already queued when the timer was cancelled are dropped here because the flag
			// is false, and after onDestory the cache is null.
			if ((mBannerAdCache != null && isSchemBannerTimer)) {
				// Chooses the showAdView overload. The five-argument form, with this passed twice,
				// is used only while the cache still has unshown ads and a helper is set. Without
				// a helper nothing is shown.
				if (mBannerAdCache.hasShowAll() || mHelper == null) {
					if (mHelper != null) {
						mHelper.showAdView(mFrom, mBannerAdCache.getNextAd(),this,mAdListener);
					} 

				} else {
					mHelper.showAdView(mFrom, mBannerAdCache.getNextAd(), this,this, mAdListener);
				}
			}
			break;
		
		case MSG_UI_GET_ADS_TIME_OUT:
            MsgEntity mgt = new MsgEntity();
            mgt.setStatus(400);
            // The timeout messages sent by requestAd_dealBackMsg carry no obj, so the text is
            // "time out".
            mgt.setMsg(msg.obj == null ? "time out" : msg.obj.toString());

            if (mAdListener != null) {
            	mAdListener .onAdError(mgt);
            }
            getAdFailed();
            break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getAdFailed(){
	}
	
	/** Re-applies the progress bar's current layout params. */
	@Override
	protected void setProgressBarLocation() {
		// The same params object is set back; setting layout params again makes the view ask for a
		// new layout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		IImageScale iScale;
		if (mImageView != null) {
			iScale = mImageView;
		} else {
			iScale = mGifView;
		}
		if (iScale.getScale() <= 0) {
			SDKUtils.getDensityScale();
		}

		mProgressBar.setLayoutParams(params);
	}
	
	@Override
	public void setImageViewBitmap(Bitmap bitmap) {
		if (!mHasShowInAnimation) {
			// After the first show the base setter is skipped. startOutAnimation applies the
			// bitmap in its end callback, so the old image stays visible while it slides out.
			super.setImageViewBitmap(bitmap);
		}
		// 0 marks bitmap content and 1 marks gif content.
		imageType = 0;
		// Every child view gets the same transition.
		for(int i=0;i<this.getChildCount();i++){
			// Each child gets its own animation call, but the content swap in the end callback
			// works on mImageView or mGifView directly.
			startAdViewAnimation(this.getChildAt(i) ,bitmap);
		}
	}
	
	@Override
	public void setGif(int resId) {
		if (!mHasShowInAnimation) {
			// Same deferral as setImageViewBitmap, for a gif resource shown in mGifView.
			super.setGif(resId);
		}
		imageType = 1;
		for(int i=0;i<this.getChildCount();i++){
			startAdViewAnimation(this.getChildAt(i) ,resId);
		}
		
	}
	
	@Override
	public void setGif(String filePath) {
		if (!mHasShowInAnimation) {
			// Same deferral, for a gif read from a file path.
			super.setGif(filePath);
		}
		imageType = 1;
		for(int i=0;i<this.getChildCount();i++){
			startAdViewAnimation(this.getChildAt(i) ,filePath);
		}
		
	}

	


	protected void startOutAnimation(final View v, final Bitmap bitmap) {

		// Before layout the height is 0, so 50 is scaled by density instead; for example, a
		// density of 2.0 gives 100 px.
		int viewHeight = v.getHeight();
		if (viewHeight == 0) {
			viewHeight = (int) (50 * SDKUtils.getDensityScale());
		}
		// Moves the view up by its own height, from y 0 to -viewHeight, with x staying at 0.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -viewHeight);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Bitmap content shows the image view and hides the gif view. It also refreshes
				// the ready state for the new entity.
				mImageView.setImageBitmap(bitmap);
				mEntity = temEntity;
				mImageView.setVisibility(View.VISIBLE);
				mGifView.setVisibility(View.GONE);
				checkState();
				startInAnimation(v);
			}
		});
		// The swap is tied to the translation ending at 1000 ms. The 2000 ms fade is still running
		// then, and startInAnimation replaces it.
		translateAnimation.setDuration(1000);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setDuration(2000);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(translateAnimation);
		animation.addAnimation(alphaAnimation);
		animation.setInterpolator(new AccelerateInterpolator());
		// Keeps the view in its slid-out, half-faded state until startInAnimation replaces this
		// animation.
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	
	/**
	 * 检查ready状态
	 */
	protected void checkState(){
		// Posted to the UI handler, so the check runs after the current animation callback
		// returns.
		mUiHandler.post(new Runnable() {
			
			// mEntity is read when this runnable runs, after the end callback has already set it
			// to the new ad.
			@Override
			public void run() {
				// Ready if the package is already installed, or if a finished download record
				// exists and its file is still on disk.
				boolean isInstall = CoreDownloadHelp.checkAppExistSimple(getContext(), mEntity.getPackageName());
				
				boolean isDownloadFinish = false;
				DownloadOperator mDownloadOperator = new DownloadOperator(getContext());
				// The download record is looked up by the key DownloadHelper derives from the
				// entity.
				DownloadFile file = mDownloadOperator.query(DownloadHelper.getDownloadKey(mEntity));
				// state 5: download finished
				if (file != null && file.getState() == 5) {	
					isDownloadFinish = FileUtil.isFileExist(file.getFilePath());
				}
				isShowReadyView(isInstall || isDownloadFinish);
			}
		});
		
	}
	/**
	 * Gif resource version of the bitmap out-animation, with the same motion and timing. Its end
	 * callback shows mGifView with the resource and hides mImageView.
	 */
	protected void startOutAnimation(final View v, final int resId) {

		int viewHeight = v.getHeight();
		if (viewHeight == 0) {
			viewHeight = (int) (50 * SDKUtils.getDensityScale());
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -viewHeight);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mGifView.setGifId(resId);
				mEntity = temEntity;
				mImageView.setVisibility(View.GONE);
				mGifView.setVisibility(View.VISIBLE);
				startInAnimation(v);
			}
		});
		translateAnimation.setDuration(1000);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setDuration(2000);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(translateAnimation);
		animation.addAnimation(alphaAnimation);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	/**
	 * File path version, otherwise the same as the gif resource one.
	 */
	private void startOutAnimation(final View v, final String filePath) {

		int viewHeight = v.getHeight();
		if (viewHeight == 0) {
			viewHeight = (int) (50 * SDKUtils.getDensityScale());
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -viewHeight);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mGifView.setGifPath(filePath);
				mEntity = temEntity;
				mImageView.setVisibility(View.GONE);
				mGifView.setVisibility(View.VISIBLE);
				startInAnimation(v);
			}
		});
		translateAnimation.setDuration(1000);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setDuration(2000);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(translateAnimation);
		animation.addAnimation(alphaAnimation);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	protected void startInAnimation(final View v) {

		int viewHeight = v.getHeight();
		if (viewHeight == 0) {
			viewHeight = (int) (50 * SDKUtils.getDensityScale());
		}

		// Drops in from one view height above to the resting position, so no fill-after is needed.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -viewHeight, Animation.ABSOLUTE, 0);
		// The slide back takes 500 ms and the fade from 0.6 to full opacity takes 1000 ms, half
		// the out-animation's times.
		translateAnimation.setDuration(500);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.6F, 1.0F);
		alphaAnimation.setDuration(1000);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(translateAnimation);
		animation.addAnimation(alphaAnimation);
		animation.setInterpolator(new OvershootInterpolator());
		v.startAnimation(animation);
	}


	/**
	 * The first content only slides in. Every later content first slides the old view out, swaps
	 * content in the out-animation's end callback, then slides in.
	 */
	private void startAdViewAnimation(final View v, final Bitmap bitmap) {
		if (!mHasShowInAnimation) {
			startInAnimation(v);
			// Set once here, so later content from any of the three setters takes the
			// out-animation path.
			mHasShowInAnimation = true;
		} else {
			startOutAnimation(v, bitmap);
		}
	}
	
	/**
	 * Gif resource counterpart of the bitmap version.
	 */
	private void startAdViewAnimation(final View v, final int resId) {
		if (!mHasShowInAnimation) {
			startInAnimation(v);
			mHasShowInAnimation = true;
		} else {
			startOutAnimation(v, resId);
		}
	}
	
	private void startAdViewAnimation(final View v, final String filePath) {
		if (!mHasShowInAnimation) {
			startInAnimation(v);
			mHasShowInAnimation = true;
		} else {
			startOutAnimation(v, filePath);
		}
	}

	public AdCallbackListener getmAdListener() {
		return mAdListener;
	}

	public void setAdListener(AdCallbackListener mAdListener) {
		// May stay null; every use checks for null first.
		this.mAdListener = mAdListener;
	}
	
	@Override
	protected void sendUiMessage(Message msg) {
		// All UI messages go through this class's mUiHandler.
		mUiHandler.sendMessage(msg);
	}

	@Override
	protected void sendUiMessageDelayed(Message msg, long delayMillis) {
		mUiHandler.sendMessageDelayed(msg, delayMillis);
	}

	@Override
	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	@Override
	protected void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}
	
	/**
	 * The Handler is created while the view is constructed and binds to that thread's Looper. The
	 * view must therefore be built on the UI thread for handleUiMessage to run there.
	 */
	protected Handler mUiHandler = new UiHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler holds the layout only weakly, so a queued message neither keeps it alive
			// nor runs after it is collected.
			if (getLayoutReference() != null && getLayoutReference().get() != null) {
				getLayoutReference().get().handleUiMessage(msg);
			}
		}

	};
	
	private void initBaseAdImageLayoutAttr(AttributeSet attrs) {
		if (attrs != null) {
			int count = attrs.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String name = attrs.getAttributeName(i);
				if (ATTR_REFTIME.equals(name)) {
					// Falls back to 20 if the attribute is not an int. A value outside the allowed
					// range throws during inflation.
					mRefreshTime = attrs.getAttributeIntValue(i, 20);
					// Example: refreshtime="25" passes, while "10" throws
					// IllegalArgumentException.
					validRefreshTime(mRefreshTime);
				}
			}
		}
	}

	/**
	 * Static, so it carries no implicit reference to an outer instance.
	 */
	private static class UiHandler extends Handler {
		private final WeakReference<BannerAdImageLayout> mLayoutReference;

		public UiHandler(BannerAdImageLayout layout) {
			mLayoutReference = new WeakReference<BannerAdImageLayout>(layout);
		}

		public WeakReference<BannerAdImageLayout> getLayoutReference() {
			return mLayoutReference;
		}
	}

	public void validRefreshTime (long time){
		// Accepted range is 15 to 30 seconds inclusive.
		if(time < 15 || time > 30){
	        // Example: 15 and 30 pass, while 14 and 31 throw.
	        throw new IllegalArgumentException("Refresh time should be between 15 to 30 seconds ");
		}
	}
	
	public void setRefreshTime(long time){
		// A running Timer keeps its old period. The new value is used by the next
		// schemBannerTimer, such as after onPause and onResume.
		mRefreshTime = time;
		validRefreshTime(mRefreshTime);
	}
	
	/**
	 * Only queues the request. The outcome arrives later through UI messages and the listener.
	 */
	public void showAd(){
		Message msg = new Message();
		msg.what = MSG_BACK_REQUEST_AD_BANNER;
		// Handled off the UI thread by handleBackgroundMessage.
		sendBackgroundMessage(msg);
	}
	
	public void setHelper(SDKHelper sdkHelper){
		mHelper = sdkHelper;
	}
	
	/**
	 * After this call the cache is null, and onResume and the UI handler check for null, so the
	 * timer is not restarted.
	 */
	public void onDestory(){
		cancelSchemBannerTimer();
		mHelper = null;
		mBannerAdCache = null;
		mBannerTimer = null;
	}
	
	public void onPause(){
		// The cache is kept, so onResume can restart rotation, and the first tick after resuming
		// shows the next ad at once.
		cancelSchemBannerTimer();
	}
	
	/**
	 * Restarts rotation only when ads are already cached; otherwise showAd must be called.
	 */
	public void onResume(){
		if (mBannerAdCache != null && mBannerAdCache.size() != 0) {
			schemBannerTimer();
		}
	}
}
