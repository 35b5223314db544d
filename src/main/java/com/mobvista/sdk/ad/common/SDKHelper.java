/*
 * Shows, preloads and tracks ad surfaces: app wall, floating icon, banner, overlay, native, quit,
 * return, splash and full-screen web view dialogs. Most dialogs are cached in fields, so later
 * show and load calls reuse the same instance. On a worker thread, loadDefaultAd reads each ad
 * type's state from PreloadPref. On first run it fetches ad data into the cache through getData;
 * once a type has been shown, it posts to mUiHandler to build and preload that dialog. Show
 * methods record the "sure" state that drives this. Clicks go through onClick into download, which
 * either opens the app, installs a finished file, or resolves redirects with getDownloadUrl on a
 * new thread before handing off to DownloadHelper. onDestory drops the cached dialogs and
 * mContext.
 */
package com.mobvista.sdk.ad.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.framework.utils.PackageUtil;
import com.mobvista.sdk.Manager.ISDKHelper;
import com.mobvista.sdk.Manager.SDKControl;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.dialog.NativeAdDialog;
import com.mobvista.sdk.ad.dialog.NativeOverLayDialog;
import com.mobvista.sdk.ad.dialog.OverLayDialog;
import com.mobvista.sdk.ad.dialog.QuitDialog;
import com.mobvista.sdk.ad.dialog.ReturnedDialog;
import com.mobvista.sdk.ad.dialog.SplashDialog;
import com.mobvista.sdk.ad.dialog.WebViewDialog;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.ad.http.UrlCheckResponser;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.base.BaseWorkerClass;
import com.mobvista.sdk.common.DownloadHelper;
import com.mobvista.sdk.db.FrequenceCapOperator;
import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.framework.agent.Agent;
import com.mobvista.sdk.framework.download.CoreDownloadHelp;
import com.mobvista.sdk.framework.download.DownloadOperator;
import com.mobvista.sdk.framework.download.DownloadServiceUtil;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.AsyncImageLoader;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.Manifest;
import com.mobvista.sdk.utils.PreloadPref;
import com.mobvista.sdk.utils.SDKUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class SDKHelper extends BaseWorkerClass implements View.OnClickListener, ISDKHelper {

	/**
	 * Loads creative images for showAdView; onDestory clears its cache and sets it to null.
	 */
	private AsyncImageLoader mImageloader = new AsyncImageLoader();
	/**
	 * Keyed by AdType name (banner, overlay); each put replaces the listener stored for that type,
	 * and null listeners are never stored.
	 */
	private HashMap<String, AdCallbackListener> mClickListenerMap = new HashMap<String, AdCallbackListener>();
	protected HandlerThread mDBHandlerThread;

	public int mWebViewCount = 0;
	/**
	 * Set to true by onDestory; read through isFinish and overwritable through setFinish.
	 */
	private boolean mFinish = false;
	private BannerAdImageLayout mBannerView;
	private AppWallAdDialog mFloatIconDialog;
	private AppWallAdDialog mAppWallDialog;
	private NativeAdDialog mNativeAdDialog;
	private NativeOverLayDialog mNativeOverLayDialog;

	private QuitDialog mQuitWebView;
	private ReturnedDialog mReturnedWebView;
	private SplashDialog mSplashDialog;
	private WebViewDialog mFullScreenDialog;
	private OverLayDialog mOverLayDialog;
	/**
	 * Set by showBackAd; loadDefaultAd only looks at the returned-ad state while this is true.
	 */
	private boolean mShowBackAd;

	/**
	 * Last click time per download URL, used by download to drop repeats; entries are never
	 * removed here.
	 */
	private HashMap<String, Long> mPreClickTime = new HashMap<String, Long>();
	/**
	 * 300000 ms is five minutes, the pause length showReturnAds requires before it shows a return
	 * ad.
	 */
	private static final long SHOW_PAUSE_LIMIT_TIME = 300000;
	/**
	 * Starts at Long.MAX_VALUE, so before the first onPause the difference in showReturnAds is
	 * negative and no return ad can appear.
	 */
	private long mPauseTime = Long.MAX_VALUE;

	/**
	 * Counts showQuitAds calls; odd counts show the quit dialog, even counts pass the back press
	 * on to the activity.
	 */
	private int mQuitCount = 0;

	/**
	 * Returns the app wall dialog, which is null until showAppWall or loadAppWallDatas creates it
	 * and again after onDestory.
	 */
	@Override
	public AppWallAdDialog getmFullScreenDialog() {
		return mAppWallDialog;
	}

	/**
	 * Initialises Agent event reporting with the given context and keeps that context as mContext,
	 * which every show and load method builds on.
	 */
	public SDKHelper(Context c) {

		super(c);
		Agent.init(c);
		mContext = c;
	}

	/**
	 * Writes static Manifest fields, so the key and id are shared by every SDKHelper instance in
	 * the process.
	 */
	public void setKey(String apiKey, int appId) {
		Manifest.appId = appId;
		Manifest.apiKey = apiKey;

	}

	/**
	 * Marks the app wall as shown, then reuses the cached dialog, resetting its source and turning
	 * off dismiss notification because loadAppWallDatas may have created it differently.
	 */
	@Override
	public void showAppWall(AdCallbackListener adListener) {
		Agent.onEvent("AD", "Show_AppWall", "-", "1");

		PreloadPref pp = new PreloadPref(mContext);

		pp.putAppWallState(PreloadPref.StateAdType.sure + Constant.SDK_VERSION_NAME);

		if (mAppWallDialog == null) {
			mAppWallDialog = new AppWallAdDialog(mContext, this, false,
					"3d_appwall", null);

		} else {
			mAppWallDialog.setFrom("3d_appwall");
			mAppWallDialog.setIsNotifyDismiss(false);
		}

		mAppWallDialog.setAdListener(adListener);
		mAppWallDialog.show();

	}

	/**
	 * Returns false only when c is null. The context c is used only when the dialog is first
	 * created, so a reused dialog keeps its original context while its source, icon name and
	 * dismiss flag are refreshed.
	 */
	public boolean showFloatIconAd(AdCallbackListener adListener,
			boolean isNotifyDismiss, String from, String icon_name, Context c) {
		if (c == null) {
			return false;
		}

		if (mFloatIconDialog == null) {
			mFloatIconDialog = new AppWallAdDialog(c, this, isNotifyDismiss,
					from, icon_name);
		} else {
			mFloatIconDialog.setFrom(from);
			mFloatIconDialog.setIconName(icon_name);
			mFloatIconDialog.setIsNotifyDismiss(isNotifyDismiss);
		}
		mFloatIconDialog.setAdListener(adListener);
		mFloatIconDialog.show();
		return true;
	}

	/**
	 * Same as the two-argument form with no listener, which also clears any listener already on
	 * the layout.
	 */
	public void showBanner(BannerAdImageLayout layout) {
		showBanner(layout, null);
	}

	/**
	 * The layout always receives the given listener, even null, while the map only records
	 * non-null ones. Only the most recent layout is kept in mBannerView, so onDestory destroys
	 * that one alone.
	 */
	@Override
	public void showBanner(BannerAdImageLayout layout,
			AdCallbackListener listener) {
		Agent.onEvent("AD", "Show_BannerAd", "-", "1");

		if (layout != null) {

			if (listener != null) {
				mClickListenerMap.put(AdType.banner.toString(), listener);
			}
			layout.setAdListener(listener);
			layout.showAd();
			layout.setHelper(this);
			mBannerView = layout;
		}
	}

	@Override
	public void showOverlayAd(AdCallbackListener listener) {

		Agent.onEvent("AD", "Show_OverlayAd", "-", "1");

		// The theme follows the current activity: a full-screen activity gets the full-screen
		// translucent theme so the overlay does not bring back the status bar.
		if (mOverLayDialog == null) {
			if (isFullScreen(mContext)) {
				mOverLayDialog = new OverLayDialog(mContext, null, this,
						"html_overlay", true,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			} else {

				mOverLayDialog = new OverLayDialog(mContext, null, this,
						"html_overlay", true,
						android.R.style.Theme_Translucent_NoTitleBar);
			}

		} else {
			// For a reused dialog the listener is set before and after show; a newly created
			// dialog gets it only after show.
			mOverLayDialog.setmAdListener(listener);
		}
		mOverLayDialog.show();
		mOverLayDialog.setmAdListener(listener);

		// Records the overlay as shown so the next loadDefaultAd preloads the overlay dialog
		// instead of fetching raw data.
		PreloadPref pp = new PreloadPref(mContext);
		if (pp.getOverlayState() == null
				|| !pp.getOverlayState().equals(PreloadPref.StateAdType.sure)) {
			pp.putOverlayState(PreloadPref.StateAdType.sure);
		}

		if (listener != null) {
			mClickListenerMap.put(AdType.overlay.toString(), listener);
		}

	}

	/**
	 * The listener is used only when the dialog is first created; later calls show the cached
	 * dialog with its original listener.
	 */
	public void showNativeFlyInAd(AdCallbackListener listener) {
		Agent.onEvent("AD", "Show_NativeFlyInAd", "-", "1");
		if (mNativeAdDialog == null) {
			mNativeAdDialog = new NativeAdDialog(mContext, this, listener);
		}
		mNativeAdDialog.show();
	}

	/**
	 * As with the fly-in ad, a listener passed after the first call is ignored.
	 */
	public void showNativeOverLayAd(AdCallbackListener listener) {
		Agent.onEvent("AD", "Show_NativeOverLayAd", "-", "1");
		if (mNativeOverLayDialog == null) {
			mNativeOverLayDialog = new NativeOverLayDialog(mContext, this,
					listener);
		}
		mNativeOverLayDialog.show();
	}

	/**
	 * Blocking network call, run from the loadDefaultAd worker thread. It does nothing when
	 * offline or when the cache already holds this type and source. The cache is checked again
	 * after the response, so data cached meanwhile by another caller is not overwritten. Only
	 * status 200 responses are stored.
	 */
	protected void getData(AdType adType, String from, Context context) {
		if (!NetWorkUtil.isNetworkAvailable(mContext)) {
			return;
		}

		LogUtil.d("loading data", "is loading data");
		CacheAdManager manager = new CacheAdManager();
		AdHttpTask task = new AdHttpTask();
		AbsAdRequestParams params = AbsAdRequestParams.getRequestParams(
				mContext, adType, from);
		params.setWebView(true);

		if (!manager.hasCacheAd(adType, from, context)) {
			AdHttpTask.AdHttpResponse httpResponse = task.request(params);

			if (httpResponse != null) {

				AdResponse rsp = httpResponse.getAdResponse();
				if (rsp != null) {
					if (rsp.getStatus() == 200) {
						if (!manager.hasCacheAd(adType, from, context)) {
							manager.coverToCache(adType, from, rsp.getData()
									.toString(), context);
						}
					}
				}
			}
		}
	}

	/**
	 * Work runs on a new thread because getData performs HTTP requests. For each type, a null
	 * state means never seen: the state is stored as "not" and raw data is fetched. A "sure" state
	 * instead flags the dialog for preloading on the UI side. Example: on first launch the quit
	 * state is null, so quit_overlay data is fetched. After showQuitAds stores sure plus the
	 * version, the next launch sets initQuit and loadQuitDatas runs.
	 */
	@Override
	public void loadDefaultAd() {

		if (mContext != null) {
			new Thread(new Runnable() {
				// Fields rather than locals so the inner Runnable posted to mUiHandler can read
				// values set on this thread.
				boolean initBack;
				boolean initOverlay;
				boolean initQuit;

				@Override
				public void run() {
					PreloadPref pp = new PreloadPref(mContext);
					String sat = pp.getOverlayState();

					if (sat == null) {
						pp.putOverlayState(PreloadPref.StateAdType.not);
						getData(AdType.overlay, "html_overlay",
								mContext);
					} else if (sat.equals(PreloadPref.StateAdType.sure.toString())) {
						initOverlay = true;
					}

					if (mShowBackAd) {

						String sat3 = pp.getReturnedState();

						if (sat3 == null) {
							// The state carries the SDK version, so a value written under another
							// version matches neither null nor sure plus the current version, and
							// that type is neither fetched nor preloaded.
							pp.putReturnedState(PreloadPref.StateAdType.not + Constant.SDK_VERSION_NAME);
							getData(AdType.overlay,
									"back_fullscreen", mContext);
						} else if (sat3.equals(PreloadPref.StateAdType.sure.toString()
								+ Constant.SDK_VERSION_NAME)) {
							initBack = true;
						}
					}

					String sat4 = pp.getQuitState();

					if (sat4 == null) {
						pp.putQuitState(PreloadPref.StateAdType.not + Constant.SDK_VERSION_NAME);
						getData(AdType.overlay, "quit_overlay",
								mContext);
					} else if (sat4.equals(PreloadPref.StateAdType.sure.toString()
							+ Constant.SDK_VERSION_NAME)) {
						initQuit = true;
					}

					// Dialog construction is handed to mUiHandler rather than done on this worker
					// thread.
					mUiHandler.post(new Runnable() {

						@Override
						public void run() {

							if (initOverlay) {
								loadOverlayDatas();
							}
							if (initBack) {

								loadReturnedDatas(android.R.style.Theme_Translucent_NoTitleBar);
							}

							if (initQuit) {
								loadQuitDatas();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Always replaces any cached quit dialog with a new one, then preloads it.
	 */
	private void loadQuitDatas() {
		if (mContext != null) {
			mQuitWebView = new QuitDialog(mContext, null, this);

			mQuitWebView.preloadAd();
		}
	}

	/**
	 * Only builds the returned dialog; unlike the other load methods it starts no preload.
	 */
	private void loadReturnedDatas(int theme) {
		if (mContext != null) {
			mReturnedWebView = new ReturnedDialog(mContext, null, this,
					"back_fullscreen", theme);

		}

	}

	public void loadOverlayDatas() {
		loadOverlayDatas(null);
	}

	/**
	 * Does nothing when mContext is null, as after onDestory. Otherwise it creates the overlay
	 * dialog if absent using the same theme rule as showOverlayAd, attaches acl when given, and
	 * starts the preload.
	 */
	public void loadOverlayDatas(AdCallbackListener acl) {

		if (mContext != null) {
			if (mOverLayDialog == null) {
				if (isFullScreen(mContext)) {
					mOverLayDialog = new OverLayDialog(
							mContext,
							null,
							this,
							"html_overlay",
							true,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				} else {

					mOverLayDialog = new OverLayDialog(mContext, null, this,
							"html_overlay", true,
							android.R.style.Theme_Translucent_NoTitleBar);
				}
			}

			if (acl != null) {
				mOverLayDialog.setAdCallbackListener(acl);
			}
			Agent.onEvent("AD", "publiser_load_Overlay", "-", "1");
			mOverLayDialog.preloadAd();
		}

	}

	/**
	 * Tests the FLAG_FULLSCREEN bit of the window flags; any non-Activity context, such as an
	 * application context, counts as not full screen.
	 */
	public boolean isFullScreen(Context activity) {
		if (activity instanceof Activity) {
			if ((((Activity) activity).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public void loadFloatIconDatas(String iconName) {
		loadFloatIconDatas(iconName, null);
	}

	/**
	 * The icon name is applied only when the dialog is first created, so later calls keep the
	 * first name.
	 */
	public void loadFloatIconDatas(String iconName, AdCallbackListener acl) {
		if (mFloatIconDialog == null) {
			mFloatIconDialog = new AppWallAdDialog(mContext, this, false,
					SDKUtils.FROM_FLOATING_ICON);
			mFloatIconDialog.setIconName(iconName);
		}

		if (acl != null) {
			mFloatIconDialog.setAdCallbackListener(acl);
		}
		mFloatIconDialog.preloadAd();
	}

	/**
	 * Creates the app wall dialog on first use, attaches acl when given, and starts preloading its
	 * content.
	 */
	public void loadAppWallDatas(AdCallbackListener acl) {
		if (mAppWallDialog == null) {
			mAppWallDialog = new AppWallAdDialog(mContext, this, false,
					"3d_appwall");
		}

		if (acl != null) {
			mAppWallDialog.setAdCallbackListener(acl);
		}
		Agent.onEvent("AD", "publiser_load_AppWall", "-", "1");
		mAppWallDialog.preloadAd();

	}

	public void loadAppWallDatas() {
		loadAppWallDatas(null);
	}

	public void loadFullScreenDatas(FullScreenDialog fsd) {
		loadFullScreenDatas(fsd, null);
	}

	/**
	 * No-op for a null dialog; the listener is replaced only when acl is non-null.
	 */
	public void loadFullScreenDatas(FullScreenDialog fsd, AdCallbackListener acl) {
		if (fsd != null) {
			if (acl != null) {
				fsd.setAdCallbackListener(acl);
			}

			Agent.onEvent("AD", "publiser_load_FullScreen", "-", "1");
			fsd.preloadAd();
		}
	}

	/**
	 * Adopts the caller's dialog as the cached overlay unless it is already showing. This method
	 * never calls show itself. Setting this helper as click listener routes clicks into onClick
	 * and then download.
	 */
	public void showOverlayAd(AdCallbackListener listener, OverLayDialog dialog) {

		if (dialog != null && dialog.isShowing()) {
			return;
		} else {
			mOverLayDialog = dialog;
			mOverLayDialog.setmAdListener(listener);
			mOverLayDialog.setOnClickListener(this);
		}

		PreloadPref pp = new PreloadPref(mContext);
		if (pp.getOverlayState() == null
				|| !pp.getOverlayState().equals(PreloadPref.StateAdType.sure)) {
			pp.putOverlayState(PreloadPref.StateAdType.sure);
		}

		if (listener != null) {

			mClickListenerMap.put(AdType.overlay.toString(), listener);
		}
	}

	/**
	 * Delegates without tracking, so neither tracking nor onAdShow fires for this form.
	 */
	public void showAdView(String from, final ApkAdEntity apkAd,
			final BaseAdWidget view, AdCallbackListener adl) {
		showAdView(from, apkAd, view, null, adl);
	}

	/**
	 * The loader returns a bitmap at once when it is already cached; otherwise the callback runs
	 * later. Both paths attach the entity to the view and then pick the display mode. A save path
	 * whose last four characters equal SDKControl.GIF is shown with setGif; any other path uses
	 * setImageViewBitmap.
	 */
	public void showAdView(final String from, final ApkAdEntity apkAd,
			final BaseAdWidget view, final ITracking iTracking,
			final AdCallbackListener adl) {
		if (apkAd == null) {
			return;
		}
		if (view == null) {
			return;
		}
		final Context c = view.getContext();
		String iconUrl = apkAd.getImgUrl();
		final String savePath = SDKUtils.getSavedIconPath(iconUrl);
		Bitmap bitmap = mImageloader.loadImage(c, iconUrl, iconUrl, savePath,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String key) {
						view.setEntity(apkAd);
						if (savePath != null) {
							// The callback path requires more than four characters before taking
							// the suffix, while the immediate path at the end does not check
							// length.
							if (savePath.length() > 4
									&& !(savePath.substring(
											savePath.length() - 4)
											.equals(SDKControl.GIF))) {

								view.setImageViewBitmap(bitmap);
							} else {

								view.setGif(savePath);
							}
						}

						// onAdShow is reported only when tracking is supplied.
						if (iTracking != null && adl != null) {
							adl.onAdShow();
						}

						// In the callback path tracking runs on a new thread, and only when
						// mBackgroundHandler exists; in the immediate path it runs on the caller's
						// thread.
						if (iTracking != null && mBackgroundHandler != null) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									iTracking.tracking(apkAd, from);
								}
							}).start();
						}
					}

					@Override
					public void imageLoadedFailed(String description, String key) {

						// Reports the failed campaign to Agent and passes a "load img error"
						// message to the listener.
						Agent.onEvent("AD", "Show_Ad_Failed", "" + apkAd.getCampaignid(), "1");
						MsgEntity msg = new MsgEntity();
						msg.setMsg("load img error");

						if (adl != null) {
							adl.onAdError(msg);
						}
					}
				});

		if (bitmap != null) {
			view.setEntity(apkAd);
			if (savePath != null) {
				if (!(savePath.substring(savePath.length() - 4).equals(SDKControl.GIF))) {

					view.setImageViewBitmap(bitmap);
				} else {

					view.setGif(savePath);
				}
			}
			if (iTracking != null) {

				iTracking.tracking(apkAd, from);
				if (adl != null) {
					adl.onAdShow();
				}
			}
		}
	}

	/**
	 * Forwards the new configuration only to cached dialogs that are currently showing; quit,
	 * returned and native dialogs are not forwarded.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mAppWallDialog != null && mAppWallDialog.isShowing()) {
			mAppWallDialog.onConfigurationChanged(newConfig);
		}

		if (mFloatIconDialog != null && mFloatIconDialog.isShowing()) {
			mFloatIconDialog.onConfigurationChanged(newConfig);
		}

		if (mFullScreenDialog != null && mFullScreenDialog.isShowing()) {
			mFullScreenDialog.onConfigurationChanged(newConfig);
		}

		if (mOverLayDialog != null && mOverLayDialog.isShowing()) {
			mOverLayDialog.onConfigurationChanged(newConfig);
		}

		if (mSplashDialog != null && mSplashDialog.isShowing()) {
			mSplashDialog.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Adds more to the stored display count of the row matching campaignId and from1, with both
	 * values escaped by sqlEscapeString. Example: a stored count of 3 with more = 1 becomes 4. A
	 * missing row is left missing, since nothing is inserted.
	 */
	public static void updateFCShowMoreCounDB(String from, ApkAdEntity apkAd,
			int more, Context c) {
		if (c == null || apkAd == null) {
			return;
		}
		FrequenceCapOperator operator = new FrequenceCapOperator(c);

		String selection = "campaignId="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(apkAd.getCampaignid()))
				+ " AND from1=" + DatabaseUtils.sqlEscapeString(String.valueOf(from));
		FrequenceCapEntity entity = operator.query(selection, null);
		if (entity != null) {
			long count = entity.getDisplayCount() + more;
			entity.setDisplayCount(count);
			operator.update(entity, from);
		}
	}

	/**
	 * Only BaseAdWidget views react. The widget serves as both progress listener and download-type
	 * callback, and prepareDownload runs only when download started a new background download.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof BaseAdWidget) {
			BaseAdWidget layout = (BaseAdWidget) v;

			final ApkAdEntity entity = layout.getEntity();
			boolean isStarted = false;

			// With DebugParam.LOCAL_DOWNLOAD set, the entity's download URL is overwritten with a
			// fixed URL before downloading.
			if (DebugParam.LOCAL_DOWNLOAD) {

				entity.setDownloadUrl("http://dlsw.baidu.com/sw-search-sp/soft/2b/12883/QQPinyin_Setup_4.6.2063.400_web.1411097269.exe");
			}

			if (entity != null) {
				isStarted = download(entity, layout.getListener(), layout,
						v.getContext());
				if (isStarted) {
					layout.prepareDownload();
				}
			}
		}
	}

	/**
	 * Same as the five-argument form without a banner layout, so no banner timer is paused or
	 * restarted.
	 */
	public boolean download(final ApkAdEntity entity,
			final IProgressListener listener,
			final IDownloadType downloadType, final Context c) {

		return download(entity, listener, downloadType, c, null);

	}

	/**
	 * Returns true only when a background resolve-and-download thread was started. Checks run in
	 * order: an installed app is opened, a repeated click is dropped, a finished file is
	 * installed, and a running download is left alone. Only if none applies does it resolve the
	 * URL and start a new download.
	 */
	public boolean download(final ApkAdEntity entity,
			final IProgressListener listener,
			final IDownloadType downloadType, final Context c,
			final BannerAdImageLayout layout) {

		if (entity == null) {
			return false;
		}

		Agent.onEvent("AD", "Ad_Clicked", "" + entity.getCampaignid(), "1");
		boolean isInstall = CoreDownloadHelp.checkAppExistSimple(c,
				entity.getPackageName());
		if (isInstall == true) {
			SDKUtils.openApp(c, entity.getPackageName());

			if (downloadType != null) {
				downloadType.onUnlocalDownload();
			}
			return false;
		}

		boolean isDownloadFinish = false;
		DownloadFile file = null;

		final String downloadUrl = entity.getDownloadUrl();

		if (downloadUrl != null) {
			// ignore repeated clicks on the same url within 3 seconds
			if (mPreClickTime.containsKey(downloadUrl)
					&& System.currentTimeMillis()
							- mPreClickTime.get(downloadUrl) < 3000) {

				if (downloadType != null) {
					downloadType.onUnlocalDownload();
				}

				return false;
			}

			LogUtil.d("on Click", System.currentTimeMillis() + "");
			// The time is recorded before the later checks, so even a click that ends in
			// installing or "already downloading" starts the three-second window.
			mPreClickTime.put(downloadUrl, System.currentTimeMillis());
		}

		if (c != null) {
			file = new DownloadOperator(c).query(DownloadHelper
					.getDownloadKey(entity));
		}

		// A stored record counts as finished only when its state is 5 and its file still exists on
		// disk.
		if (file != null && file.getState() == 5) {
			isDownloadFinish = FileUtil.isFileExist(file.getFilePath());
		}

		if (isDownloadFinish) {

			String filePath = file.getFilePath();
			if (downloadType != null) {
				downloadType.onUnlocalDownload();
			}
			PackageUtil.installNormal(c, filePath);
		} else {

			boolean isDownloading = DownloadServiceUtil
					.isDownloading(DownloadHelper.getDownloadKey(entity));

			if (isDownloading) {

				return false;
			} else {

				// The banner timer is paused while the URL resolves; it restarts at the end only
				// when DownloadHelper reports the download was not handled internally.
				if (entity instanceof ApkAdEntity && layout != null) {
					layout.cancelSchemBannerTimer();
				}

				new Thread(new Runnable() {

					@Override
					public void run() {

						// Constant.downloadList keeps a second thread for the same campaign from
						// resolving at the same time. The id is removed right after resolution,
						// before startDownload.
						if (!Constant.downloadList.contains(entity
								.getCampaignid())) {
							Constant.downloadList.add(entity.getCampaignid());
							UrlCheckResponser lastUrl = getDownloadUrl(entity,
									c);
							Constant.downloadList.remove(entity
									.getCampaignid());
							if (lastUrl != null) {
								// The resolved URL replaces the entity's download URL, so the next
								// click's repeat check is keyed by the resolved URL.
								entity.setDownloadUrl(lastUrl.getUrl());

								boolean isInnerDownload = DownloadHelper
										.startDownload(c, entity, listener,
												lastUrl);

								// A false result from startDownload is reported through
								// onUnlocalDownload, a true one through onLocalDownload.
								if (!isInnerDownload) {
									if (layout != null) {
										layout.schemBannerTimer();
									}
									if (downloadType != null) {
										downloadType.onUnlocalDownload();
									}

								} else {
									if (downloadType != null) {

										downloadType.onLocalDownload();
									}

								}
							}
						}
					}
				}).start();
				return true;
			}
		}

		return false;
	}

	// Follows up to 10 redirects with HEAD requests, stopping at market or Play Store links
	private static UrlCheckResponser getDownloadUrl(ApkAdEntity entity,
			Context c) {
		// Returns null only when there is no URL; otherwise it always returns a response holding
		// the progress reached, even after an exception. Example: URL A answers 302 to B, and B
		// answers 302 to a "market:/" link. The result is that link with redirectTimes 1.
		if (entity == null || entity.getDownloadUrl() == null) {
			return null;
		}

		String url = entity.getDownloadUrl();
		URL serverUrl;
		HttpURLConnection conn = null;

		UrlCheckResponser response = new UrlCheckResponser();
		response.setUrl(url);
		int count = 0;
		String playStoreUrl = "https://play.google.com/store";
		try {
			Agent.onTimerEventStart("AD", "Ad_302jump_duration",
					"" + entity.getCampaignid());
			int i = 0;
			while (i < 10) {
				i++;
				count += 1;
				serverUrl = new URL(url);
				conn = (HttpURLConnection) serverUrl.openConnection();

				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod("HEAD");
				// Redirects are followed by hand so each Location can be inspected and counted.
				conn.setInstanceFollowRedirects(false);
				conn.connect();

				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");

				conn.disconnect();

				if (code == HttpURLConnection.HTTP_MOVED_PERM
						|| code == HttpURLConnection.HTTP_MOVED_TEMP) {
					// The length check guards the eight-character substring taken on the next
					// line.
					if (!TextUtils.isEmpty(location) && location.length() > 7) {

						boolean isMarket = location.substring(0, 8).equals("market:/");

						boolean isPlayStore = location.length() > playStoreUrl.length()
								&& location.substring(0, playStoreUrl.length()).equals(playStoreUrl);

						// Only non-store redirects are followed; a store link falls through and is
						// returned as the final URL.
						if (!isMarket && !isPlayStore) {
							url = location;

							response.setUrl(location);
							response.setRedirectTimes(response.getRedirectTimes()
									+ 1);
							continue;
						}
					}
				}

				String contentType = conn.getContentType();

				response.setContentType(contentType);

				// Any final non-200 answer with a Location, such as a redirect to a store link,
				// reports that Location as the URL.
				if (location != null && code != HttpURLConnection.HTTP_OK) {
					response.setUrl(location);
				}

				return response;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// In finally so the timer started above always ends, including on early return or
			// exception.
			Agent.onTimerEventEnd("AD", "Ad_302jump_duration",
					"" + entity.getCampaignid());
		}

		return response;
	}

	/**
	 * Builds a fresh layout each call and keeps no reference; showBanner is what stores a layout
	 * for onDestory.
	 */
	@Override
	public BannerAdImageLayout getBannerView(Activity activity,
			ViewGroup.LayoutParams params, int refreshTime) {
		Agent.onEvent("AD", "Get_Banner_View", "-", "1");
		BannerAdImageLayout layout = new BannerAdImageLayout(activity);
		if (params != null) {
			layout.setLayoutParams(params);
		}
		layout.setRefreshTime(refreshTime);
		return layout;
	}

	/**
	 * Same as the three-argument form without layout parameters.
	 */
	@Override
	public BannerAdImageLayout getBannerView(Activity activity, int refreshTime) {
		Agent.onEvent("AD", "Get_Banner_View", "-", "1");

		BannerAdImageLayout layout = new BannerAdImageLayout(activity);
		layout.setRefreshTime(refreshTime);
		return layout;
	}

	/**
	 * After this, methods that check mContext for null do nothing. The quit, returned, splash,
	 * native and full-screen dialog references are left in place.
	 */
	@Override
	public void onDestory() {

		mFinish = true;
		if (mBannerView != null) {
			mBannerView.onDestory();
			mBannerView = null;
		}

		if (mImageloader != null) {
			mImageloader.clearCache();
			mImageloader = null;
		}

		if (mAppWallDialog != null) {
			mAppWallDialog = null;
		}

		mContext = null;
		if (mFloatIconDialog != null) {
			mFloatIconDialog = null;
		}

		if (mOverLayDialog != null) {
			mOverLayDialog = null;
		}
	}

	/**
	 * Routes the dialog's clicks into onClick and sets its ad listener before showing it.
	 */
	public void showWebViewDialog(WebViewDialog webViewDialog,
			AdCallbackListener listener) {

		if (webViewDialog != null) {
			webViewDialog.setOnClickListener(this);
			webViewDialog.setmAdListener(listener);
			webViewDialog.show();
		}

	}

	/**
	 * Shows without touching the click or ad listener, so whatever was set earlier stays.
	 */
	public void showWebViewDialog(WebViewDialog webViewDialog) {
		if (webViewDialog != null) {
			webViewDialog.show();

		}
	}

	/**
	 * Records the time that showReturnAds measures against.
	 */
	public void onPause() {
		mPauseTime = System.currentTimeMillis();
	}

	/**
	 * Only affects the next loadDefaultAd, which decides whether to fetch or preload the returned
	 * ad.
	 */
	public void showBackAd(boolean isShowBackAd) {

		mShowBackAd = isShowBackAd;
	}

	/**
	 * Example: the first call makes the count 1 and shows the quit dialog. The second makes it 2
	 * and calls onBackPressed on the activity, and the third shows the dialog again. If mContext
	 * is not an Activity, the dialog is always shown.
	 */
	public void showQuitAds() {
		mQuitCount++;

		if (mQuitCount % 2 == 0 && mContext instanceof Activity) {
			Activity mainActivity = (Activity) mContext;
			mainActivity.onBackPressed();
		} else {
			Agent.onEvent("AD", "Show_QuitAd", "-", "1");

			if (mQuitWebView == null) {
				mQuitWebView = new QuitDialog(mContext, null, this);
			}

			showWebViewDialog(mQuitWebView);

			PreloadPref pp = new PreloadPref(mContext);
			pp.putQuitState(PreloadPref.StateAdType.sure + Constant.SDK_VERSION_NAME);
		}
	}

	/**
	 * The returned state is marked "sure" even when nothing is shown. Example: after a pause at
	 * time t, a call at t+200000 shows nothing and a call at t+400000 shows the ad. mPauseTime is
	 * not reset here.
	 */
	public void showReturnAds() {

		PreloadPref pp = new PreloadPref(mContext);

		pp.putReturnedState(PreloadPref.StateAdType.sure + Constant.SDK_VERSION_NAME);

		if (System.currentTimeMillis() - mPauseTime > SHOW_PAUSE_LIMIT_TIME) {
			Agent.onEvent("AD", "Show_ReturnAd", "-", "1");

			if (mReturnedWebView == null) {
				mReturnedWebView = new ReturnedDialog(mContext, null, this,
						"back_fullscreen",
						android.R.style.Theme_Translucent_NoTitleBar);
			}

			showWebViewDialog(mReturnedWebView);
		}

	}

	/**
	 * Creates a new splash dialog on every call, replacing the cached reference used for
	 * configuration changes.
	 */
	public void showSplashAd(int logoId, String name) {

		Agent.onEvent("AD", "Show_SplashAd", "-", "1");

		mSplashDialog = new SplashDialog(mContext, this, name, logoId,
				android.R.style.Theme_Translucent_NoTitleBar);

		mSplashDialog.show();

	}

	/**
	 * Keeping the dialog in mFullScreenDialog lets onConfigurationChanged forward rotations to it.
	 */
	@Override
	public void showFullScreenAdActivity(WebViewDialog webViewDialog,
			AdCallbackListener adListener) {
		mFullScreenDialog = webViewDialog;
		showWebViewDialog(webViewDialog, adListener);

	}

	/**
	 * True after onDestory unless setFinish has reset it.
	 */
	public boolean isFinish() {
		return mFinish;
	}

	public void setFinish(boolean mFinish) {
		this.mFinish = mFinish;
	}
}
