/*
 * Shows an animated ad teaser of one AnimationType (gift, looking_up, looking_down or soft_kitty)
 * that reveals an ad widget or starts an app download when it is tapped or flung. The constructor
 * posts MSG_BACK_LOAD_DATA to the background handler. There, loadAds resolves the animation URLs
 * and the ad list, from cache or from the network, and then posts MSG_UI_INIT_VIEW, which builds
 * the image view and close button and queues the background load of that type's frame data. Each
 * download writes to a ".temp" file, renames it, and parses it into mAnimation, which the UI
 * handler attaches and starts. The success flags, mAnimation, mAdList and the view fields are
 * shared by both handlers and the download callbacks, so their steps depend on that message order.
 */
package com.mobvista.sdk.ad.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.Manager.SDKControl;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.ad.entity.ServerCommEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.ad.http.AnimationHttpTask;
import com.mobvista.sdk.ad.view.animation.AnimationDecodeConfig;
import com.mobvista.sdk.ad.view.animation.MobvistaParserAnimationList;
import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.download.manager.ParamsWrapper;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.sdk.framework.download.CoreDownloadHelp;
import com.mobvista.sdk.utils.AsyncImageLoader;
import com.mobvista.sdk.utils.SDKEntityParserUtil;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.sdk.utils.UrlAdns;
import com.mobvista.sdk.utils.enumjar.AnimationType;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A BaseShowAdLayout that also listens to touches on itself to detect vertical flings. One
 * instance builds its views only once because of isSetup, so the first AnimationType that reaches
 * initView fixes the layout and click handling.
 */
public class AnimationLayout extends BaseShowAdLayout implements View.OnTouchListener {
    /**
     * the distance have fling
     */
    private static final float FLING_MIN_DISTANCE = 50;

    /*
     * add id for target widget
     */
    private int mViewId = 0;
    /**
     * realize the animation
     */
    private AnimationDrawable mAnimation;
    /**
     * unify save the async image loader
     */
    private AsyncImageLoader mImageLoader = new AsyncImageLoader();

    /**
     * the url load from server
     *<p>
     *  include animationGiftsNormalUrl, animationGiftsOutUrl
     */
    private ServerCommEntity mUrlEntity;

    // the list save the entity to bind the data
    private List<ApkAdEntity> mAdList;

    // the mobvistaParserAnimationList lib
    private MobvistaParserAnimationList mPaser;

    /**
     * save the first animation data path
     */
    private String mAnimationSrcPath1;
    /**
     * save the second animation data path
     */
    private String mAnimationSrcPath2;

    //the layout for remove
    private RelativeLayout mAnimationlayout;

    // for adding the animation
    private ImageView mAnimationView;

    /**
     * Only takes effect if it is set before initView runs, because initView reads it once.
     */
    private RelativeLayout.LayoutParams mAnimationLayoutParams;
    /**
     * make sure that setup
     */
    private boolean isSetup = false;

    /*
     * add close btn for the closed the animation
     */
    private ImageView mCloseBtn;

    /**
     * Both flags must be true before MSG_UI_START_ANIMATION is sent. A first animation that is
     * already parsed therefore waits until the second file is also present. Single-animation loads
     * mark the second flag true up front.
     */
    private boolean mDownloadAnimationFirstSucess = false;

    private boolean mDownloadAnimationSecondSucess = false;

    // the source of the ad request
    private String mFrom = SDKUtils.FROM_ANIMATION;

    private AdType mAdType = AdType.overlay;

    /**
     * Performs the ad display bookkeeping and the app download, and also acts as the overlay
     * widget's click listener.
     */
    private SDKHelper mHelper;

    /**
     * Y positions of the last ACTION_DOWN and ACTION_UP. onTouch compares them to find the
     * direction of a fling.
     */
    private float mY1;

    private float mY2;

    private AnimationType mAnimationType;

    /**
     * MSG_BACK_ values are handled by handleBackgroundMessage and MSG_UI_ values by
     * handleUiMessage. A value only has to be unique within its own handler's switch.
     */
    private static final int MSG_BACK_ON_AD_SHOW = 21;

    private static final int MSG_UI_INIT_VIEW = 22;

    private static final int MSG_BACK_LOAD_DATA = 1;

    private static final int MSG_UI_START_ANIMATION = 4;

    private static final int MSG_UI_START_END_ANIMATION = 9;

    private static final int MSG_UI_SHOW_CLOSE_BTN = 10;

    private static final int MSG_BACK_GIFT_OPEN_ANIMATION = 13;

    private static final int MSG_BACK_LOAD_GIFT_NORMAL_ANIMATION = 12;

    private static final int MSG_UI_GIFT_OUT_OVER = 14;

    private static final int MSG_BACK_LOAD_LOOKING_UP_ANIMATION = 15;

    private static final int MSG_UI_LOOKING_OPEN_ANIMATION = 16;

    private static final int MSG_BACK_LOAD_LOOKING_DOWN_ANIMATION = 17;

    private static final int MSG_UI_DIRECT_DOWNLOAD = 18;

    private static final int MSG_BACK_LOAD_GIFT_DOWNLOAD_ANIMATION = 19;

    protected static final int MSG_UI_GIFT_DOWNLOAD_HIDE_LOADING = 20;
    /**
     * saving all of the data resouces url
     */
    private static final String LOOKING_TOP_RUL = "http://animation-cdn.example/common/201410/14135412266191.data";

    private static final String LOOKING_DOWN_RUL = "http://animation-cdn.example/common/201410/14137751319527.data";

    /**
     * Its data is saved under DES_DIRECTORY_LOOKING_DOWN, the same directory as the looking_down
     * data. downloadAnimation1Data deletes that directory before fetching, so downloading one
     * removes any cached file of the other.
     */
    private static final String KITTY_RUL = "http://animation-cdn.example/common/201410/14137918755374.data";

    /**
     * Construction starts the whole load chain at once. The visible views appear later, from
     * MSG_UI_INIT_VIEW, once the ads have loaded.
     */
    public AnimationLayout(Activity context, AnimationType animationType) {
        super(context);
        init(animationType);
    }

    /**
     * init the object and start working
     *
     *@param type the type for show
     */
    private void init(AnimationType type) {
        // Makes flings on the whole layout reach onTouch, not just flings on the animation view.
        this.setOnTouchListener(this);
        // init the necessary data
        SDKControl.getInstance(getContext()).init();
        mImageLoader.setIsImageScale(true);
        this.setupViews(type);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /*
     * (non-Javadoc)
     * @see com.mobvista.sdk.ad.view.BaseShowAdLayout#handleBackgroundMessage(android.os.Message)
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {

        // Exceptions and OutOfMemoryError from downloads, frame decoding or HTTP calls are only
        // logged, so one failing message does not stop later ones.
        try {
            switch (msg.what) {
                case MSG_BACK_LOAD_DATA:{
                    loadAds();
                    break;
                }
                case MSG_BACK_LOAD_GIFT_NORMAL_ANIMATION:{
                    if (null == mUrlEntity) {
                        break;
                    }
                    if (null != mUrlEntity) {
                        // Fetches the normal and the open animation together, so the open frames
                        // are already on disk when the gift is tapped.
                        mAnimationSrcPath1 = getSavePath(mUrlEntity.getAnimationNormalUrl(), AnimationDecodeConfig.DECODE_DES_PATH_GIFT_NORMAL_DIRECTORY);
                        mAnimationSrcPath2 = getSavePath(mUrlEntity.getAnimationOutUrl(), AnimationDecodeConfig.DECODE_DES_PATH_GIFT_OPEN_DIRECTORY);
                        downloadAnimation(mAnimationSrcPath1, mAnimationSrcPath2, mUrlEntity.getAnimationNormalUrl(), mUrlEntity.getAnimationOutUrl());
                    }
                    break;
                }
                // Reached after the gift tap. If the open file is missing, or it exists but fails
                // to parse, it is downloaded again with isPaser true, so the open animation plays
                // as soon as that download completes.
                case MSG_BACK_GIFT_OPEN_ANIMATION: {
                    if (null == mAnimationSrcPath2) {
                        // no valid animation
                        break;
                    } else {
                        File giftOpenFile = new File(mAnimationSrcPath2);
                        if (!giftOpenFile.exists()) {
                            downloadSecondAnimation(true, mUrlEntity.getAnimationOutUrl(), mAnimationSrcPath2);
                        } else {
                            // The flag is set before parsing. paserAnimation2Data clears it again
                            // if the file turns out to be unreadable.
                            mDownloadAnimationSecondSucess = true;
                            if (!paserAnimation2Data(mAnimationSrcPath2)) {
                                downloadSecondAnimation(true, mUrlEntity.getAnimationOutUrl(), mAnimationSrcPath2);
                            }
                        }
                    }

                    break;
                }
                case MSG_BACK_LOAD_LOOKING_UP_ANIMATION: {
                    if (null != mUrlEntity) {
                        if (null != mUrlEntity) {
                            // Only the first path is set and no second URL is passed, so
                            // downloadAnimation treats the second animation as already done and
                            // starts as soon as this file is parsed.
                            mAnimationSrcPath1 = getSavePath(LOOKING_TOP_RUL, AnimationDecodeConfig.DES_DIRECTORY_LOOKING_TOP);
                            downloadAnimation(mAnimationSrcPath1, null, LOOKING_TOP_RUL, null);
                        }
                    }
                    break;
                }
                case MSG_BACK_LOAD_LOOKING_DOWN_ANIMATION: {
                    if (mUrlEntity != null) {
                        if (null != mUrlEntity) {
                            mAnimationSrcPath1 = getSavePath(LOOKING_DOWN_RUL, AnimationDecodeConfig.DES_DIRECTORY_LOOKING_DOWN);
                            downloadAnimation(mAnimationSrcPath1, null, LOOKING_DOWN_RUL, null);
                        }
                    }
                    break;
                }
                case MSG_BACK_LOAD_GIFT_DOWNLOAD_ANIMATION:{
                    if (mUrlEntity != null) {
                        if (null != mUrlEntity) {
                            mAnimationSrcPath1 = getSavePath(KITTY_RUL, AnimationDecodeConfig.DES_DIRECTORY_LOOKING_DOWN);
                            downloadAnimation(mAnimationSrcPath1, null, KITTY_RUL, null);
                        }
                    }
                    break;
                }
                // Sent when an ad is actually displayed (showAd or direct download). It records
                // the display in CacheAdManager for this ad type and source.
                case MSG_BACK_ON_AD_SHOW: {
                    CacheAdManager manager = new CacheAdManager();
                    manager.updateAdToCache(mAdType, mFrom, 1, getContext());
                    break;
                }
                default:{
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * set the save file name and suffix
     *
     *@param url
     *@param savePath
     *@return the name
     */
    private String getSavePath(final String url, final String savePath) {

        String filePath = null;
        if (url != null && savePath != null) {
            String[] str = url.split("/");
            if (str != null && str.length > 0) {
                filePath = new StringBuilder(savePath).append(str[str.length - 1]).toString();
            }
        }
        return filePath;
    }

    /**
     * download the animation resources
     *
     *@param srcPath1
     *@param srcPath2
     *@param url1
     *@param url2
     */
    private void downloadAnimation(final String srcPath1, final String srcPath2, final String url1, final String url2) {

        if (null == srcPath1 || null == url1) {
            // the param is not valid
            return;
        }
        mDownloadAnimationFirstSucess = false;
        mDownloadAnimationSecondSucess = false;
        File file1 = new File(srcPath1);
        File file2 = null;
        if (srcPath2 != null) {
            file2 = new File(srcPath2);
        }
        if (null == srcPath2 && null == url2) {
            mDownloadAnimationSecondSucess = true;
        }
        if (!file1.exists()) {
            // download the first animation;
            downloadAnimation1Data(srcPath1, url1);
            // When there is no second path, this else branch also marks the second animation as
            // done. A single-animation load then waits only on the first download.
            if (null != file2 && !file2.exists()) {
                // download the second animation;
                downloadSecondAnimation(false, url2, srcPath2);
            } else {
                // the second animation needs no download
                mDownloadAnimationSecondSucess = true;
            }
        } else {
            mDownloadAnimationFirstSucess = true;
            if (null != file2 && file2.exists()) {
                mDownloadAnimationSecondSucess = true;
            } else if (null != url2) {
                if (srcPath2 != null) {
                    // download the second animation;
                    downloadSecondAnimation(false, url2, srcPath2);
                }
            }
            if (null == srcPath2 && null == url2) {
                mDownloadAnimationSecondSucess = true;
            }
            // Parsing comes after the second flag is settled, because paserAnimationData only
            // starts playback when both flags are already true.
            if (!paserAnimationData(srcPath1)) {
                downloadAnimation1Data(srcPath1, url1);
            }
        }
    }

    /**
     * parse the first animation
     *
     *@param srcPath
     */
    private boolean paserAnimationData(String srcPath) {

        boolean isSuccess = false;
        File file1 = new File(srcPath);
        mAnimation = mPaser.getAnimationDrawable(file1, getContext());
        if (mAnimation != null) {
            if (mDownloadAnimationSecondSucess && mDownloadAnimationFirstSucess) {
                sendEmptyUiMessage(MSG_UI_START_ANIMATION);
            }
            isSuccess = true;
        } else {
            // invalid file. redownload
            mDownloadAnimationFirstSucess = false;
        }
        return isSuccess;
    }

    /**
     * parse the second animation data
     *
     *@param srcPath
     */
    private boolean paserAnimation2Data(String srcPath) {
        boolean isSuccessParse = false;
        File file = new File(srcPath);
        mAnimation = mPaser.getAnimationDrawable(file, getContext());
        if (null != mAnimation) {
            sendEmptyUiMessage(MSG_UI_START_END_ANIMATION);
            long totalTime = 0;
            for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
                totalTime += mAnimation.getDuration(i);
            }
            Message msg = new Message();
            // Only gift sets what. For other types the delayed message keeps what 0, which
            // handleUiMessage's default case ignores.
            if (mAnimationType.equals(AnimationType.gift)) {
                msg.what = MSG_UI_GIFT_OUT_OVER;
            }
            sendUiMessageDelayed(msg, totalTime);
            isSuccessParse = true;
        } else {
            // invalid file. redownload
            mDownloadAnimationSecondSucess = false;
        }
        return isSuccessParse;
    }

    /**
     * get the parambWrapper object
     *
     *@param resUrl
     *@param savePath
     *@return
     */
    private ParamsWrapper getParamsWrapper(String resUrl, String savePath) {
        ParamsWrapper pw = new ParamsWrapper();
        pw.setKey(resUrl);
        pw.setResUrl(resUrl);
        File file = new File(savePath);
        file.getParentFile().mkdirs();
        pw.setFilePath(new StringBuilder(savePath).append(".temp").toString());
        pw.setFileName(file.getName());
        return pw;
    }

    /**
     * download the first animation data
     *
     *@param savePath
     *@param url
     */
    private void downloadAnimation1Data(String savePath, String url) {
        if (savePath == null || url == null) {
            return;
        }
        // download the animation and delete the old one
        File saveFile = new File(savePath);
        // Clears the whole target directory, including stale or partial files, before the new
        // download. getParamsWrapper runs afterwards and recreates the directory, so this order
        // must stay.
        FileUtil.deleteFile(saveFile.getParent());
        IProgressListener listener = new IProgressListener() {
            @Override
            public void onProgressChanged(DownloadFile file,  int progress) {
                // 5 means the download is finished
                if (progress == 5) {
                    // The flag is set before parsing so that paserAnimationData can start playback
                    // if the second file is already done. The path parsed is the renamed one when
                    // the rename succeeded.
                    mDownloadAnimationFirstSucess = true;
                    renameTemDownloadFile(file);
                    paserAnimationData(file.getFilePath());
                }
            }

            // Errors are not handled, so a failed download leaves the flags false and no animation
            // starts.
            @Override
            public void onError(DownloadFile file, int errorCode) {

            }
        };
        ParamsWrapper pw = getParamsWrapper(url, savePath);
        CoreDownloadHelp.performClick(pw, getContext(), listener);
    }

    /**
     * download second animation
     *
     *@param isPaser
     *@param url
     *@param des
     */
    private void downloadSecondAnimation(final boolean isPaser, String url, final String des) {

        if (des == null || url == null) {
            return;
        }
        IProgressListener listener = new IProgressListener() {
            @Override
            public void onProgressChanged(DownloadFile file, int progress) {
                // 5 means the download is finished
                if (progress == 5) {
                    mDownloadAnimationSecondSucess = true;
                    renameTemDownloadFile(file);
                    // paser the animation and show the ad
                    if (isPaser) {
                        paserAnimation2Data(des);
                    } else if (mDownloadAnimationSecondSucess && mDownloadAnimationFirstSucess) {
                        sendEmptyUiMessage(MSG_UI_START_ANIMATION);
                    }
                }
            }

            @Override
            public void onError(DownloadFile file, int errorCode) {

            }
        };
        ParamsWrapper pw = getParamsWrapper(url, des);
        CoreDownloadHelp.performClick(pw, getContext(), listener);
    }

    /**
     * Removes every ".temp" from both the path and the name; for example, "dir/abc.data.temp"
     * becomes "dir/abc.data". The DownloadFile is updated only if the rename on disk succeeds, so
     * callers then read either the final path or the unchanged temp path.
     */
    protected void renameTemDownloadFile(DownloadFile file) {
        String filePath = file.getFilePath();
        String fileName = file.getFileName();

        String newFilePath = filePath.replace(".temp", "");
        String newFileName = fileName.replace(".temp", "");
        String extName = FileUtil.getFileExtension(newFilePath);
        boolean renameRst = FileUtil.rename(filePath, newFilePath);
        if (renameRst) {
            file.setMimeType(extName);
            file.setFilePath(newFilePath);
            file.setFileName(newFileName);
        }
    }
    /*
     * (non-Javadoc)
     * @see com.mobvista.sdk.ad.view.BaseShowAdLayout#handleUiMessage(android.os.Message)
     */
    @SuppressLint("NewApi")
    @Override
    protected void handleUiMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_UI_SHOW_CLOSE_BTN: {
                    mCloseBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_UI_START_ANIMATION: {
                    if (mAnimation != null) {
                        // start the animation
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            // The animation is set as the background rather than the image, so the
                            // image slot stays free for the last-frame snapshot from
                            // gcAnimationSaveLastImage.
                            mAnimationView.setBackground(mAnimation);
                        } else {
                            // older API levels
                            mAnimationView.setBackgroundDrawable(mAnimation);
                        }
                        mAnimation.start();
                    }
                    break;
                }
                case MSG_UI_START_END_ANIMATION: {
                    // Clears the last-frame snapshot of the normal gift animation so that the open
                    // animation underneath becomes visible. The close button is hidden while it
                    // plays.
                    mAnimationView.setImageBitmap(null);
                    if (mAnimation != null) {
                        // start the animation
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            mAnimationView.setBackground(mAnimation);
                        } else {
                            // older API levels
                            mAnimationView.setBackgroundDrawable(mAnimation);
                        }
                        mAnimation.start();
                    }
                    mCloseBtn.setVisibility(View.GONE);
                    break;
                }
                case MSG_UI_LOOKING_OPEN_ANIMATION: {
                    // show the ad and play the out animation
                    OverLayAdWidget v = showAd();
                    if (null != v) {
                        // set the layout
                        SDKUtils.setLayoutSize(v, getContext(), 300, 250);
                        if (mAnimationType.equals(AnimationType.looking_up)) {
                            LookingUpAdOutAnimation(mAnimationlayout);
                        } else if (mAnimationType.equals(AnimationType.looking_down)) {
                            LookingDownAdOutAnimation(mAnimationlayout);
                        }
                    }
                    break;
                }
                case MSG_UI_GIFT_OUT_OVER: {
                    showAd();
                    break;
                }
                // show the loading view and download the ad
                case MSG_UI_DIRECT_DOWNLOAD:{

                    sendEmptyBackgroundMessage(MSG_BACK_ON_AD_SHOW);
                    mAnimationView.clearAnimation();
                    mAnimationView.setImageBitmap(null);
                    final RelativeLayout animationlayout = new RelativeLayout(getContext());
                    IDownloadType type = new IDownloadType() {

                        @Override
                        public void onUnlocalDownload() {
                            sendHideLoadingMsg();
                        }

                        @Override
                        public void onLocalDownload() {
                            sendHideLoadingMsg();
                        }

                        void sendHideLoadingMsg() {
                            Message hideLoadingMsg = new Message();
                            hideLoadingMsg.obj = animationlayout;
                            hideLoadingMsg.what = MSG_UI_GIFT_DOWNLOAD_HIDE_LOADING;
                            sendUiMessage(hideLoadingMsg);
                        }
                    };
                    // add laoding
                    MobvistaParserAnimationList paser = new MobvistaParserAnimationList(getContext());
                    // The loading frames are read as a resource stream through the context's class
                    // and decoded into the loading directory before they are shown.
                    InputStream is = getContext().getClass().getResourceAsStream(RemoteLayoutInflater.LOADING_PATH);
                    AnimationDrawable drawable = paser.decodeBitmapsToAnimationDrawable(is, AnimationDecodeConfig.DES_DIRECTORY_LOADING, getContext());
                    ImageView gifView = new ImageView(getContext());
                    gifView.setBackgroundDrawable(drawable);
                    if (drawable != null) {
                        drawable.start();
                    }
                    // Black at alpha 155 of 255, about 61 percent opacity, dims the content behind
                    // the loading view.
                    animationlayout.setBackgroundColor(Color.argb(155, 0, 0, 0));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    animationlayout.addView(gifView, lp);
                    this.addView(animationlayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    if (null != mHelper && null != mAdList && mAdList.size() > 0) {
                        mHelper.download(mAdList.get(0), null, type, getContext());
                    }
                    break;
                }
                // hide the loading view
                case MSG_UI_GIFT_DOWNLOAD_HIDE_LOADING:{
                    // obj carries the overlay created for this particular download, so only that
                    // overlay is hidden.
                    if (msg.obj instanceof View) {
                        View v = (View) msg.obj;
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case MSG_UI_INIT_VIEW: {
                    initView();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * show the ad
     */
    @SuppressLint("NewApi")
    private OverLayAdWidget showAd() {
        mAnimationView.clearAnimation();
        mAnimationView.setImageBitmap(null);

        sendEmptyBackgroundMessage(MSG_BACK_ON_AD_SHOW);
        if (mAdList.size() > 0) {
            // add ad view to layout
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            OverLayAdWidget overlayView = new OverLayAdWidget(this.getContext());
            overlayView.setEntityList(mAdList);
            mViewId++;
            overlayView.setId(mViewId);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_TOP, overlayView.getId());
            p.addRule(RelativeLayout.ALIGN_RIGHT, overlayView.getId());

            if (null != mAnimationType && mAnimationType.equals(AnimationType.gift)) {
                // The gift widget may use up to three quarters of the screen. For example, a 1080
                // by 1920 display gives at most 810 by 1440.
                overlayView.setImageViewMaxWidth(SDKUtils.getDisplayScreenResolution(getContext()).x * 3 / 4);
                overlayView.setImageViewMaxHeight(SDKUtils.getDisplayScreenResolution(getContext()).y * 3 / 4);
                // add the title, description, close btn
                Drawable background = ImageUtil.getDrawableFromPkg(this, getContext(), "/mvsdk/res/drawable/mobvista_gift_overlay_bg.9.png");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    overlayView.setBackground(background);
                } else {
                    overlayView.setBackgroundDrawable(background);
                }
                //show close btn
                sendEmptyUiMessage(MSG_UI_SHOW_CLOSE_BTN);

                // realize the padding
                float displayDensity = this.getResources().getDisplayMetrics().density;
                // Only screens with a density above 1.5 get padding, at 25 scaled units. For
                // example, density 3.0 gives 75 px on each side.
                if (displayDensity > 1.5) {
                    int padding = (int) (25 * displayDensity);
                    overlayView.getImageView().setPadding(padding, padding, padding, padding);
                }
                this.addView(overlayView, params);

                try {
                    // The close button already has a parent from initView, so it is detached
                    // before being re-added with the rules that pin it to the widget.
                    removeView(mCloseBtn);
                    addView(mCloseBtn, p);
                } catch (Exception e) {
                    // do nth
                }
            } else if (null != mAnimationType
                    && (mAnimationType.equals(AnimationType.looking_up) || mAnimationType.equals(AnimationType.looking_down))) {
                // Looking types cap the widget at two thirds of the screen. For example, 1080 by
                // 1920 gives 720 by 1280.
                overlayView.setImageViewMaxWidth(SDKUtils.getDisplayScreenResolution(getContext()).x * 2 / 3);
                overlayView.setImageViewMaxHeight(SDKUtils.getDisplayScreenResolution(getContext()).y * 2 / 3);
                sendEmptyUiMessage(MSG_UI_SHOW_CLOSE_BTN);
                // add the background
                mAnimationlayout = new RelativeLayout(getContext());
                mAnimationlayout.setBackgroundColor(Color.TRANSPARENT);
                this.addView(mAnimationlayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mAnimationlayout.addView(overlayView, params);
                // add the close btn
                try {
                    removeView(mCloseBtn);
                    // Here the close button goes into mAnimationlayout, so it scales in together
                    // with the ad.
                    mAnimationlayout.addView(mCloseBtn, p);
                } catch (Exception e) {
                    // do nth
                }
            }
            // Hands the first ad to SDKHelper for display handling and makes SDKHelper the click
            // handler for the widget.
            mHelper.showAdView(mFrom, mAdList.get(0), overlayView, this, null);
            overlayView.setOnClickListener(mHelper);
            return overlayView;
        }
        return null;
    }

    /**
     * Grows the view from 10 percent to full size over 500 ms. The pivot is at the horizontal
     * centre and the parent's top edge, so the view expands downward. The layout is dimmed as
     * well. Returns the duration, or 0 without animating when v is null.
     */
    protected int LookingDownAdOutAnimation(View v) {
        int during;
        if (v == null) {
            during = 0;
        } else {
            during = 500;
            Animation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f,
                    1.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            scaleAnimation.setDuration(during);
            v.startAnimation(scaleAnimation);
            this.setBackgroundColor(Color.argb(155, 0, 0, 0));
        }
        return during;
    }

    /**
     * Same as the looking-down version, but the pivot is at the parent's bottom edge, so the view
     * expands upward.
     */
    protected int LookingUpAdOutAnimation(View v) {
        int during;
        if (v == null) {
            during = 0;
        } else {
            during = 500;
            Animation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f,
                    1.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 1.0f);
            scaleAnimation.setDuration(during);
            v.startAnimation(scaleAnimation);
            this.setBackgroundColor(Color.argb(155, 0, 0, 0));
        }
        return during;
    }

    /**
     * Runs on the background handler. It resolves the animation URLs, takes the ad list from cache
     * or from the network, and once the first ad's icon is ready, or at once for soft_kitty, posts
     * MSG_UI_INIT_VIEW. Any early return leaves mAdList unset and the views are never built.
     */
    private void loadAds() {
        // query the url
        if (mUrlEntity == null) {
            // Requested only while mUrlEntity is null. Any response without an entity is replaced
            // by the UrlAdns gift defaults, so mUrlEntity is always set before the network check.
            AnimationHttpTask.AnimationHttpResponse response = new AnimationHttpTask().request(getContext(), AdType.defaultType);
            mUrlEntity = response.getAdResponse();
            if (null == mUrlEntity) {
                mUrlEntity = new ServerCommEntity();
                mUrlEntity.setAnimationNormalUrl(UrlAdns.getGiftNormalDataUrl());
                mUrlEntity.setAnimationOutUrl(UrlAdns.getGiftOpenUrl());
            }
        }
        // 请求AD
        if (!NetWorkUtil.isNetworkAvailable(getContext())) {
            return;
        }
        // 查询缓存 and ad
        AdHttpTask.AdHttpResponse adResponse = null;
        boolean isCacheUse = false;
        //尝试拿到缓存
        CacheAdManager manager = new CacheAdManager();
        CacheAdEntity cacheAd = manager.getCacheAd(mAdType, mFrom, this.getContext());
        // 没有缓存
        if (cacheAd == null) {
            AdHttpTask httpTask = new AdHttpTask();
            AbsAdRequestParams params = AbsAdRequestParams.getRequestParams(getContext(), mAdType, mFrom);
            // The icon name finally sent is the file name of the normal animation URL, which
            // replaces the type name set here. For example, ".../x/abc.data" sends "abc.data".
            // When there is no slash, lastIndexOf returns -1 and the whole string is kept.
            params.setIconName(mAnimationType.toString());
            String filePath = mUrlEntity.getAnimationNormalUrl();
            if (filePath != null) {
                try {
                    filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    // DO NOTHING
                }
            }
            params.setIconName(filePath);
            adResponse = httpTask.request(params);
        } else {
            adResponse = new AdHttpTask.AdHttpResponse();
            try {
                // The cached JSON is wrapped as a status-200 response so that both paths share the
                // parsing below. If the cached content is not valid JSON, a fresh request is made
                // instead, without the icon name.
                AdResponse temp = new AdResponse(200, null, mAdType.toString(), new JSONArray(cacheAd.getContent()));
                adResponse.setAdResponse(temp);
                adResponse.setOk(true);
                adResponse.setResponse(true);
                isCacheUse = true;
            } catch (JSONException e) {
                e.printStackTrace();
                AdHttpTask httpTask = new AdHttpTask();
                AbsAdRequestParams params = AbsAdRequestParams.getRequestParams(getContext(), mAdType, mFrom);
                adResponse = httpTask.request(params);
            }
        }

        if (adResponse == null || !adResponse.isResponse()) {
            // 网络请求失败
            return;
        }

        AdResponse temp = adResponse.getAdResponse();
        if (temp == null || temp.getStatus() != 200) {
            // 服务器端出现错误
            return;
        }
        try {
            mAdList = SDKEntityParserUtil.instanceListInterAdFromJsonArray((JSONArray) temp.getData(), mFrom, this.getContext());

            if (mAdList != null && mAdList.size() > 0) {

                mEntity = mAdList.get(0);
                String iconUrl = mEntity.getImgUrl();
                String iconPath = SDKUtils.getSavedIconPath(iconUrl);

                // 表示不是缓存。讲广告写入缓存
                if (!isCacheUse) {
                    // Only network results are written back, so the cache is not rewritten with
                    // its own content.
                    manager.coverToCache(mAdType, mFrom, temp.getData().toString(), this.getContext());
                }
                if (mAnimationType != null && mAnimationType.equals(AnimationType.soft_kitty)) {
                    sendEmptyUiMessage(MSG_UI_INIT_VIEW);
                } else {
                    // loadImage returns a bitmap when the icon is already available, and then the
                    // view is initialised right away. Otherwise the callback does it after
                    // loading. isSetup keeps initView from running twice if both happen.
                    Bitmap iconBitmap = mImageLoader.loadImage(getContext(), iconUrl, iconUrl, iconPath,
                            new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoadedFailed(String description, String imageUrl) {
                                }

                                @Override
                                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                    sendEmptyUiMessage(MSG_UI_INIT_VIEW);
                                }
                            });
                    // 图片已经存在
                    if (iconBitmap != null) {
                        sendEmptyUiMessage(MSG_UI_INIT_VIEW);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null type is only logged. Each call creates a new SDKHelper and queues another loadAds.
     */
    private void setupViews(AnimationType type) {
        if (null == type) {
            try {
                throw new Exception("AnimationType should not null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHelper = new SDKHelper(this.getContext());
        mAnimationType = type;
        sendEmptyBackgroundMessage(MSG_BACK_LOAD_DATA);
    }

    /**
     * update the animation type
     *
     *@param type
     */
    public void setType(AnimationType type) {
        setupViews(type);
    }

    /**
     * set the animation image layout parameters
     * notice: if you don't want to set layout parameters, please don't use it
     *
     *@param p
     */
    public void setAnimationViewLayoutParams(RelativeLayout.LayoutParams p) {
        if (p != null) {
            if (!(p instanceof RelativeLayout.LayoutParams)) {
                try {
                    throw new Exception("p should the object of RelativeLayout");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mAnimationLayoutParams = p;
        }
    }

    /**
     * close the animation
     */
    public void closeAnimation() {
        // Only hides the layout. Unlike the close button, it does not release the animation
        // frames.
        this.setVisibility(View.GONE);
    }

    /**
     * init the animation views
     */
    private void initView() {

        if (!isSetup) {
            isSetup = true;
            RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (null != mAnimationType && mAnimationType.equals(AnimationType.gift)) {
                pParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (null != mAnimationType && mAnimationType.equals(AnimationType.looking_up)) {
                pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (null != mAnimationType && mAnimationType.equals(AnimationType.looking_down)) {
                pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (null != mAnimationType && mAnimationType.equals(AnimationType.soft_kitty)) {
                pParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            // init the animationview
            mAnimationView = new ImageView(this.getContext());
            mViewId++;
            mAnimationView.setId(mViewId);
            RelativeLayout.LayoutParams animationViewLp = pParams;
            if (null != mAnimationLayoutParams) {
                if (mAnimationLayoutParams instanceof RelativeLayout.LayoutParams) {
                    animationViewLp = mAnimationLayoutParams;
                }
            }
            this.addView(mAnimationView, animationViewLp);
            // init the close btn and hide the close btn
            mCloseBtn = new ImageView(getContext());
            Bitmap closeButton = ImageUtil.decodeFileLikeResource(this, getContext(), "/mvsdk/res/drawable/mobvista_close_black.png");
            if (null != closeButton) {
                mCloseBtn.setImageBitmap(closeButton);
            }
            mCloseBtn.setImageBitmap(ImageUtil.decodeFileLikeResource(this, getContext(), "/mvsdk/res/drawable/mobvista_close_black.png"));

            DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
            mCloseBtn.setPadding(3, 3, 3, 3);
            // Hides the whole layout and frees all frames but the last.
            mCloseBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnimationLayout.this.setVisibility(View.GONE);
                    gcAnimationSaveLastImage();
                }
            });

            RelativeLayout.LayoutParams pParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pParams1.addRule(RelativeLayout.ABOVE, mAnimationView.getId());
            pParams1.addRule(RelativeLayout.RIGHT_OF, mAnimationView.getId());
            mCloseBtn.setVisibility(View.GONE);
            this.addView(mCloseBtn, pParams1);
            // The button is 25 dp square. For example, density 2.0 gives 50 px per side.
            mCloseBtn.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);
            mCloseBtn.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);

            // mPaser is created before the load message is sent, because the download and parse
            // steps use it.
            if (mAnimationType.equals(AnimationType.gift)) {
                if (null == mPaser) {
                    mPaser = new MobvistaParserAnimationList(getContext());
                }
                sendEmptyBackgroundMessage(MSG_BACK_LOAD_GIFT_NORMAL_ANIMATION);
                // set the click event
                mAnimationView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gcAnimationSaveLastImage();
                        if (null != mCloseBtn) {
                            mCloseBtn.setVisibility(View.GONE);
                        }
                        onGiftOpen();
                    }
                });
            } else if (mAnimationType.equals(AnimationType.looking_up) || mAnimationType.equals(AnimationType.looking_down)) {
                if (null == mPaser) {
                    mPaser = new MobvistaParserAnimationList(getContext());
                }
                if (mAnimationType.equals(AnimationType.looking_up)) {
                    sendEmptyBackgroundMessage(MSG_BACK_LOAD_LOOKING_UP_ANIMATION);
                } else if (mAnimationType.equals(AnimationType.looking_down)) {
                    sendEmptyBackgroundMessage(MSG_BACK_LOAD_LOOKING_DOWN_ANIMATION);
                }
                // set the click event
                mAnimationView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gcAnimationSaveLastImage();
                        onAnimationLookingOpen();
                    }
                });
                // The image view forwards its touches to onTouch as well, so a fling that starts
                // on the image is still detected.
                mAnimationView.setOnTouchListener(this);
            } else if (mAnimationType.equals(AnimationType.soft_kitty)) {
                if (null == mPaser) {
                    mPaser = new MobvistaParserAnimationList(getContext());
                }
                sendEmptyBackgroundMessage(MSG_BACK_LOAD_GIFT_DOWNLOAD_ANIMATION);
                // set the click event
                mAnimationView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gcAnimationSaveLastImage();
                        onDirectDownloadClick();
                    }
                });
                mAnimationView.setOnTouchListener(this);
            }
        }
    }

    /**
     * Turns the running frame animation into a still image. The bitmaps BitmapUtil returns for all
     * frames except the last are recycled, and the last is shown as the image. For example, with
     * 10 frames, frames 0 to 8 are recycled and frame 9 stays. The background drawable is then
     * removed so the recycled frames are no longer drawn, and mAnimation is dropped.
     */
    @SuppressLint("NewApi")
    protected void gcAnimationSaveLastImage() {
        if (mAnimation == null || mAnimationView == null) {
            return;
        }
        int size = mAnimation.getNumberOfFrames();
        for (int i = 0; i < size; i++) {
            Bitmap temp = BitmapUtil.convertDrawable2Bitmap(mAnimation.getFrame(i));
            if (i < size - 1) {
                // recycle
                if (temp != null) {
                    temp.recycle();
                }
            } else {
                mAnimationView.setImageBitmap(temp);
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mAnimationView.setBackground(null);
        } else {
            // older API levels
            mAnimationView.setBackgroundDrawable(null);
        }
        mAnimation = null;
        System.gc();
    }

    /**
     * perform the gift open
     */
    protected void onGiftOpen() {
        // download and show the second animation
        sendEmptyBackgroundMessage(MSG_BACK_GIFT_OPEN_ANIMATION);
        // close the click event
        mAnimationView.setOnClickListener(null);
    }

    /**
     * show the ad of the looking animation
     */
    private void onAnimationLookingOpen() {
        // The click listener is removed right after posting, so later taps cannot queue the same
        // step again.
        sendEmptyUiMessage(MSG_UI_LOOKING_OPEN_ANIMATION);
        // close the click event
        mAnimationView.setOnClickListener(null);
    }

    /**
     * Used by both the tap and the fling paths for soft_kitty. The listener is removed so that a
     * second tap does not start another download.
     */
    private void onDirectDownloadClick() {
        // download ad
        sendEmptyUiMessage(MSG_UI_DIRECT_DOWNLOAD);
        // close the click event
        mAnimationView.setOnClickListener(null);
    }


    @Override
    protected void setProgressBarLocation() {

    }

    /**
     * Records Y on ACTION_DOWN and compares it on ACTION_UP. For example, down at 400 and up at
     * 320 is an upward move of 80, which is more than 50, so looking_up opens the ad and
     * soft_kitty starts the download. A downward move of more than 50 does the same for
     * looking_down and soft_kitty.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mY1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {

            mY2 = event.getY();
            if (mY1 - mY2 > FLING_MIN_DISTANCE) {
                // fling up: judge the animation type
                if (null != mAnimationType && mAnimationType.equals(AnimationType.looking_up)) {
                    gcAnimationSaveLastImage();
                    onAnimationLookingOpen();
                } else if (null != mAnimationType && mAnimationType.equals(AnimationType.soft_kitty)) {
                    gcAnimationSaveLastImage();
                    onDirectDownloadClick();
                }
            } else if (mY2 - mY1 > FLING_MIN_DISTANCE) {
                // fling down: judge the animation type
                if (mAnimationType.equals(AnimationType.looking_down)) {
                    gcAnimationSaveLastImage();
                    onAnimationLookingOpen();
                } else if (mAnimationType.equals(AnimationType.soft_kitty)) {
                    gcAnimationSaveLastImage();
                    onDirectDownloadClick();
                }
            }
        }

        // The return value comes from the layout's own onTouchEvent, so the normal touch handling
        // still decides whether the event is consumed.
        return super.onTouchEvent(event);
    }

}
