/*
 * Full-screen ad dialog that shows either a web-view ad, inflated from a remote layout, or a
 * native layer, chosen by isShowWebViewAd() each time init() runs. Ad JSON arrives in
 * parserHttpAd: a normal load hands the first entity to the web layout (loaded on mUiHandler) or
 * to loadNativeImage. A preload instead passes the HTML page to loadImg, scans its resource block
 * for image names, loads those images, marks the cache ready and notifies the callback listener.
 * Page-load, error and click events come back through the IWebViewListener methods, which update
 * the cache, record tracking and forward clicks. dismiss() tears down the web layout so the next
 * init() inflates a new one.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.webview.AdWebView;
import com.mobvista.sdk.ad.webview.AdWebViewLayout;
import com.mobvista.sdk.ad.webview.IWebViewListener;
import com.mobvista.sdk.framework.agent.Agent;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.sdk.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.framework.http.IDownloadListener;
import com.mobvista.sdk.framework.http.RequestPackage;
import com.mobvista.framework.utils.FileUtil;
import com.mobvista.sdk.utils.SDKEntityParserUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class WebViewDialog extends AbsSizeDialog implements IWebViewListener {
    /**
     * The same path is used to inflate the layout and to look up the "mobvista_webview" id in it,
     * so both must name one layout.
     */
    private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_webview_dialog.xml";
    protected View.OnClickListener mOnClickListener;
    protected FrameLayout mNativeLayout;
    protected AdWebViewLayout mAdWebViewLayout;
    protected ImageView closeButton;
    /**
     * Guards the one-time build of the root, native layer and close button; the web part is
     * rebuilt separately because dismiss() nulls it.
     */
    private boolean isInitedWebViewDialog;
    protected RelativeLayout mRootView;
    protected View mWebViewAdXmlLayout;
    /**
     * Passed to showAnimation when the dialog is always shown, so the loaded page is expected to
     * define an animation() function.
     */
    public static final String START_METHOD = "javascript:animation()";

    /**
     * Default theme is translucent with no title bar; the helper kept in mHelper later becomes the
     * web-view click listener in init().
     */
    public WebViewDialog(Context context, SDKHelper helper, String from) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar, from, helper);
        mHelper = helper;
    }

    public WebViewDialog(Context context, SDKHelper helper, String from, int style) {
        super(context, style, from, helper);
        mHelper = helper;
    }

    public WebViewDialog(Context context, SDKManager manager) {
        // "2d_fullscreen" is the default source tag; it ends up in mFrom and is sent with requests
        // by addExtraHttpParams.
        this(context, manager.getHelper(), "2d_fullscreen");
    }

    public WebViewDialog(Context context, SDKManager manager, String from) {
        this(context, manager.getHelper(), from);
    }

    public WebViewDialog(Context context, SDKHelper helper) {
        this(context, helper, "2d_fullscreen");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Safe to call repeatedly: the first block runs once, and the branches below either attach a
     * web layout when none exists or just switch visibility between the web and native layers.
     */
    protected void init() {
        if (!isInitedWebViewDialog) {
            mRootView = new RelativeLayout(mContext);
            setContentView(mRootView);
            // setContentView gives the root its layout params, so they can only be changed after
            // that call.
            mRootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mRootView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            isInitedWebViewDialog = true;
            mNativeLayout = new FrameLayout(mContext);
            mNativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // ARGB colour: alpha 0x88 (136 of 255, about 53%) over black, dimming what lies behind
            // the dialog.
            mNativeLayout.setBackgroundColor(0x88000000);
            // Being clickable, the dim layer takes taps on its area and turns them into a dismiss.
            mNativeLayout.setClickable(true);
            mNativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewDialog.this.dismiss();
                }
            });
            mRootView.addView(mNativeLayout);

            closeButton = new ImageView(mContext);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewDialog.this.dismiss();
                }
            });
            closeButton.setImageBitmap(ImageUtil.decodeFileLikeResource(this, mContext, "/mvsdk/res/drawable/mobvista_close_black.png"));
            RelativeLayout.LayoutParams cblp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cblp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cblp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setLayoutParams(cblp);
        }

        // No web layout yet, either on first use or after dismiss() cleared it; a leftover
        // inflated view is reused, otherwise the layout is inflated again.
        if (mAdWebViewLayout == null && isShowWebViewAd()) {
            if (mWebViewAdXmlLayout == null) {
                RemoteLayoutInflater inflater = new RemoteLayoutInflater(mContext);
                mWebViewAdXmlLayout = inflater.inflate(LAYOUT_XML, null);
            }
            mRootView.addView(mWebViewAdXmlLayout);
            mAdWebViewLayout = (AdWebViewLayout) mWebViewAdXmlLayout.findViewById(R.getViewID(LAYOUT_XML, "mobvista_webview"));
            mAdWebViewLayout.setIWebViewOnClickListener(this);
            mAdWebViewLayout.addIDownloadType(this);
            // Replaces any listener given through setOnClickListener each time the web layout is
            // built.
            mOnClickListener = mHelper;
            // Removing and re-adding puts the close button last, drawing it above the new web
            // layout; removing first also avoids adding a view that already has a parent, which
            // addView rejects.
            mRootView.removeView(closeButton);
            mRootView.addView(closeButton);
        } else if (isShowWebViewAd()) {
            if (mWebViewAdXmlLayout != null && mWebViewAdXmlLayout.getVisibility() == View.GONE) {
                mWebViewAdXmlLayout.setVisibility(View.VISIBLE);
            }
            if (mNativeLayout != null) {
                mNativeLayout.setVisibility(View.GONE);
            }
        } else if (!isShowWebViewAd()) {
            if (mNativeLayout != null && mNativeLayout.getVisibility() == View.GONE) {
                mNativeLayout.setVisibility(View.VISIBLE);
            }
            if (mWebViewAdXmlLayout != null) {
                mWebViewAdXmlLayout.setVisibility(View.GONE);
            }

        }
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }


    /**
     * Re-applies the size and position for the new configuration, for example after rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        setSizeAndPosition();
    }

    @Override
    public void show() {
        // Loading is hidden and size applied only after super.show(), once the window is up.
        super.show();
        hideLoading();
        setSizeAndPosition();
    }

    abstract void loadNativeImage(WebViewAdEntity webAdEntity);

    protected void setSizeAndPosition() {
        setSizeAndPosition(1d, 1d);
    }

    @Override
    public AdCallbackListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdCallbackListener listener) {
        mAdListener = listener;
    }

    @Override
    protected void getAdFailed() {
        if (mAdListener != null) {
            mAdListener.onNoAd();
        }
    }

    @Override
    protected boolean getAdSuccess(RequestAdResultEntity result) {
        return false;
    }

    public void hideLoading() {
        if (mAdWebViewLayout != null) {
            mAdWebViewLayout.closePrepareDownload();
        }
    }

    private void showLoading() {
        if (mAdWebViewLayout != null) {
            mAdWebViewLayout.prepareDownload();
        }
    }

    @Override
    public void alwaysShowDialog() {
        super.alwaysShowDialog();
        if (mAdWebViewLayout != null) {
            mAdWebViewLayout.showAnimation(START_METHOD);

            if (mHelper != null && mShowWebview) {
                mHelper.mWebViewCount++;
            }
        }
        LogUtil.d("first", this.getClass().getName() + " to start animation() WebViewDialog");
    }

    @Override
    protected AdType getAdType() {
        return AdType.full_screen;
    }

    @Override
    protected void addExtraHttpParams(AbsAdRequestParams params) {
        // Tags the request with the source and marks it as a web-view request; a null params
        // object is skipped.
        if (params != null) {
            params.setFrom(mFrom);
            params.setWebView(true);
        }
    }

    @Override
    protected boolean isSavedData() {
        return isSavedRes();
    }

    @Override
    protected boolean parserHttpAd(JSONArray dataJsonArray, RequestAdResultEntity result, final boolean isPreload) {
        boolean parserSuccess = false;
        if (dataJsonArray != null && result != null) {
            try {
                ArrayList<ApkAdEntity> entityList = SDKEntityParserUtil.
                        instanceWebViewEntityAdEntityFromJsonObj(dataJsonArray, mFrom, getContext());
                result.setEntityList(entityList);
                if (entityList != null && entityList.size() > 0) {
                    // The cast relies on the parser building WebViewAdEntity objects.
                    final WebViewAdEntity webViewAdEntity = (WebViewAdEntity) entityList.get(0);
                    // A normal load shows the ad now. A preload only fetches files for a later
                    // show.
                    if (!isPreload) {
                        if (isShowWebViewAd() && mAdWebViewLayout != null) {
                            mAdWebViewLayout.setEntityList(entityList);
                            mAdWebViewLayout.setEntity(webViewAdEntity);
                            // WebView calls are posted to the UI thread; isPreload is false here,
                            // so loadUrl receives isReload false.
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewDialog.this.loadUrl(webViewAdEntity, isPreload);
                                }
                            });
                        } else
                            loadNativeImage(webViewAdEntity);
                    } else if (webViewAdEntity != null && webViewAdEntity.getHtmlUrl() != null) {
                        preloadImgBeforLoadHtml(entityList);
                        mIsRequestingData = false;
                        if (mUiHandler != null) {
                            // onReceiveAd is posted before preloadUrl runs, so a listener can get
                            // onReceiveAd and later onFailedToReceiveAd from the same preload.
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAdCallbackListener != null)
                                        mAdCallbackListener.onReceiveAd();
                                }
                            });
                        }
                        preloadUrl(webViewAdEntity);
                    }
                }
                parserSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parserSuccess;
    }

    abstract void preloadImgBeforLoadHtml(ArrayList<ApkAdEntity> entityList);

    /**
     * Assumes init() has built mAdWebViewLayout; parserHttpAd only calls this after checking it is
     * non-null.
     */
    protected void loadUrl(WebViewAdEntity webViewAdEntity, boolean isReload) {
        mAdWebViewLayout.loadUrl(webViewAdEntity, isReload);
        LogUtil.d("first", this.getClass().getName() + " loadUrl");
    }

    /**
     * Returns true once the page is saved and scanned, whether or not a cancel stopped the image
     * loop; every other path, including a null entity or URL, posts onFailedToReceiveAd.
     */
    public boolean preloadUrl(WebViewAdEntity webViewAdEntity) {
        boolean isSuccess = false;
        BufferedReader bf = null;
        if (webViewAdEntity != null) {
            try {
                if (webViewAdEntity.getHtmlUrl() != null) {
                    String htmlUrl = webViewAdEntity.getHtmlUrl();
                    boolean isSaved = loadImg(htmlUrl);
                    if (isSaved) {
                        String prePath = webViewAdEntity.getHtmlUrl().
                                substring(0, webViewAdEntity.getHtmlUrl().
                                        lastIndexOf("/"));
                        String savePath = getSavePathFromUrl(htmlUrl);
                        bf = new BufferedReader(
                                new InputStreamReader(FileUtil.readFileInputStream(savePath)));
                        boolean isReadedOver = false;
                        String startRes = "<xml";
                        String startKey = "webview_resource";
                        String endRes = "</xml>";
                        String startPic = "pic src=\"";
                        boolean isReadingRes = false;
                        ArrayList<String> imgList = new ArrayList<String>();
                        String line;
                        // Reads line by line until end of file, a cancel, or the inner loop seeing
                        // the closing tag.
                        while (!isReadedOver && !mCancelHtml && ((line = bf.readLine()) != null)) {
                            // A line starting with "<xml" and containing "webview_resource" opens
                            // the resource block; pic entries before it are ignored.
                            if (line.length() >= startRes.length()
                                    && line.substring(0, startRes.length()).equals(startRes))
                                if (line.contains(startKey)) isReadingRes = true;
                            // Only a line that is exactly "</xml>" ends the block here.
                            if (isReadingRes && line.equals(endRes)) {
                                break;
                            }
                            // a single line may hold several pic entries
                            while (isReadingRes && line != null && line.contains(startPic) && !mCancelHtml) {
                                line = line.substring(line.indexOf(startPic) + startPic.length());
                                // A pic entry with no closing quote makes substring throw; the
                                // outer catch then counts it as a failed preload.
                                String startName = line.substring(0, line.indexOf("\""));
                                line = line.substring(line.indexOf(">") + 1);
                                String imgUrl;
                                try {
                                    URL relativeURL = new URL(prePath);
                                    imgUrl = new URL(relativeURL, startName).toURI().toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    imgUrl = startName;
                                }
                                imgList.add(imgUrl);
                                // The closing tag may follow the last pic on the same line,
                                // possibly with spaces, which also ends the whole scan.
                                if ((isReadingRes && line.equals(endRes)) || line.replace(" ", "").equals(endRes)) {
                                    isReadedOver = true;
                                    break;
                                }
                            }
                        }

                        // Images load in the order they appear; a cancel stops before the next
                        // one.
                        for (String url : imgList) {
                            loadImg(url);
                            if (mCancelHtml) break;
                        }

                        // The cache is marked ready only when no cancel occurred.
                        if (!mCancelHtml) {
                            CacheAdManager cm = new CacheAdManager();
                            cm.updateAdToCache(getAdType(), mFrom, true, getContext());
                            LogUtil.d("webview native", this.getClass().getName() + ":res ready");
                        }
                        Agent.onEvent("AD", "webview", this.getClass().getName() + ":reload files succeed", webViewAdEntity.getHtmlUrl());

                        isSuccess = true;
                        // The cancel flag is reset so it does not stop the next preload.
                        mCancelHtml = false;
                    }
                }
            } catch (Exception e) {
                // Any exception, including read errors and malformed entries, logs an event with
                // the campaign id and leads to the failure callback below.
                e.printStackTrace();
                Agent.onEvent("AD", "Preload_Ad_Img_Failed", webViewAdEntity.getCampaignid() + "", "1");
            } finally {
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (isSuccess) {
            return true;
        } else {
            if (mUiHandler != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdCallbackListener != null) {
                            mAdCallbackListener.onFailedToReceiveAd();
                        }
                    }

                });
            }
            return false;
        }
    }

    /**
     * Builds a path by appending the URL text to SDCardUtil.HTML_FOLDER: "ads/a/index.html"
     * becomes HTML_FOLDER + "ads/a/index.html", while null input or any ".." segment, as in
     * "ads/../x", gives null.
     */
    public static String createSavePath(String fileUrl) {
        if (null == fileUrl) {
            return null;
        }
        for (String segment : fileUrl.split("/")) {
            if ("..".equals(segment)) {
                return null;
            }
        }
        return SDCardUtil.HTML_FOLDER + fileUrl;
    }


    /**
     * Writes each downloaded chunk to savePath, opening the stream on the first chunk and creating
     * parent folders and the file if needed. A failing chunk sets isError and later chunks are
     * still attempted.
     */
    static class HTMLDownloadListener implements IDownloadListener {

        private String savePath;
        private FileOutputStream fos;
        private boolean isError;

        HTMLDownloadListener(String path) {
            savePath = path;
        }

        @Override
        public void onProgressChanged(byte[] data, int offset, int len,
                                      int percent) {
            try {
                if (fos == null) {
                    File file = new File(this.savePath);
                    if (!file.exists()) {
                        // A path with no parent folder makes getParentFile() return null; the
                        // resulting exception is caught and sets isError.
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                }
                fos.write(data, offset, len);
            } catch (Exception e) {
                isError = true;
                e.printStackTrace();
            }
        }

        boolean isError() {
            return isError;
        }
    }

    /**
     * A plain GET of the given URL with no query parameters and no body.
     */
    static class HTMLRequestPackage extends AbstractRequestPackage {

        private String reqUrl;

        public HTMLRequestPackage(String url) {
            this.reqUrl = url;
        }

        @Override
        public String getUrl() {
            return this.reqUrl;
        }

        @Override
        public int getRequestType() {
            return RequestPackage.TYPE_GET;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    public void clearData() {
        if (mAdWebViewLayout != null)
            mAdWebViewLayout.clearData();
    }

    @Override
    public boolean loadAd() {
        // The parent's result is returned unchanged.
        boolean isShowCache = super.loadAd();
        LogUtil.d("first", this.getClass().getName() + "loadAd12");
        return isShowCache;

    }


    @Override
    public boolean loadNewAd() {
        return super.loadNewAd();
    }

    @Override
    public void dismiss() {
        // Data is cleared and the web layout released after the window is dismissed, on every
        // dismiss path. The next init builds a new one.
        super.dismiss();
        clearData();
        if (mAdWebViewLayout != null) {
            mAdWebViewLayout.onDestory();
            // Removing the view and nulling both fields makes init() inflate and attach a new
            // layout instead of reusing this one.
            mRootView.removeView(mWebViewAdXmlLayout);
            mWebViewAdXmlLayout = null;
            mAdWebViewLayout = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Dialog's own back handling only cancels when cancelable; the explicit dismiss() closes
        // it either way, and a second dismiss finds the layout already null.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onWebViewClick() {
        if (mAdListener != null) {
            mAdListener.onAdClick();
        }
        if (mOnClickListener != null && mAdWebViewLayout != null) {
            // The web layout is passed as the clicked view, after the ad listener has been told.
            mOnClickListener.onClick(mAdWebViewLayout);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The blank page is skipped so only real ad content updates the cache and records
        // tracking.
        if (!url.equals("about:blank") && mAdWebViewLayout != null) {
            LogUtil.d("first", this.getClass().getName() + " resource finished");
            CacheAdManager cm = new CacheAdManager();
            cm.updateAdToCache(getAdType(), mFrom, true, getContext());
            hideLoading();
            AdWebView awv = (AdWebView) view;
            // Tracking is recorded only for a first, non-reload load with saved data, and setting
            // mShowWebview lets alwaysShowDialog count the show.
            if (isSavedData() && awv != null && !awv.isReload()) {
                LogUtil.d("first", this.getClass().getName() + "showWebView()");
                tracking((WebViewAdEntity) mAdWebViewLayout.getEntity(), mFrom);
                mShowWebview = true;
            }
            LogUtil.d("showAnimation", this.getClass().getName() + "isshow");
            Agent.onEvent("AD", "webview", this.getClass().getName() + ":show webview", url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Posted so getAdFailed, and thus onNoAd, runs on mUiHandler; each error callback posts
        // once.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                getAdFailed();
            }
        });

        Agent.onEvent("AD", "webview", this.getClass().getName() + ":load files failed", failingUrl);

    }


    @Override
    protected void showNativeAd() {
        loadAd();
    }

}
