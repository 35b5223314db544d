/*
 * Loads, caches and shows an ad in a dialog, while subclasses supply the layout, the JSON parsing
 * and the reactions to success or failure. Loads start from loadAd, preloadAd or loadNewAd, which
 * either use the cache entry for this ad type and source or queue a background message whose
 * handler calls getData. getData reads the cached JSON or fetches it from the network, stores new
 * results, has parserHttpAd parse them and posts a UI message that handleUiMessage turns into
 * getAdSuccess or a failure callback. The screen orientation is locked while the dialog shows and
 * restored in dismiss.
 */
package com.mobvista.sdk.ad.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.ad.view.INativeAdWidget;
import com.mobvista.sdk.ad.webview.AdWebViewClient;
import com.mobvista.sdk.base.BaseWorkerDialog;
import com.mobvista.sdk.common.CommUrlHttpTask;
import com.mobvista.sdk.framework.agent.Agent;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.SDKUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 父类，所有的广告样式的Dialog都继承于此类 ，主要包含了加载广告的逻辑 跟后台线程的消息处理 以及页面的大小的设置都放在这里
 *
 */
public abstract class AbsSizeDialog extends BaseWorkerDialog implements ITracking, IDownloadType {
    /**
     * Sentinel 1007 means no orientation is saved. alwaysShowDialog saves the activity's requested
     * orientation only while the sentinel is present, so a repeat show cannot overwrite it with
     * the locked value. dismiss restores the saved value and resets the sentinel.
     */
    private int mOrientation = 1007; // 1007 表示还未记录原来的屏幕方向

    /**
     * 最长的加载时间
     */
    protected static final long MAX_LOADING_TIME = 6 * 1000;

    /**
     * 广告的有效时间
     */
    public static final long VALID_TIME = 24 * 60 * 60 * 1000;

    /**
     * 加载广告的消息
     */
    private static final int MSG_BACK_REQUEST_AD = 1;

    /**
     * 预加载广告
     */
    private static final int MSG_BACK_PRELOAD_REQUEST_AD = 2;

    /**
     * 显示Dialog消息
     */
    protected static final int MSG_UI_SHOW_DIALOG = 2000;

    /**
     * 获取请求超时的消息
     */
    private static final int MSG_UI_GET_DATA_TIME_OUT = 2001;

    /**
     * Set through setmAdListener. tracking calls its onAdShow and dismiss calls its onAdClose; the
     * failure paths use getAdListener() instead.
     */
    protected AdCallbackListener mAdListener;

    /**
     * Gets onReceiveAd from preloadAd when a cache entry already exists, and onFailedToReceiveAd
     * from getAdFailedNotify. This class never assigns it.
     */
    protected AdCallbackListener mAdCallbackListener;

    protected INativeAdWidget mNativeAdWidget;

    protected Context mContext;

    /**
     * Time of the last show() that passed its guards. It drives the one-second repeat guard and
     * the MAX_LOADING_TIME windows in tracking, getData and handleUiMessage.
     */
    protected long mToShowTime;

    /**
     * Keys are tracking and impression URLs already reported, so each is fired once per showing.
     * dismiss clears the map, so the next showing reports again.
     */
    protected HashMap<String, ApkAdEntity> mHasTacking = new HashMap<String, ApkAdEntity>();
    /**
     * Source key. Together with getAdType() it selects the cache entry and the request parameters.
     */
    protected String mFrom;

    /**
     * Shared helper. isShowWebViewAd needs its mWebViewCount to be below 1, dismiss decrements
     * that count, and isFinish() blocks alwaysShowDialog.
     */
    protected SDKHelper mHelper;

    /**
     * 广告请求结束的标志位
     */
    protected boolean mIsRequestingData;

    /**
     * 直接点击后，需要取消HTML的加载
     */
    protected boolean mCancelHtml = false;

    /**
     * Starts true and dismiss sets it to false, so only the first dismiss of this instance can
     * decrement mHelper.mWebViewCount.
     */
    boolean mShowWebview = true;

    /**
     * requestWindowFeature must run before the dialog's content is set, which is why it is done in
     * the constructor.
     */
    public AbsSizeDialog(Context context, int theme, String from, SDKHelper helper) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFrom = from;
        mContext = context;
        mHelper = helper;
    }

    /**
     * Same as the themed constructor, but uses the default dialog theme.
     */
    public AbsSizeDialog(Context context, String from, SDKHelper helper) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFrom = from;
        mContext = context;
        mHelper = helper;
    }


    /**
     * Fires the URL once on a new thread and ignores the result. A null URL does nothing.
     */
    public void startTracking(final String trackingUrl) {
        if (trackingUrl != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommUrlHttpTask commUrlHttpTask = new CommUrlHttpTask();
                    commUrlHttpTask.request(trackingUrl);
                }
            }).start();
        }
    }

    /**
     * Returns true for any non-null ad, even when the report itself is skipped as a duplicate or
     * as too late.
     */
    @Override
    public boolean tracking(final ApkAdEntity ad, final String from) {
        boolean result = false;
        if (ad != null) {
            if (ad != null) {
                // If the dialog is hidden and less than 6000 ms have passed since show(), the
                // dialog is forced visible. In every other case, including when it is already
                // showing, the timeout message is sent.
                if (!isShowing() && (System.currentTimeMillis() - mToShowTime) < MAX_LOADING_TIME) {
                    sendEmptyUiMessage(MSG_UI_SHOW_DIALOG);
                } else {
                    sendEmptyUiMessage(MSG_UI_GET_DATA_TIME_OUT);
                }

                // Skips reporting when the load finished too late and nothing is showing, or when
                // this tracking URL was already reported.
                if ((!isShowing() && (System.currentTimeMillis() - mToShowTime) > MAX_LOADING_TIME)
                        || mHasTacking.get(ad.getTrackingUrl()) != null) {
                    return result;
                }
                // The URL is recorded before the thread starts, so a second call made meanwhile
                // sees it and returns early.
                mHasTacking.put(ad.getTrackingUrl(), ad);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        startTracking(ad.getTrackingUrl());
                        // The impression-only URL is reported once. The cache entry is then
                        // updated with 1, and loadAd(true) starts loading the next ad.
                        if (ad.getOnlyImpresson() != null && mHasTacking.get(ad.getOnlyImpresson()) == null) {
                            startTracking(ad.getOnlyImpresson());
                            mHasTacking.put(ad.getOnlyImpresson(), ad);
                            CacheAdManager cacheAdManager = new CacheAdManager();
                            cacheAdManager.updateAdToCache(getAdType(), mFrom, 1, getContext());
                            loadAd(true);
                            LogUtil.d("first", getClass().getName() + "tracking()");
                        }

                        // Records one more show for this source, for every tracking report that
                        // gets this far.
                        SDKHelper.updateFCShowMoreCounDB(from, ad, 1, mContext);

                        if (mAdListener != null) {
                            mAdListener.onAdShow();
                        }
                    }
                }).start();
            }
            result = true;
        }
        return result;
    }

    /**
     * 直接显示这个广告
     */
    public void alwaysShowDialog() {
        // Calls super.show() directly and skips show()'s network and repeat checks. It does
        // nothing once the helper is finished or the activity is finishing, because showing a
        // dialog on a finishing activity fails.
        if (mContext != null && !mHelper.isFinish()) {
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            try {
                super.show();
                // 横竖屏切换的问题
                if (mContext instanceof Activity && mOrientation == 1007) {
                    Activity activity = (Activity) mContext;
                    mOrientation = activity.getRequestedOrientation();
                    LogUtil.d("test1", mOrientation + "");
                    // Locks the orientation to the current configuration, so the screen cannot
                    // rotate while the ad is shown.
                    if ((mContext.getResources().getConfiguration()).orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }

                mCancelHtml = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a toast when there is no network, ignores calls made within 1000 ms of the last
     * accepted one or while showing, and otherwise picks webview or native. For example, a second
     * tap 500 ms after the first does nothing.
     */
    @Override
    public void show() {
        mCancelHtml = false;

        if (!NetWorkUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "network is not available,please check your network", Toast.LENGTH_SHORT).show();
        } else if (System.currentTimeMillis() - mToShowTime < 1000 || isShowing()) {
            // 这里是防止恶意点击等等
        } else {
            mToShowTime = System.currentTimeMillis();
            // The webview path does not show the dialog here. getData(false) runs on a new thread
            // and its UI message decides what happens next.
            if (isShowWebViewAd()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData(false);
                    }
                }).start();
                LogUtil.d("first", getClass().getName() + " show webview");
            } else {
                // 发生这种情况有两种，一种就是广告有问题或者没广告，另外一种就是已经显示过Webview样式了
                mCancelHtml = true;

                LogUtil.d("first", getClass().getName() + " show native");
                showNativeAd();
                if (DebugParam.TEST) {
                    Toast.makeText(mContext, getClass().getName() + " show native ad", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected abstract void showNativeAd();

    /**
     * Returns true if the image file already exists in the image cache folder or was downloaded
     * there. A null URL returns false.
     */
    protected boolean loadImg(String imgUrl) {
        boolean result = false;
        if (imgUrl != null) {
            String target = getSavePathFromUrl(imgUrl);
            if (target != null) {
                File file = new File(target);
                result = file.exists();
                if (!result) {
                    LogUtil.d("load src", imgUrl);
                    result = AdWebViewClient.loadFileFromUrl(imgUrl, target);
                }
            }
        }
        return result;
    }

    /**
     * Builds the target path from the image cache folder and the file name taken from the URL. A
     * null URL gives null.
     */
    protected String getSavePathFromUrl(String url) {
        String result = null;
        if (url != null) {
            result = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(url);
        }
        return result;
    }

    /**
     * 判断是不是需要显示网页的广告
     *
     * @return
     */
    protected boolean isShowWebViewAd() {
        // Needs a helper, a cache entry and a webview count below 1. While the shared count is 1
        // or more, show() falls back to the native ad.
        boolean result = false;
        if (mHelper != null && isSavedData() && mHelper.mWebViewCount < 1) {
            result = true;
        }
        return result;
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Fetches only when the cache is empty. The in-progress flag is cleared in both branches,
        // so the next load can be queued.
        switch (msg.what) {
            case MSG_BACK_REQUEST_AD:
                if (!isSavedData()) {
                    LogUtil.d("first", getClass().getName() + " loadAd13");
                    getData(false);
                    LogUtil.d("first", getClass().getName() + " loadAd3");
                    mIsRequestingData = false;
                } else {
                    mIsRequestingData = false;
                }
                break;

            case MSG_BACK_PRELOAD_REQUEST_AD:
                if (!isSavedData()) {
                    getData(true);
                    mIsRequestingData = false;
                } else {
                    mIsRequestingData = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a network it does nothing: no UI message, and mIsRequestingData is not reset here.
     */
    protected void getData(boolean isPreload) {
        LogUtil.d("first", getClass().getName() + " preload:" + isPreload);
        if (NetWorkUtil.isNetworkAvailable(mContext)) {
            LogUtil.d("loading data", "is loading data");
            AdHttpTask.AdHttpResponse adHttpResponse = null;

            CacheAdManager cacheAdManager = new CacheAdManager();
            CacheAdEntity caEntity = cacheAdManager.getCacheAd(getAdType(), mFrom, getContext());
            boolean fromcache = false;
            // On a cache miss the network is used. If more than 6000 ms have passed since show(),
            // the request is treated as a preload: for example, with show at 0 and the response at
            // 7000 ms, no UI message is sent.
            if (caEntity == null) {
                LogUtil.d("first", "getData() from network");
                adHttpResponse = getDataFromNet();

                // 从网络获取的话就要考虑超时
                if (System.currentTimeMillis() - mToShowTime > MAX_LOADING_TIME) {
                    isPreload = true;
                }

                if (!isPreload) {
                    // Records cache misses and hits for analytics, only for requests that are not
                    // preloads.
                    Agent.onEvent("AD", getClass().getName() + ":Cache_Empty", "-", "1");
                }

            } else {
                LogUtil.d("first", getClass().getName() + ":getData() from cache");
                if (!isPreload) {
                    Agent.onEvent("AD", getClass().getName() + ":Cache_Ready", "-", "1");
                }

                // Wraps the cached JSON as a status-200 response, so cached and network data share
                // one path. fromcache stops it from being stored again.
                adHttpResponse = new AdHttpTask.AdHttpResponse();
                try {
                    AdResponse adResponse = new AdResponse(200, null, getAdType().toString(), new JSONArray(
                            caEntity.getContent()));
                    adHttpResponse.setAdResponse(adResponse);
                    fromcache = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    adHttpResponse = getDataFromNet();
                }
            }

            mIsRequestingData = false;

            Message uiMessage = new Message();
            // A null response becomes code 4 with no obj, which handleUiMessage reports as status
            // 400 with "time out".
            if (adHttpResponse == null) {
                uiMessage.what = 4;
            } else {
                RequestAdResultEntity requestAdResultEntity = new RequestAdResultEntity();
                AdResponse adResponse = adHttpResponse.getAdResponse();
                if (adResponse != null && adResponse.getStatus() == 200) {
                    requestAdResultEntity.setResultType(1);

                    // A network result is stored, unless this is a preload and the cache was
                    // filled in the meantime; then it returns without parsing.
                    if (!fromcache) {
                        if (cacheAdManager.getCacheAd(getAdType(), mFrom, mContext) != null && isPreload) {
                            return;// 如果缓存中有数据就不再缓存
                        } else {
                            // 取到广告后，将广告持久化Sqlit
                            insertToDb(cacheAdManager, adResponse);
                        }
                    }

                    // 解析广告
                    boolean showWebview = false;
                    // If parsing succeeds, code 1 is sent and leads to getAdSuccess. If it fails,
                    // code 2 is sent, which handleUiMessage treats as no ad.
                    if (parserHttpAd((JSONArray) adResponse.getData(), requestAdResultEntity, isPreload)) {
                        showWebview = true;
                    }

                    // 通知页面加载广告
                    if (!isPreload) {

                        if (showWebview) {
                            uiMessage.what = MSG_BACK_REQUEST_AD;
                        } else {
                            uiMessage.what = MSG_BACK_PRELOAD_REQUEST_AD;
                        }
                    }
                } else if (adResponse != null && adResponse.getStatus() != 500) {
                    if (adResponse.getStatus() == 300) {
                        requestAdResultEntity.setResultType(2);
                        uiMessage.what = 2;
                    } else if (adResponse.getStatus() == 400) {
                        requestAdResultEntity.setResultType(4);
                        uiMessage.what = 4;
                    }
                } else {
                    // Reached for status 500 or a null AdResponse, and reported as an error with
                    // status 500.
                    requestAdResultEntity.setResultType(3);
                    uiMessage.what = 3;
                }

                uiMessage.obj = requestAdResultEntity;
            }

            // Preloads only parse and cache the data and never notify the UI.
            if (!isPreload) {
                sendUiMessage(uiMessage);
            }
        }
    }

    /**
     * 数据插入第三方应用数据库中,如果有的话，就替换 默认替换了
     *
     * @param cacheAdManager
     * @param adResponse
     */
    protected void insertToDb(CacheAdManager cacheAdManager, AdResponse adResponse) {
        // Replaces the cached JSON text for this ad type and source.
        cacheAdManager.coverToCache(getAdType(), mFrom, adResponse.getData().toString(), getContext());
    }

    /**
     * Builds the parameters from the context, ad type and source, and lets the subclass add its
     * own through addExtraHttpParams before the request is sent.
     */
    private AdHttpTask.AdHttpResponse getDataFromNet() {
        AdHttpTask task = new AdHttpTask();
        AbsAdRequestParams params = AbsAdRequestParams.getRequestParams(mContext, getAdType(), mFrom);
        addExtraHttpParams(params);

        return task.request(params);
    }

    protected abstract void addExtraHttpParams(AbsAdRequestParams params);

    /**
     * 关闭消息后的回调
     */
    @Override
    public void dismiss() {
        // The order is: close callback, subclass data cleared, report map emptied, webview count
        // released, orientation restored.
        super.dismiss();

        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
        clearData();

        if (mHasTacking != null) {
            mHasTacking.clear();
        }
        if (mShowWebview && mHelper != null && mHelper.mWebViewCount > 0) {
            mHelper.mWebViewCount--;
        }

        mShowWebview = false;

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (mOrientation != 1007) {
                activity.setRequestedOrientation(mOrientation);
                LogUtil.d("test1", mOrientation + "dismiss");
            }
            mOrientation = 1007;
        }
    }

    public abstract void clearData();

    /**
     * Codes 1, 2, 3 and 4 come from getData, while 2000 and 2001 come from tracking. Any exception
     * thrown by subclass handlers is caught and printed.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_BACK_REQUEST_AD:

                    // A successful result is dropped if it arrives 6000 ms or more after show().
                    // For example, a result at 6500 ms is dropped.
                    if (System.currentTimeMillis() - mToShowTime < MAX_LOADING_TIME) {
                        getAdSuccess((RequestAdResultEntity) msg.obj);
                    }

                    break;

                case MSG_UI_SHOW_DIALOG:
                    // 强行弹出这个广告
                    alwaysShowDialog();
                    break;

                case MSG_UI_GET_DATA_TIME_OUT:
                    // 获取广告超时
                    getDataTimeOut();
                    break;

                // Calls onNoAd, then passes null to getAdFailedNotify, so onAdError is not called.
                case 2: {
                    // 请求广告返回失败的情况，没有进一步的信息
                    AdCallbackListener adCallbackListener = getAdListener();
                    if (adCallbackListener != null) {
                        adCallbackListener.onNoAd();
                    }

                    getAdFailedNotify(null);
                }
                break;

                case 4: {
                    // 请求超时
                    MsgEntity msgEntity = new MsgEntity();
                    msgEntity.setStatus(400);
                    msgEntity.setMsg(msg.obj == null ? "time out" : msg.obj.toString());

                    getAdFailedNotify(msgEntity);
                }
                break;

                case 3: {
                    // 请求广告时发生的错误
                    MsgEntity msgEntity = new MsgEntity();
                    msgEntity.setStatus(500);
                    msgEntity.setMsg(msg.obj == null ? "unkonw error" : msg.obj.toString());

                    getAdFailedNotify(msgEntity);
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onAdError is called only when there is an entity. getAdFailed, clearData and
     * onFailedToReceiveAd then always follow, in that order.
     */
    private void getAdFailedNotify(MsgEntity msgEntity) {
        AdCallbackListener adCallbackListener = getAdListener();
        if (adCallbackListener != null && msgEntity != null) {
            adCallbackListener.onAdError(msgEntity);
        }
        getAdFailed();

        clearData();// 清除之前的数据

        if (mAdCallbackListener != null) {
            mAdCallbackListener.onFailedToReceiveAd();
        }
    }

    protected abstract AdCallbackListener getAdListener();

    /**
     * 广告请求失败后的操作
     */
    protected abstract void getAdFailed();

    /**
     * 广告请求成功后的操作
     *
     * @param requestAdResultEntity
     */
    protected abstract boolean getAdSuccess(RequestAdResultEntity requestAdResultEntity);

    /**
     * Hook for tracking's timeout message. It does nothing by default.
     */
    protected void getDataTimeOut() {

    }

    /**
     * 解析返回的广告
     *
     * @param data
     * @param msgEntity
     * @param isPreload
     */
    protected abstract boolean parserHttpAd(JSONArray data, RequestAdResultEntity msgEntity, boolean isPreload);

    protected abstract AdType getAdType();

    /**
     * Returns true only when a background request is queued. With a cache entry it calls
     * getData(false) on the caller's thread and returns false; it also returns false when a
     * request is already in progress and the cache is empty.
     */
    public boolean loadAd() {
        boolean result = true;
        if (!mIsRequestingData && !isSavedData()) {
            mIsRequestingData = true;

            // 没有本地数据时，在后台请求广告
            LogUtil.d("first", getClass().getName() + "loadAd4");
            sendEmptyBackgroundMessage(MSG_BACK_REQUEST_AD);
        } else {
            if (isSavedData()) {
                getData(false);
            }

            result = false;
        }

        return result;
    }

    /**
     * 如果里面已经有数据了，不从网络取
     *
     * @param isPreload
     */
    public boolean loadAd(boolean isPreload) {
        // The preload branch queues the request without setting mIsRequestingData, unlike
        // loadAd(). In the other cases getData(true) runs on the caller's thread.
        boolean result = false;
        if (!isPreload) {
            result = loadAd();
        } else if (!mIsRequestingData && !isSavedData()) {

            LogUtil.d("first", getClass().getName() + "loadAd4");
            result = true;
            sendEmptyBackgroundMessage(MSG_BACK_PRELOAD_REQUEST_AD);

        } else {
            getData(isPreload);
        }
        return result;
    }

    /**
     * Returns true when a background preload is queued. If the cache already has an entry,
     * onReceiveAd is called at once instead.
     */
    public boolean preloadAd() {
        boolean result = true;

        if (!mIsRequestingData && !isSavedData()) {
            mIsRequestingData = true;
            sendEmptyBackgroundMessage(MSG_BACK_PRELOAD_REQUEST_AD);
        } else {
            if (isSavedData() && mAdCallbackListener != null) {
                mAdCallbackListener.onReceiveAd();
            }

            result = false;
        }

        return result;
    }

    /**
     * 清除数据然后加载新广告
     */
    public boolean loadNewAd() {
        // Clears the subclass data and queues a request even when the cache is full, but the
        // background handler still fetches only when the cache is empty.
        boolean result = true;
        if (!mIsRequestingData) {
            clearData();// 用新广告覆盖所有老广告
            mIsRequestingData = true;
            LogUtil.d("first", getClass().getName() + "loadAd11");
            sendEmptyBackgroundMessage(MSG_BACK_REQUEST_AD);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Queries the cache on every call; the result is not kept.
     */
    protected boolean isSavedData() {
        CacheAdManager cacheAdManager = new CacheAdManager();
        CacheAdEntity caEntity = cacheAdManager.getCacheAd(getAdType(), mFrom, getContext());

        return caEntity != null;
    }

    /**
     * Also requires the entry's resources to be cached.
     */
    protected boolean isSavedRes() {
        CacheAdManager cacheAdManager = new CacheAdManager();
        CacheAdEntity caEntity = cacheAdManager.getCacheAd(getAdType(), mFrom, getContext());

        return caEntity != null && caEntity.isResouceCached();
    }

    /**
     * 设置高度
     *
     * @param width  宽度比列
     * @param height 高度
     */
    protected void setSizeAndPosition(double width, double height) {
        // Both values are fractions of the display size: width 0.8 and height 0.5 on a 1080x1920
        // display give 864x960. dimAmount 0 leaves the background undimmed.
        try {
            WindowManager windowManager = this.getWindow().getWindowManager();
            Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();

            lp.height = (int) (display.getHeight() * height); // 高度按屏幕比例设置
            lp.width = (int) (display.getWidth() * width);
            lp.alpha = 1.0f; // 设置本身透明度
            lp.dimAmount = 0.0f; // 设置背景透明度
            this.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setmAdListener(AdCallbackListener mAdListener) {
        this.mAdListener = mAdListener;
    }

    /**
     * Both download callbacks are left empty in this class.
     */
    @Override
    public void onLocalDownload() {
    }

    @Override
    public void onUnlocalDownload() {
    }

}
