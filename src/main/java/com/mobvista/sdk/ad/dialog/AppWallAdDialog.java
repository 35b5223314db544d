/*
 * A full-screen dialog shows a swipeable cover-flow gallery of app ads, with the selected app's
 * name and description under it, a download button and a loading animation. Views are inflated and
 * wired lazily by init on the first show. loadAd and loadNewAd post showLoading once a request
 * starts, and getAdSuccess fills the adapter, hides the loading view and tracks the first item.
 * Clicks from the gallery or the download button go to the helper and then to
 * mAdListener.onAdClick. Received ads are reported to a separate mAdCallbackListener, and dismiss
 * empties the adapter.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.adapter.CoverFlowImageAdapter;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.ad.view.CoverFlow;
import com.mobvista.sdk.ad.view.FloatAdView;
import com.mobvista.sdk.ad.view.animation.AnimationDecodeConfig;
import com.mobvista.sdk.ad.view.animation.MobvistaParserAnimationList;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.SDKEntityParserUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppWallAdDialog extends AbsSizeDialog{
	
	private CoverFlow mGalleryFlow;
	
	private CoverFlowImageAdapter mAdapter;

	private ImageView iv;
	
	private View layout;
	
	/**
	 * Path of the remote layout, passed both to the inflater and to every R.getViewID lookup, so
	 * the view names below must exist in this file.
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_fullscreen.xml";
	
	private TextView mNameTv;
	
	private TextView mAppDescTv;
	
	private View loadingView;
	
	private ImageView gifView;
	
	/**
	 * When true, dismiss broadcasts FloatAdView.FLOAT_AD_CLOSE with this app's package name.
	 */
	private boolean mIsNotifyDismiss;
	
	private String mIconName;
	
	/**
	 * Set on the first init so views are inflated and listeners attached only once per dialog
	 * instance.
	 */
	private boolean initAppWallAdDialog = false;

	public AppWallAdDialog(Context context, SDKHelper helper,  String from, String iconName) {
		super(context,android.R.style.Theme_Light, from , helper);
		mHelper = helper;
		mIconName = iconName;
		// The adapter is created here rather than in init so setFrom, setIconName and
		// addExtraHttpParams can use it before the dialog is first shown.
		if(this.mAdapter == null){
			this.mAdapter = new CoverFlowImageAdapter(this.mContext, AdType.full_screen, this);
		}
	}
	
	public AppWallAdDialog(Context context, SDKHelper helper, boolean isShowDismiss, String from) {
		this(context, helper, from, null);
		this.mIsNotifyDismiss = isShowDismiss;
	}
	
	public AppWallAdDialog(Context context, SDKHelper helper, boolean isShowDismiss, String from,String iconName) {
		this(context, helper, from, iconName);
		this.mIsNotifyDismiss = isShowDismiss;
	}
	
	@Override
	public void show() {
		// init must come before super.show so the content view is set before the window appears;
		// size is applied afterwards to the shown window.
		init();
		super.show();
		this.setSizeAndPosition(1.0, 1.0);
	}
	
	private void init() {
		if(!initAppWallAdDialog) {
			initAppWallAdDialog = true;
			if(this.layout==null){
				layout =new RemoteLayoutInflater(mContext).inflate(LAYOUT_XML, null);
			}
			this.setContentView(layout);
			iv =(ImageView)this.findViewById(R.getViewID(LAYOUT_XML,"mobvista_line_bg"));
			Bitmap lineBg = ImageUtil.decodeFileLikeResource(this, this.mContext, "/mvsdk/res/drawable/mobvista_appwall_line.png");
			if (lineBg != null) {
				iv.setImageBitmap(lineBg);
			}
			// The decorative line image is shown only in portrait.
			if (this.mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				iv.setVisibility(View.GONE);
			} else {
				iv.setVisibility(View.VISIBLE);
			}
			//设置下载按钮图片
			ImageView downloadButton = (ImageView)this.findViewById(R.getViewID(LAYOUT_XML, "download"));
			Bitmap downloadBg = ImageUtil.decodeFileLikeResource(this,this.mContext, "/mvsdk/res/drawable/mobvista_download.png");
			// The click listener is attached only when the button image decodes, so without the
			// image the button does nothing.
			if(downloadBg!=null){
				downloadButton.setImageBitmap(downloadBg);
				downloadButton.setPadding(0,0, 0, 0);
				downloadButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Forwards whichever gallery item is centred at the time of the click, the
						// same way an item tap does.
						View view = mGalleryFlow.getSelectedView();
						mHelper.onClick(view);
						if(mAdListener!=null){
							mAdListener.onAdClick();
						}
					}
				});
			}
			mNameTv = (TextView)this.findViewById(R.getViewID(LAYOUT_XML, "name"));
			mAppDescTv = (TextView)this.findViewById(R.getViewID(LAYOUT_XML, "appDesc"));
			loadingView = findViewById(R.getViewID(LAYOUT_XML, "loading_layout"));
			gifView = (ImageView)this.findViewById(R.getViewID(LAYOUT_XML, "loading"));
			MobvistaParserAnimationList parser = new MobvistaParserAnimationList(mContext);
			InputStream is = mContext.getClass().getResourceAsStream(RemoteLayoutInflater.LOADING_PATH);
			AnimationDrawable drawable = parser.decodeBitmapsToAnimationDrawable(is, AnimationDecodeConfig.DES_DIRECTORY_LOADING, this.mContext);
			// The drawable may be null if decoding fails; start is called only on a real drawable.
			gifView.setBackgroundDrawable(drawable);
			if(drawable != null) {
				drawable.start();
			}
			// initView assigns mGalleryFlow, so it must run before the item-selected listener
			// below is attached to it.
			initView(mHelper);
			mAdapter.setFrom(this.mFrom);
			mAdapter.setIconName(this.mIconName);
			mAdapter.addIDownloadType(this);
			mGalleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ApkAdEntity entity = mAdapter.getItem(position);
					// Null fields keep the previous item's text rather than clearing it.
					if(entity.getApp_name() != null) {
						mNameTv.setText(entity.getApp_name());
					}
					if(entity.getAppDesc() != null) {
						mAppDescTv.setText(entity.getAppDesc());
					}
					// Each selection is tracked, so swiping back and forth tracks the same entity
					// again.
					tracking(entity, mFrom);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		// Repeated outside the once-only block so a later show after a rotation updates the line's
		// visibility.
		if (this.mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies full width and height after a rotation, since the window size changes.
		this.setSizeAndPosition(1.0, 1.0);
	}
	
	/**
	 * Does nothing before init has run, because loadingView is assigned there.
	 */
	private void showLoading() {
		if(loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same null guard as showLoading, so calling it before init is harmless.
	 */
	public void hideLoading(){
		if(loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	public void setIsNotifyDismiss(boolean b) {
		this.mIsNotifyDismiss = b;
	}
	
	
	private void initView(final SDKHelper helper) {
		//设置关闭按钮图片
		ImageView close = (ImageView)this.findViewById(R.getViewID(LAYOUT_XML, "mobvista_btn"));
		// The close button only dismisses, which also triggers the broadcast and adapter clearing
		// in dismiss.
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		close.setImageBitmap(ImageUtil.decodeFileLikeResource(this, mContext, "/mvsdk/res/drawable/mobvista_close_white.png"));
		this.mGalleryFlow = (CoverFlow)this.findViewById(R.getViewID(LAYOUT_XML, "gallery_flow"));
		mGalleryFlow.setAdapter(mAdapter);
		mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				helper.onClick(view);
				if(mAdListener!=null){
					mAdListener.onAdClick();
				}
			}
		});
	}

	@Override
	public boolean loadAd() {
		// The loading view is shown only when the base class accepted the request; posting it
		// keeps the view change on the UI thread whatever thread calls this.
		boolean b = super.loadAd();
		if(b){
			mUiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					showLoading();
				}
			});
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean loadNewAd() {
		boolean b = super.loadNewAd();
		if(b){
			mUiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					showLoading();
				}
			});
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void dismiss() {
		// super.dismiss runs first, and any failure while sending the broadcast is ignored so the
		// adapter is still cleared.
		super.dismiss();
		if(mIsNotifyDismiss) {
			try{
				Intent intent = new Intent(FloatAdView.FLOAT_AD_CLOSE);
				intent.putExtra("packageName", getContext().getPackageName());
				getContext().sendBroadcast(intent);
			}catch(Exception e){ }
		}
		if(mAdapter != null) {
			// Clearing the adapter means the next show starts empty until a new ad response
			// arrives.
			mAdapter.clearData();
		}
	}
	
	@Override
	public AdCallbackListener getAdListener() {
		return mAdListener;
	}

	public void setAdListener(AdCallbackListener l) {
		this.mAdListener = l;
	}

	@Override
	protected void getAdFailed() {
		if (mAdListener != null)
			mAdListener.onNoAd();
	}

	@Override
	protected boolean getAdSuccess(RequestAdResultEntity datas) {
		boolean bReturn = false;
		if(DebugParam.LOG_PRINT) Log.d("app wall", "get Ad sucess");
		// Success needs a non-null, non-empty entity list; otherwise getAdFailed reports onNoAd
		// and false is returned.
		if(this.mAdapter!=null && datas!=null && datas.getEntityList()!=null && datas.getEntityList().size()>0){
			mAdapter.setDatas(datas.getEntityList());
			mAdapter.notifyDataSetChanged();
			this.alwaysShowDialog();
			hideLoading();
			// mGalleryFlow is null until init has run; then the data is stored but no item is
			// scrolled to or tracked.
			if(mGalleryFlow != null) {
				mGalleryFlow.scrollToFirstPage();
				if(mAdapter != null && mAdapter.getCount() > 0) {
					// Item 0 is tracked and its text is shown directly, because scrolling to the
					// first page may not raise onItemSelected.
					this.tracking(mAdapter.getItem(0), this.mFrom);
					ApkAdEntity entity = mAdapter.getItem(0);
					if(entity.getApp_name() != null) {
						mNameTv.setText(entity.getApp_name());
					}
					if(entity.getAppDesc() != null) {
						mAppDescTv.setText(entity.getAppDesc());
					}
				}
			}
			bReturn = true;
		}else{
			getAdFailed();
		}
		return bReturn;
	}

	@Override
	protected AdType getAdType() {
		return AdType.full_screen;
	}

	@Override
	protected void addExtraHttpParams(AbsAdRequestParams params) {
		// Copies from and iconName out of the adapter, which setFrom and setIconName keep in step
		// with this dialog's fields.
		if(this.mAdapter != null && params != null) {
			if(this.mAdapter.getFrom() != null) {
				params.setFrom(this.mAdapter.getFrom());
			}
			if(this.mAdapter.getIconName() != null) {
				params.setIconName(this.mAdapter.getIconName());
			}
		}
	}

	@Override
	protected boolean parserHttpAd(JSONArray data, RequestAdResultEntity entity, boolean preload) {
		boolean b = false;
		// Returns false on null input or a JSONException; the preload flag only affects the log.
		if(data!=null && entity!=null){
			try {
				ArrayList<ApkAdEntity> adList = SDKEntityParserUtil.instanceAppWallEntityAdEntityFromJsonObj(data,
						this.mFrom, this.mContext);
				entity.setEntityList(adList);
				if(DebugParam.LOG_PRINT) Log.d("app wall", String.valueOf(preload));
				b = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	@Override
	protected void insertToDb(CacheAdManager cacheAdManager, AdResponse rsp) {
		super.insertToDb(cacheAdManager, rsp);
		// The receive callback goes to mAdCallbackListener, not mAdListener, and is posted so it
		// runs on the UI thread after the base class has stored the response.
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mAdCallbackListener!=null){
					mAdCallbackListener.onReceiveAd();
				}
			}
		});
	}

	@Override
	public void clearData() {
		// Posted so the adapter, which backs the gallery, is only changed on the UI thread.
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mAdapter != null) {
					mAdapter.clearData();
				}
			}
		});
	}

	public void setFrom(String from) {
		// The adapter's copy is what addExtraHttpParams sends with requests.
		this.mAdapter.setFrom(from);
		this.mFrom = from;
	}
	
	public void setIconName(String iconName) {
		this.mAdapter.setIconName(iconName);
		this.mIconName = iconName;
	}

	@Override
	protected void showNativeAd() {
		loadAd();
		
	}

	public void setAdCallbackListener(AdCallbackListener acl) {
		this.mAdCallbackListener = acl;
	}

}
