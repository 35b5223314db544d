/*
 * Shows a draggable floating ad icon in a system-level window and opens the float-icon ad when the
 * icon is tapped. The constructor builds the icon view, adds it hidden to the WindowManager, and
 * asks the helper to preload ad data; the onReceiveAd callback is what makes the icon visible. The
 * icon image comes from a caller-supplied resource or, through a background message, from a URL
 * obtained by an HTTP request and cached on storage, with a UI message falling back to a bundled
 * drawable. Touches move the window during a drag and snap it to an edge on release. A
 * FLOAT_AD_CLOSE broadcast clears the pop-up flag and starts a new preload, and onPause, onResume,
 * onConfigurationChanged and onDestory are public hooks that hide, reshow, re-measure and tear
 * down the window.
 */
package com.mobvista.sdk.ad.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.entity.ServerCommEntity;
import com.mobvista.sdk.ad.http.AnimationHttpTask;
import com.mobvista.sdk.base.BaseWorkerClass;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.AsyncImageLoader;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.PreloadPref;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.sdk.utils.UrlAdns;

public class FloatAdView extends BaseWorkerClass {

	private static final int BUTTON_DEFAULT = 0;
    
    private static final int MSG_BACK_GET_ICON = 2;

    private static final int MSG_UI_SET_DEFAULT_ICON = 3;

    /**
     * Extra key read from the close broadcast; only a value equal to the receiving context's
     * package name triggers a reload.
     */
    public static final String PACKAGENAME = "packageName";
    
    /**
     * Icon name passed to the helper in place of a file name when a caller-supplied resource icon
     * is in use.
     */
    protected static final String PUBLISER = "publiser";
    
    public static String COMPANY = "mobvista ";
    
    /**
     * Action the constructor's receiver listens for. It is computed from COMPANY once, when the
     * class is initialized, so later changes to the non-final COMPANY do not change it.
     */
    public static final String FLOAT_AD_CLOSE = COMPANY + "float ad close";

    private WindowManager wm = null;
    
    private WindowManager.LayoutParams wmParams = null;

    private Context mContext;

    /**
     * Last raw touch position; y already has 25 subtracted in onTouch.
     */
    private int x, y;

    /**
     * Before the first touch these hold the initial window position. From ACTION_DOWN on they hold
     * the touch offset inside the icon, which is subtracted from the raw position to place the
     * window's top-left corner.
     */
    private int mTouchStartX, mTouchStartY;

    /**
     * Raw start (1) and end (2) points of a gesture, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private int mX1, mX2, mY1, mY2;

    /**
     * True while the ad opened from the icon is showing; it stops onResume from reshowing the icon
     * until the close broadcast resets it.
     */
    boolean isShowingPop = false;


    private AdCallbackListener mAdListener;

    private FloatIconView mBtn;

    private SDKHelper mHelper;

    private AsyncImageLoader mAsyImageLoader;

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Server response holding the float wall icon URL. It is filled once by the background icon
     * request and read by getIconName, and it is null until then.
     */
    private ServerCommEntity mIconUrlEntity;
    
    
    private AdcloseBroadcastReceiver mReceiver;
    
    /**
     * Set when a caller-provided resource was applied to the icon; getIconName then returns
     * PUBLISER.
     */
    private boolean mUseSDKIcon = false;
    
    public FloatAdView(Activity activity,AdCallbackListener listener) {
        this(activity, BUTTON_DEFAULT, listener);
    }
    
    public FloatAdView(Context context) {
        this(context, BUTTON_DEFAULT, null);
    }

    /**
     * A btnResId of 0 or less means there is no caller icon, so the icon is fetched in the
     * background. The receiver registered here stays registered until onDestory.
     */
    public FloatAdView(Context context, int btnResId,
            AdCallbackListener listener) {
        super(context);
        this.mContext = context;
        SDKUtils.init(mContext);
        mAdListener = listener;
        mAsyImageLoader = new AsyncImageLoader();
        mAsyImageLoader.setIsImageScale(true);
        this.mHelper = new SDKHelper(context);
        // mIconUrlEntity is still null and mUseSDKIcon is false here, so getIconName dereferences
        // null inside its try and returns null.
        mHelper.loadFloatIconDatas(getIconName());
        // The screen size captured here sets the initial position and drives edge snapping. It is
        // refreshed only by onConfigurationChanged.
        mScreenWidth = SDKUtils.getDisplayScreenResolution(context).x;
        mScreenHeight = SDKUtils.getDisplayScreenResolution(context).y;
        initFloatButton(btnResId);
        
        mReceiver = new AdcloseBroadcastReceiver();
        IntentFilter filter = new IntentFilter(FLOAT_AD_CLOSE);
        context.registerReceiver(mReceiver, filter);
    }
    
    private void initFloatButton(int btnResId) {
        mBtn = new FloatIconView(mContext);
        mBtn.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        wm = (WindowManager) mContext.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // TYPE_PHONE makes this a system-level overlay rather than an activity window, and
        // FLAG_NOT_FOCUSABLE leaves key input to the windows below it.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are offsets of the window's top-left corner from the
        // screen's top-left, which is what the drag and snap arithmetic assumes.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP; 
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // start at the right edge, vertically centered
        wmParams.x =  mScreenWidth;
        // Example: on a 1920-pixel-high screen, y = (1920 - 20) / 2 = 950.
        wmParams.y = (mScreenHeight -20)/2;

        // These seed values are replaced by the touch offset on the first ACTION_DOWN.
        mTouchStartY = wmParams.y;
        mTouchStartX = wmParams.x;
        
        // If setting the resource throws, this falls back to the same background fetch used when
        // no resource is given.
        if(btnResId > 0){
            try {
        	mBtn.setImageResource(btnResId);
        	mUseSDKIcon = true;
            } catch (Exception e) {
                e.printStackTrace();
                sendEmptyBackgroundMessage(MSG_BACK_GET_ICON);
            }
        }else{
            sendEmptyBackgroundMessage(MSG_BACK_GET_ICON);
        }
  
        mBtn.setOnTouchListener(new DragOnTouchListener());
        // A tap hides the icon and marks the ad as showing so onResume leaves the icon hidden. It
        // also clears the red dot for the next 24 hours and asks the helper to show the ad under
        // the current icon name.
        mBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtn.setVisibility(View.GONE);
                isShowingPop = true;
                mBtn.removeRedot();
                String icon_name = getIconName();
                mHelper.showFloatIconAd(mAdListener, true,
                        SDKUtils.FROM_FLOATING_ICON, icon_name,
                        mContext);
            }
        });
       
        
        // The icon is added hidden; preloadData's onReceiveAd callback makes it visible once ad
        // data arrives.
        wm.addView(mBtn, wmParams);
        mBtn.setVisibility(View.GONE);
        preloadData();
    }

    /**
     * Only onReceiveAd does anything and every other callback is empty, so a failed load leaves
     * the icon hidden. The close receiver calls this again.
     */
    private void preloadData() {
    	mHelper.loadFloatIconDatas(getIconName(), new AdCallbackListener() {
            
            @Override
            public void onReceiveAd() {
                mBtn.setVisibility(View.VISIBLE);
                if(DebugParam.TEST){
                    Toast.makeText(mContext, "FloatIcon------->onReceiveAd", Toast.LENGTH_SHORT).show();
                } 
            }
            
            @Override
            public void onFailedToReceiveAd() {
    
            }
            
            @Override
            public void onAdShow() {
    
            }
            
            @Override
            public void onAdError(MsgEntity errorMsg) {
    
            }
            
            @Override
            public void onAdClose() {
    
            }
            
            @Override
            public void onNoAd() {
    
            }
            
            @Override
            public void onAdClick() {
    
            }
        });
    }
    
    /**
     * Returns the last path segment of the float wall URL, e.g. ".../icons/float.png" gives
     * "float.png". Any exception, including one from a null mIconUrlEntity, yields null.
     */
    private String getIconName(){
    	// file name of the float wall icon url, or PUBLISER for a publisher-supplied icon
    	String icon_name = null;
    	try {
    		if(!mUseSDKIcon){
                icon_name = mIconUrlEntity.getFloatWallUrl();
		    	if(icon_name != null){
		    		icon_name = icon_name.substring(icon_name.lastIndexOf("/") + 1);
		    	}
    		}else{
    			icon_name = PUBLISER;
    		}
		} catch (Exception e) {
			icon_name = null;
		}
    	return icon_name;
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        // Falls back to the bundled state-list drawable; if it cannot be built, the icon keeps
        // whatever image it already has.
        case MSG_UI_SET_DEFAULT_ICON:
            StateListDrawable sd = ImageUtil.createStateListDrawable(
                    this,
                    mContext,
                    null,"/mvsdk/res/drawable/mobvista_btn_assistive.xml");
            if(sd != null){
                mBtn.setImageDrawable(sd);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
        case MSG_BACK_GET_ICON:

            // The request runs once per instance; later MSG_BACK_GET_ICON messages skip straight
            // to saving the preload state.
            if (mIconUrlEntity == null) {
                AnimationHttpTask.AnimationHttpResponse response = new AnimationHttpTask().request(
                        mContext,AdType.defaultType);
                mIconUrlEntity = response.getAdResponse();
                // When the request yields no entity, a placeholder entity is built with the URL
                // from UrlAdns, so getIconName can still produce a name.
                if (mIconUrlEntity == null) {
                    mIconUrlEntity = new ServerCommEntity();
                    mIconUrlEntity.setFloatWallUrl(UrlAdns.getFloatWallUrl());
                }
                String iconUrl = mIconUrlEntity.getFloatWallUrl();

                if (iconUrl != null) {
                    // The cache path is the image cache folder plus the file name taken from the
                    // URL, and the URL also serves as the loader's key.
                    final String savePath = SDCardUtil.IMAGE_CACHE_FOLDER
                            + SDKUtils.getFileNameFromUrl(iconUrl);
                    mAsyImageLoader.loadImage(mContext, iconUrl, iconUrl,
                            savePath, new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoadedFailed(String errorMsg,
                                        String key) {
                                    sendEmptyUiMessage(MSG_UI_SET_DEFAULT_ICON);
                                }

                                @Override
                                public void imageLoaded(Bitmap bitmap, String key) {
                                	// The bitmap handed to the callback is not used. The image is
                                	// decoded again from savePath, and a failed decode falls back
                                	// to the default icon.
                                	Bitmap bm = BitmapUtil.decodeFileLikeResource(savePath, mContext.getResources());
                                	if(bm != null){
                                		mBtn.setImageBitmap(bm);
                                	}else{
                                		sendEmptyUiMessage(MSG_UI_SET_DEFAULT_ICON);
                                	}

                                }
                            });
                }
            }
            // Recorded whether or not the icon was fetched, tagged with the SDK version name.
            PreloadPref pp = new PreloadPref(mContext);
            pp.putFloatIconState(PreloadPref.StateAdType.sure+Constant.SDK_VERSION_NAME);
            break;
        default:
            break;

        }
    }

    /**
     * Returns true only on ACTION_UP after a move of 15 pixels or more, so that event is consumed
     * and the click listener does not fire on a drag; every other event returns false.
     */
    class DragOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            // current raw position, adjusted for the status bar
            x = (int) event.getRawX();
            // 25 pixels are subtracted from the raw Y as the status bar height.
            y = (int) (event.getRawY() - 25);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touch offset inside the view
                mTouchStartX = (int) event.getX();
                mTouchStartY = (int) event.getY();

                // raw position where the touch started
                mX1 = (int) event.getRawX();
                mY1 = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                setBestPosition();
                mX2 = (int) event.getRawX();
                mY2 = (int) event.getRawY();
                // a short move counts as a click, a longer one consumes the event
                double roll = Math.sqrt(Math.abs(mX1 - mX2) * Math.abs(mX1 - mX2)
                        + Math.abs(mY1 - mY2) * Math.abs(mY1 - mY2));
                if (roll < 15) {
                    ret = false;
                }else{
                    ret = true;
                }
                break;
            }
            return ret;
        }
    }

    /**
     * Keeps the touched point under the finger by setting the window corner to the raw position
     * minus the offset inside the icon.
     */
    private void updateViewPosition() {
        wmParams.x = x - mTouchStartX;
        wmParams.y = y - mTouchStartY;
        wm.updateViewLayout(mBtn, wmParams);
    }

    /**
     * Within 100 pixels of the top or bottom, the icon snaps to that edge and keeps its x.
     * Otherwise it snaps to the left or right edge, depending on which side of the middle its
     * current left edge is on.
     */
    private void setBestPosition() {
        int bd = 100;
        int bottom = mScreenHeight - bd;
        if (y < bd) {
            wmParams.y = 0;
            wmParams.x = x - mTouchStartX;
            wm.updateViewLayout(mBtn, wmParams);
        } else if (y > bottom) {
            wmParams.y = mScreenHeight;
            wmParams.x = x - mTouchStartX;
            wm.updateViewLayout(mBtn, wmParams);
        } else {
            // Example: on a 1080-wide screen, window x = 300 gives 540 - 300 = 240 > 0, so the
            // icon moves to x = 0. Window x = 700 gives -160, so it moves to x = 1080.
            int leftPoisition = mScreenWidth / 2 - wmParams.x;
            if (leftPoisition > 0) {
                wmParams.x = 0;
                wmParams.y = y - mTouchStartY;
            } else {
                wmParams.x = mScreenWidth;
                wmParams.y = y - mTouchStartY;

            }
            wm.updateViewLayout(mBtn, wmParams);
        }
    }
    
    public void onPause(){
        mBtn.setVisibility(View.GONE);
    }

    /**
     * Reshows the icon whenever no ad opened from it is showing, even if no ad data has been
     * received yet.
     */
    public void onResume() {
        if (!isShowingPop) {
            mBtn.setVisibility(View.VISIBLE);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(mHelper != null){
            mHelper.onConfigurationChanged(newConfig);
        }
        // Only the stored size changes here; the window does not move until the next release snaps
        // it.
        mScreenWidth = SDKUtils.getDisplayScreenResolution(mContext).x;
        mScreenHeight = SDKUtils.getDisplayScreenResolution(mContext).y;
    }

    /**
     * Call this once. Both removeView and unregisterReceiver throw IllegalArgumentException when
     * repeated on an already removed view or receiver.
     */
    public void onDestory() {
        wm.removeView(mBtn);
        mContext.unregisterReceiver(mReceiver);
    }
    
    
    /**
     * Any broadcast with the FLOAT_AD_CLOSE action clears isShowingPop, but data is reloaded only
     * when the packageName extra matches this app. Exceptions are swallowed.
     */
    class AdcloseBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                isShowingPop = false;
                String pkgName = intent.getStringExtra(PACKAGENAME);
                if(pkgName != null && pkgName.equals(context.getPackageName())){
                    preloadData();
                }
            } catch (Exception e) {
                
            }
        }
        
    }
}
