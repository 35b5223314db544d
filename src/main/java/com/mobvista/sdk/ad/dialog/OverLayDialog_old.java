/*
 * Overlay ad dialog built from a remotely inflated XML layout. It shows one image ad at a time in
 * an OverLayAdWidget, with close, next and more buttons. The constructor runs init, which inflates
 * the view and wires listeners, so the widget exists before any ad result arrives. parserHttpAd
 * turns ad JSON into ApkAdEntity objects, and getAdSuccess hands the list to the widget and shows
 * the first entry through SDKHelper.showAdView. Clicking the image notifies the ad listener and
 * then the external click listener.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.view.OverLayAdWidget;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.sdk.utils.SDKEntityParserUtil;
import com.mobvista.sdk.utils.SDKUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OverLayDialog_old extends AbsSizeDialog implements View.OnClickListener {

	/**
	 * Views are found by this path plus a name, so onClick must compare ids built from the same
	 * path.
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_overlay_dialog.xml";

	/**
	 * Default image size passed to SDKUtils.setLayoutSize for the image widget.
	 */
	public static final int IMAGE_DEFAULT_WIDTH = 300;
	public static final int IMAGE_DEFAULT_HEIGHT = 250;

	protected View.OnClickListener mOnClickListener;

	private OverLayAdWidget mImageLayout;

	public OverLayDialog_old(Context context, AdCallbackListener adListener, SDKHelper helper,
			View.OnClickListener onClickListener) {
		super(context, "html_overlay", helper);
		init(context, adListener, helper, onClickListener);
	}

	public void init(Context context, AdCallbackListener adListener, SDKHelper helper,
			View.OnClickListener onClickListener) {
		// The fields are set before initView, which inflates the layout with mContext.
		mAdListener = adListener;
		mContext = context;
		mHelper = helper;
		mOnClickListener = onClickListener;
		initView();
		// Touching outside does not close the dialog; only the close button or a dismiss call
		// does.
		setCanceledOnTouchOutside(false);
		mImageLayout.addIDownloadType(this);
		// The ad listener hears the click before the external listener. Either may be null, and
		// setClickListener can swap the external one later.
		mImageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdListener != null) {
					mAdListener.onAdClick();
				}
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});

	}

	public OverLayDialog_old(Context context, SDKHelper helper, View.OnClickListener onClickListener) {
		// Passes a null ad listener, so click and no-ad callbacks are skipped.
		this(context, null, helper, onClickListener);
	}

	private void initView() {
		// Has to come before setContentView at the end of this method, because Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout mainView = (RelativeLayout) new RemoteLayoutInflater(mContext).inflate(LAYOUT_XML, null);
		mImageLayout = (OverLayAdWidget) mainView.findViewById(R.getViewID(LAYOUT_XML, "image_overlay"));

		View nextBtn = mainView.findViewById(R.getViewID(LAYOUT_XML, "btn_next"));
		nextBtn.setOnClickListener(this);

		SDKUtils.setLayoutSize(mImageLayout, mContext, IMAGE_DEFAULT_WIDTH, IMAGE_DEFAULT_HEIGHT);
		ImageView btnClose = (ImageView) mainView.findViewById(R.getViewID(LAYOUT_XML, "mobvista_btn"));
		btnClose.setOnClickListener(this);
		btnClose.setImageBitmap(ImageUtil.decodeFileLikeResource(this, mContext,
				"/mvsdk/res/drawable/mobvista_close_black.png"));

		View btnMoreApp = mainView.findViewById(R.getViewID(LAYOUT_XML, "btn_more"));
		btnMoreApp.setOnClickListener(this);

		// The bundled default image is shown centred and unscaled until an ad image replaces it.
		// If decoding fails, the widget keeps its own content.
		Bitmap defaultBitmap = ImageUtil.decodeFileLikeResource(this, mContext,
				"/mvsdk/res/drawable/mobvista_default.png");
		if (defaultBitmap != null) {
			mImageLayout.setImageViewBitmap(defaultBitmap, ImageView.ScaleType.CENTER);
		}
		mainView.setBackgroundColor(Color.WHITE);
		setContentView(mainView);
	}

	public OverLayAdWidget getImageView() {
		return mImageLayout;
	}

	public View.OnClickListener getmOnClickListener() {

		return mOnClickListener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 关闭
		if (id == R.getViewID(LAYOUT_XML, "mobvista_btn")) {
			dismiss();
		}
		// 下一页
		else if (id == R.getViewID(LAYOUT_XML, "btn_next")) {
			if (mImageLayout != null) {
				// Advances the widget to its next entity; a null result leaves the current ad on
				// screen.
				ApkAdEntity entity = mImageLayout.showNextEntity();
				if (entity != null) {
					mHelper.showAdView(mFrom, entity, mImageLayout, this, mAdListener);
				}
			}
		}
		else if (id == R.getViewID(LAYOUT_XML, "btn_more")) {
			mHelper.showAppWall(null);
		}

	}

	@Override
	protected AdCallbackListener getAdListener() {

		return mAdListener;
	}

	@Override
	protected void getAdFailed() {
		if (mAdListener != null) {
			mAdListener.onNoAd();
		}
	}

	@Override
	protected boolean getAdSuccess(RequestAdResultEntity adResult) {
		boolean isSuccess = false;
		// Needs a helper and a non-empty list. The first entity is shown right away; otherwise
		// getAdFailed reports onNoAd.
		if (mHelper != null && adResult != null && adResult.getEntityList() != null && adResult.getEntityList().size() > 0) {
			mImageLayout.setEntityList(adResult.getEntityList());
			mHelper.showAdView(mFrom, adResult.getEntityList().get(0), mImageLayout, this, mAdListener);
			isSuccess = true;
		} else {
			getAdFailed();
		}
		return isSuccess;
	}

	@Override
	protected AdType getAdType() {

		return AdType.overlay;
	}
	
	@Override
	protected void showNativeAd() {
    }

	@Override
	protected void addExtraHttpParams(AbsAdRequestParams params) {
	}

	@Override
	protected boolean parserHttpAd(JSONArray jsonArray, RequestAdResultEntity adResult, boolean isPreload) {
		// Returns false for null input or for JSON that throws while parsing. On success the
		// parsed list replaces the result's list.
		boolean parseSuccess = false;
		if (jsonArray != null && adResult != null) {
			try {
				List<ApkAdEntity> overLayadList = SDKEntityParserUtil.instanceListInterAdFromJsonArray(jsonArray, mFrom,mContext);
				adResult.setEntityList(overLayadList);
				parseSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return parseSuccess;
	}

	@Override
	public void clearData() {
		// Clears only the widget's data; listeners and the layout stay in place.
		if (mImageLayout != null) {
			mImageLayout.clearData();
		}

	}

	public void setClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

}
