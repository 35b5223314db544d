/*
 * Ad view that inflates a shared download layout into itself and shows one ad entity as a static
 * image or a GIF. It also shows a "ready" mark when the entity's app is installed or its download
 * has finished. Download progress arrives through a lazily built listener registered with the
 * download service. Progress is filtered by the entity's download key and applied to the views
 * through posts on mUiHandler. An install broadcast receiver is registered during construction and
 * on attach, and unregistered on detach. Subclasses position the progress bar and can handle their
 * own handler messages.
 */
package com.mobvista.sdk.ad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.base.BaseBroadcastReceiver;
import com.mobvista.sdk.common.DownloadHelper;
import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.sdk.framework.download.CoreDownloadHelp;
import com.mobvista.sdk.framework.download.DownloadOperator;
import com.mobvista.sdk.framework.download.DownloadServiceUtil;
import com.mobvista.sdk.utils.SDKUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdWidget extends RelativeLayout implements IDownloadType {

    public static final CharSequence             DOWNLOAD_ERROR_TIPS = "download error, please check your network";
    protected static final String                ATTR_ADTYPE         = "adtype";
    protected static final int                   MIN_HEIGHT          = 16;
    protected static final int                   MAX_HEIGHT          = 40;

    /**
     * The inflater loads this path, and the same path is passed with each view name when children
     * are looked up below, so both uses must change together.
     */
    private final String                         LAYOUT_XML          = "/mvsdk/res/layout/mobvista_download_image_layout.xml";
    protected View                               mMarkInstallIv;
    protected View                               mMarkInstallGif;
    protected GifMovieView                       mGifView;
    protected SpreadImageView                    mImageView;
    protected View                               mLoadingView;
    protected ViewGroup                          mRootView;
    protected ApkAdEntity                        mEntity;
    protected List<ApkAdEntity>                  mAdList;
    protected boolean                            mShowPrepareDownload = true;
    protected IProgressListener                  mListener;
    protected RoundProgressBar                   mProgressBar;
    protected View                               mLoading_bg;
    protected long                               mRefreshTime         = 20;
    /**
     * Holds 0 while a bitmap or drawable is shown and 1 after setGif; isShowReadyView reads it to
     * choose which install mark to show.
     */
    protected int                                imageType            = 0;
    /**
     * Starts true, and that is the value initBaseAdImageLayout applies; setIsSpreadView updates
     * both this field and the view.
     */
    protected boolean                            isSpreadView         = true;

    protected abstract void setProgressBarLocation();

    /**
     * When false, setEntity only stores the entity and skips the installed/downloaded check.
     */
    protected boolean                            mIsShowInstallOrDownloadView = true;
    /**
     * Index into mAdList of the entity being shown; setEntityList resets it to 0.
     */
    protected int                                mShowIndex                   = 0;
    /**
     * Prevents a double registration of mInstallReceiver, since both the constructor path and
     * onAttachedToWindow call registerBroadcast.
     */
    boolean                                      isRegister                   = false;
    private InstallBroadcastReceiver             mInstallReceiver;
    /**
     * Bound to the Looper of the thread that builds the widget. Each message is forwarded to
     * handleUiMessage only while the weak reference still resolves; posted Runnables run directly.
     */
    protected Handler                            mUiHandler           = new UiHandler(this) {
                                                                          @Override
                                                                          public void handleMessage(
                                                                                  Message msg) {
                                                                              super.handleMessage(msg);
                                                                              if (getWidgetReference() != null
                                                                                      && getWidgetReference()
                                                                                              .get() != null) {
                                                                                  getWidgetReference()
                                                                                          .get()
                                                                                          .handleUiMessage(msg);
                                                                              }
                                                                          }
                                                                      };
    /**
     * Extra IDownloadType receivers, notified after this widget's own
     * onLocalDownload/onUnlocalDownload; the list is created on the first addIDownloadType call.
     */
    private ArrayList<IDownloadType>             mDownloadTypeListenerArray;
    /**
     * When false, onProgressChanged drops every progress update, so the progress bar is never
     * shown for downloads.
     */
    private boolean mShowDownloadProcess = true;

    public BaseAdWidget(final Context context) {
        super(context);
        initBaseAdImageLayout();
    }

    public BaseAdWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initBaseAdImageLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseAdWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initBaseAdImageLayout();
    }

    /**
     * Pushes the flag to the image view if it exists and stores it for later; the two branches
     * differ only in the value passed.
     */
    public void setIsSpreadView(boolean spread) {
        if (spread) {
            if (null != mImageView) {
                mImageView.setSpread(true);
            }
        } else {
            if (null != mImageView) {
                mImageView.setSpread(false);
            }
        }
        isSpreadView = spread;
    }

    public SpreadImageView getImageView() {
        return mImageView;
    }

    /**
     * 初始化下载图片布局中的视图组件
     */
    protected void initBaseAdImageLayout() {
        // Runs from every constructor. An OutOfMemoryError is printed and swallowed, which leaves
        // the views assigned after that point null and can skip registering the receiver and the
        // listener.
        SDKUtils.init(getContext());
        this.setBackgroundColor(Color.TRANSPARENT);
        try {
            RemoteLayoutInflater remoteLayoutInflater = new RemoteLayoutInflater(
                    getContext());
            // Inflated with no parent and then added centred at wrap_content size, so the widget's
            // size follows the content of the layout.
            mRootView = (ViewGroup) remoteLayoutInflater.inflate(LAYOUT_XML,
                    null);
            RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            par.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(mRootView, par);
            // 显示大图的视图
            mImageView = (SpreadImageView) mRootView.findViewById(R
                    .getViewID(LAYOUT_XML, "iv"));
            mGifView = (GifMovieView) mRootView.findViewById(R.getViewID(
                    LAYOUT_XML, "gif"));
            // 进度条
            mLoading_bg = mRootView.findViewById(R.getViewID(LAYOUT_XML,
                    "loading_bg"));
            mProgressBar = (RoundProgressBar) mRootView.findViewById(R
                    .getViewID(LAYOUT_XML, "pb_download"));

            mLoadingView = (CustomProgressBar) mRootView.findViewById(R
                    .getViewID(LAYOUT_XML, "pb_preper"));
            // Abstract hook into the subclass, called from the superclass constructor, so fields
            // declared in the subclass still hold their default values when it runs.
            setProgressBarLocation();
            // Looked up from the widget rather than from mRootView; this finds the same views
            // because mRootView is already a child of the widget.
            mMarkInstallIv = findViewById(R.getViewID(LAYOUT_XML,
                    "iv_mark_install"));
            mMarkInstallGif = findViewById(R.getViewID(LAYOUT_XML,
                    "gif_mark_install"));
            float angle = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                            .getDisplayMetrics());
            PaintDrawable dp1 = new PaintDrawable();
            RoundRectShape rr = null;
            rr = new RoundRectShape(new float[] { angle, angle, angle, angle,
                    angle, angle, angle, angle }, null, null);
            dp1.setShape(rr);
            dp1.getPaint().setColor(Color.WHITE);
            dp1.setPadding(0, 0, 0, 0);

            PaintDrawable dp2 = new PaintDrawable();
            rr = new RoundRectShape(new float[] { angle, angle, angle, angle,
                    angle, angle, angle, angle }, null, null);
            dp2.setShape(rr);
            dp2.getPaint().setColor(0xFF64CA09);
            dp2.setPadding(0, 0, 0, 0);

            @SuppressWarnings("deprecation")
            ClipDrawable Clip1 = new ClipDrawable(dp1, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);
            @SuppressWarnings("deprecation")
            ClipDrawable Clip2 = new ClipDrawable(dp2, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                    Clip1, Clip2 });

            layerDrawable.setId(0, android.R.id.secondaryProgress);
            layerDrawable.setId(1, android.R.id.progress);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);

            // Centres the progress bar horizontally in its parent; the cast assumes the layout
            // gives the bar RelativeLayout params.
            RelativeLayout.LayoutParams progressBarParams = (RelativeLayout.LayoutParams) mProgressBar
                    .getLayoutParams();
            progressBarParams
                    .addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            // Registers the install receiver at once, so an install notification can arrive even
            // before the view is attached.
            registerBroadcast();
            if (null != mImageView) {
                mImageView.setSpread(isSpreadView);
            }
            
            //添加监听
            if(DownloadServiceUtil.isInitialized()){
            	DownloadServiceUtil.addListener(getListener());
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when downFile has this entity's download key. On a mismatch, or when either the
     * key or downFile is null, it posts a hide of the preparing spinner and returns false. The
     * displayed percentage is recomputed from downFile by CoreDownloadHelp rather than taken from
     * progress, and a progress value of 1 skips the UI update.
     */
    public boolean updateDownload(final DownloadFile downFile, final int progress) {
        boolean result = true;
        String downloadKey = DownloadHelper.getDownloadKey(mEntity);
        LogUtil.d("download", downloadKey);
        if (downloadKey != null && downFile != null
                && downloadKey.equals(downFile.getKey())) {
            // UI
            if (progress != 1) {
                // Posted so that the view changes run on the handler's thread rather than on the
                // caller's thread.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	showDownloadingProgress();
                        mProgressBar.setProgress(CoreDownloadHelp.getDownloadingProgress(downFile));
                    }
                });
            }
        } else {
            closePrepareDownload();
            result = false;
        }
        return result;
    }

    /**
     * Ignores errors for other download keys. For a match it hides both the preparing spinner and
     * the progress bar, then shows DOWNLOAD_ERROR_TIPS; downFile must not be null.
     */
    public void downloadError(final DownloadFile downFile, final int downloadStatus) {
        String downloadKey = DownloadHelper.getDownloadKey(mEntity);
        if (downloadKey != null && downloadKey.equals(downFile.getKey())) {
            // UI
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    closePrepareDownload();
                    closeDownloadingProgress();
                    Toast.makeText(getContext(), DOWNLOAD_ERROR_TIPS,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
     * Hides the bar and its background together; both are left as they are if the bar is not
     * currently VISIBLE.
     */
    private void closeDownloadingProgress(){
    	if (mProgressBar.getVisibility() == VISIBLE) {
    		mProgressBar.setVisibility(GONE);
    		mLoading_bg.setVisibility(GONE);
        }
    }
    
    /**
     * Acts only when the bar is GONE, so a bar that is INVISIBLE is left unchanged.
     */
    protected void showDownloadingProgress(){
    	if (mProgressBar.getVisibility() == GONE) {
            mProgressBar.setVisibility(VISIBLE);
            mLoading_bg.setVisibility(VISIBLE);
        }
    }

    /**
     * Switches to GIF display and sets imageType to 1, so a later ready mark uses its GIF variant.
     */
    public void setGif(final String gifFilePath) {
        mGifView.setGifPath(gifFilePath);
        mImageView.setVisibility(View.GONE);
        mGifView.setVisibility(View.VISIBLE);
        imageType = 1;
    }

    public void setGif(final int resId) {
        mGifView.setGifId(resId);
        mImageView.setVisibility(View.GONE);
        mGifView.setVisibility(View.VISIBLE);
        imageType = 1;
    }

    /**
     * Does nothing when mImageView is null; otherwise it shows the bitmap stretched with FIT_XY,
     * hides the GIF view and sets imageType back to 0.
     */
    public void setImageViewBitmap(Bitmap bm) {
        if (null != mImageView) {
            mImageView.setImageBitmap(bm);
            mImageView.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            imageType = 0;
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
    
	/**
	 * Delegates to the one-argument form, which forces FIT_XY, and then replaces that with the
	 * given scale type.
	 */
	public void setImageViewBitmap(Bitmap bm, ImageView.ScaleType scaleType) {
		setImageViewBitmap(bm);
		getImageView().setScaleType(scaleType);
	}


    /**
     * Does the same as setImageViewBitmap but without the null check on mImageView.
     */
    public void setImageViewDrawable(Drawable dw) {
        mImageView.setImageDrawable(dw);
        mImageView.setVisibility(View.VISIBLE);
        mGifView.setVisibility(View.GONE);
        imageType = 0;
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    
	public void setImageViewDrawable(Drawable dw, ImageView.ScaleType scaleType) {
		setImageViewDrawable(dw);
		getImageView().setScaleType(scaleType);
	}


    /**
     * Stores the entity at once, but the install check is posted and then shows or hides the ready
     * mark. Example: an app that is not installed, but whose download record has state 5 and whose
     * file exists on disk, gives true and shows the mark.
     */
    public void setEntity(final ApkAdEntity apkAd) {
        this.mEntity = apkAd;
        if(mIsShowInstallOrDownloadView){
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isAppInstall = CoreDownloadHelp.checkAppExistSimple(
                            getContext(), apkAd.getPackageName());
                    boolean isDownLoadFinished = false;
                    DownloadOperator operator = new DownloadOperator(
                            getContext());
                    // Looks up the stored download record by the entity's download key; a missing
                    // record counts as not finished.
                    DownloadFile df = operator.query(DownloadHelper
                            .getDownloadKey(apkAd));
                    if (df != null && df.getState() == 5) {
                        isDownLoadFinished = FileUtil.isFileExist(df
                                .getFilePath());
                    }
                    isShowReadyView(isAppInstall || isDownLoadFinished);
                }
            });
        }
    }

    /**
     * True shows exactly one mark chosen by imageType (0 gives the image mark, any other value the
     * GIF mark); false hides both marks.
     */
    protected void isShowReadyView(boolean show) {
        if (show) {
            if(imageType==0){
                mMarkInstallIv.setVisibility(View.VISIBLE);
                mMarkInstallGif.setVisibility(View.GONE);
            }else{
                mMarkInstallIv.setVisibility(View.GONE);
                mMarkInstallGif.setVisibility(View.VISIBLE);
            }
        } else {
            mMarkInstallIv.setVisibility(View.GONE);
            mMarkInstallGif.setVisibility(View.GONE);
        }
    }

    public ApkAdEntity getEntity() {
        return mEntity;
    }

    /**
     * Builds one listener on the first call and reuses it afterwards, so the object added to
     * DownloadServiceUtil during init is the same one finalize removes.
     */
    public IProgressListener getListener() {
        if (mListener == null) {
            mListener = new IProgressListener() {

                @Override
                public void onProgressChanged(final DownloadFile downFile,
                        int progress) {
                	
                	// This gate is set by setShowDownloadProcess; error callbacks are not gated by
                	// it.
                	if(mShowDownloadProcess){
                		updateDownload(downFile, progress);
                	}

                }

                @Override
                public void onError(final DownloadFile downFile, final int errorCode) {
                    // Posted, and the error handling inside posts again, so the views change two
                    // handler turns later.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closePrepareDownload();
                            downloadError(downFile, errorCode);
                            Toast.makeText(getContext(), "download failed, please check your network", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            };
        }
        return mListener;
    }

    /**
     * This action string must match the one checked in InstallBroadcastReceiver.
     */
    private void registerBroadcast() {
        if (!isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kuyou.market.action.app_install");
            mInstallReceiver = new InstallBroadcastReceiver();
            getContext().registerReceiver(mInstallReceiver, filter);
            isRegister = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach this registers the receiver again; on the first attach the guard makes it
        // a no-op, because construction already registered it.
        registerBroadcast();
    }

    /** Unregistered while off screen; onAttachedToWindow registers it again. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isRegister) {
            getContext().unregisterReceiver(mInstallReceiver);
            isRegister = false;
        }
    }

    /**
     * As an inner class it reads the widget's current mEntity when a broadcast arrives, and a
     * match turns the ready mark on directly, without going through mUiHandler.
     */
    class InstallBroadcastReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            // AppReceiver sends the bare package name in the "packageName" extra; it is compared
            // with the entity's package.
            if ("com.kuyou.market.action.app_install".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                if (mEntity != null && packageName != null
                        && mEntity.getPackageName() != null
                        && packageName.equals(mEntity.getPackageName())) {
                    isShowReadyView(true);
                }
            }
        }
    }

    /**
     * Shows the preparing spinner unless mShowPrepareDownload is false; CustomProgressBar starts
     * spinning when it becomes VISIBLE.
     */
    public void prepareDownload() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShowPrepareDownload) {
                    mLoadingView.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Posted like prepareDownload, so a close issued right after a prepare runs after it in queue
     * order and leaves the spinner hidden.
     */
    public void closePrepareDownload() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView.getVisibility() == VISIBLE) {
                    mLoadingView.setVisibility(GONE);
                }
            }
        });
    }

    public void setImageViewMinWidth(int minWd){
        if(mImageView != null){
            mImageView.setMinWidth(minWd);
        }
    }
    
    /**
     * Min height, max width and max height also enable adjustViewBounds, so the image keeps its
     * aspect within those bounds; min width alone does not enable it.
     */
    public void setImageViewMinHeight(int minHi){
        if(mImageView != null){
            mImageView.setMinHeight(minHi);
            mImageView.setAdjustViewBounds(true);
        }
    }
    public void setImageViewMaxWidth(int maxWd){
        if(mImageView != null){
            mImageView.setMaxWidth(maxWd);
            mImageView.setAdjustViewBounds(true);
        }
    }
    public void setImageViewMaxHeight(int maxHi){
        if(mImageView != null){
            mImageView.setMaxHeight(maxHi);
            mImageView.setAdjustViewBounds(true);
        }
    }

    /**
     * Hides the preparing spinner, then forwards the call to each added listener in the order they
     * were added.
     */
    @Override
    public void onUnlocalDownload() {
        closePrepareDownload();
        if (null != mDownloadTypeListenerArray) {
            for (IDownloadType type : mDownloadTypeListenerArray) {
                type.onUnlocalDownload();
            }
        }
    }

    @Override
    public void onLocalDownload() {
        closePrepareDownload();
        if (null != mDownloadTypeListenerArray) {
            for (IDownloadType type : mDownloadTypeListenerArray) {
                type.onLocalDownload();
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle messages sent through the send
     * helpers below.
     */
    protected void handleUiMessage(Message msg) {

    }

    protected void sendUiMessage(Message msg) {
        mUiHandler.sendMessage(msg);
    }

    protected void sendUiMessageDelayed(Message msg, long delayMillis) {
        mUiHandler.sendMessageDelayed(msg, delayMillis);
    }

    protected void sendEmptyUiMessage(int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    protected void sendEmptyUiMessageDelayed(int what, long delayMillis) {
        mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Holds the widget through a WeakReference; getWidgetReference returns that reference, not
     * the widget.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<BaseAdWidget> mWidgetReference;

        public UiHandler(BaseAdWidget widget) {
            // The no-argument Handler constructor binds to the current thread's Looper, so that
            // thread must have one.
            super();
            mWidgetReference = new WeakReference<BaseAdWidget>(widget);
        }

        public WeakReference<BaseAdWidget> getWidgetReference() {
            return mWidgetReference;
        }
    }

    @Override
    protected void finalize() throws Throwable {
		// Detaches the listener from the download service when the widget is collected; if
		// getListener had never run before, this builds a listener that was never added.
		DownloadServiceUtil.removeListener(getListener());
		super.finalize();
    }
    
    /**
     * Clears the current entity and hides the download progress; mAdList and mShowIndex keep their
     * values.
     */
    public void clearData(){
    	mEntity = null;
    	if(mImageView != null){
    		BitmapDrawable bd = (BitmapDrawable) mImageView.getDrawable();
    		if(bd != null && bd.getBitmap() != null && bd.getBitmap().isRecycled()){
    			bd.getBitmap().recycle();
    		}
    	}
    	closeDownloadingProgress();
    }
    
    /**
     * Ignores null and any receiver already present by equals, so each receiver is called once per
     * event.
     */
    public void addIDownloadType(IDownloadType type){
    	if(type != null){
    		if(mDownloadTypeListenerArray == null){
        		mDownloadTypeListenerArray = new ArrayList<IDownloadType>();
        	}
        	if(!mDownloadTypeListenerArray.contains(type)){
        		mDownloadTypeListenerArray.add(type);
        	}
    	}
    }
    
    /**
     * A non-null list shows its first entity and resets mShowIndex to 0; an empty list makes
     * get(0) throw IndexOutOfBoundsException, and null only clears mAdList and leaves mEntity
     * unchanged.
     */
    public void setEntityList(List<ApkAdEntity> list){
    	mAdList = list;
    	if(mAdList != null){
    		setEntity(mAdList.get(0));
    		mShowIndex = 0;
    	 }
    }
    
    public List<ApkAdEntity> getEntityList(){
    	return mAdList;
    }
    
    public void setShowDownloadProcess(boolean show){
    	mShowDownloadProcess = show;
    }

}
