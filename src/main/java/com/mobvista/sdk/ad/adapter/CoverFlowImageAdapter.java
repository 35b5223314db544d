/*
 * Feeds a gallery one full-screen ad widget per ApkAdEntity, sized to three fifths of the screen
 * and cached by position so later getView calls reuse it. getView shows a default drawable when no
 * bitmap comes back at once. The async loader's callback later finds the widget by its
 * URL-plus-position tag under the last parent and sets the bitmap. Successful loads are counted,
 * and once enough have arrived the owning dialog's loading indicator is hidden. Download-type
 * listeners registered here are attached to each widget handed out, and clearData resets the data,
 * the count, the loader's bitmaps and the cached widgets together.
 */
package com.mobvista.sdk.ad.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.FullScreenAdWidget;
import com.mobvista.sdk.framework.agent.Agent;
import com.mobvista.sdk.utils.AsyncImageLoader;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CoverFlowImageAdapter extends BaseAdapter{
	private List<ApkAdEntity> mDatas;
	private Context mContext;
	/**
	 * Widgets keyed by position, used when the gallery passes no convertView; entries are added in
	 * getView and never removed.
	 */
	private HashMap<Integer, FullScreenAdWidget> mImageMap;
    private String mFrom;
    private String mIconName;
	private CoverFlowAsyncImageLoader mAsyncImageLoader;
	private Point mScreenSize;
	private AppWallAdDialog mDialog;
	private ArrayList<IDownloadType> mDownloadTypeListenerArray;
	/**
	 * Last parent seen by getView; the load callback searches only this view tree for the tagged
	 * widget.
	 */
	private View mParent;
	/**
	 * Number of async loads that produced a bitmap larger than 1x1; clearData sets it back to 0.
	 */
	private int mHasLoadImageCount = 0;
	public CoverFlowImageAdapter(Context ctx, AdType adType, AppWallAdDialog dialog){
		mDatas = new ArrayList<ApkAdEntity>();
		mImageMap = new HashMap<Integer, FullScreenAdWidget>();
		mDialog = dialog;
		
		mContext = ctx;
		// Measured once here, so every widget size comes from the screen size at construction
		// time.
		mScreenSize = getDisplayScreenResolution(ctx);
		mAsyncImageLoader = new CoverFlowAsyncImageLoader();
	}
	
	public Point getImageSize(){
		// Multiplies before dividing, so a 1080x1920 screen gives 1080*3/5 = 648 by 1920*3/5 =
		// 1152, with any remainder dropped.
		return new Point(mScreenSize.x*3/5, mScreenSize.y*3/5);
	}
	
	public void setImageReflectionRatio(int imageReflectionRatio) {
		if(mAsyncImageLoader != null){
		   mAsyncImageLoader.imageReflectionRatio = imageReflectionRatio;
		}
	}
	
	public void setReflectionGap(float reflectionGap){
		if(mAsyncImageLoader != null){
			 mAsyncImageLoader.reflectionGap = reflectionGap;
		}
	}
	
	public float getReflectionGap(){
		// Returns 0 when there is no loader.
		return mAsyncImageLoader != null?  mAsyncImageLoader.reflectionGap : 0;
	}
	
	/**
	 * Reads the default display's metrics and returns its pixel width and height as a Point.
	 */
	public static Point getDisplayScreenResolution(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		int screen_w = dm.widthPixels;
		int screen_h = dm.heightPixels;
				return new Point(screen_w, screen_h);
	}


	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final FullScreenAdWidget getView(final int position, View convertView, ViewGroup parent) {
		// convertView must be null or a FullScreenAdWidget, or this cast throws
		// ClassCastException.
		FullScreenAdWidget image = (FullScreenAdWidget)convertView;
		final ApkAdEntity info = getItem(position);
		
		mParent = parent;
		if(image == null){
			// With no recycled view, falls back to the widget already built for this position.
			image = mImageMap.get(position);
		}
		if(image == null){
			image = new FullScreenAdWidget(mContext);
		    mImageMap.put(position, image);
			// A new widget gets the three-fifths size plus a minimum image size that depends on
			// orientation.
			image.setLayoutParams(new Gallery.LayoutParams(getImageSize().x, getImageSize().y));
			
			// default minimum size 480*320, swapped in landscape
			int width = 480;
			int height = 320;
			if(DeviceUtil.orientation(mContext) == Configuration.ORIENTATION_LANDSCAPE){
				width = 320;
				height = 480;
			}
			image.setImageViewMinWidth(width);
			image.setImageViewMinHeight(height);
		}
		try{
			if(image != null && image.getImageView() != null){
				// A widget loads its image only once; the flag is set by the callback after a late
				// load succeeds.
				if(!image.isHasLoadImage()){
					String iconUrl = info.getImgUrl();
					// The position suffix gives the same URL shown at two positions two distinct
					// tags, for example "a.png-3"; imageLoadedFailed cuts at the last "-" to get
					// the URL back.
					String imgKey = iconUrl + "-" + position;
					String savePath = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(iconUrl);
					// The tag must be set before loading, because the callback finds this widget
					// through findViewWithTag.
					image.setTag(imgKey);
					Bitmap bitmap = null;
					if(iconUrl != null){
					    // A non-null return is used at once below; otherwise the callback delivers
					    // the bitmap later.
					    bitmap = mAsyncImageLoader.loadImage(mContext, imgKey, iconUrl, savePath, new AsyncImageLoader.ImageCallback() {
					    	    
						        // The bitmap arrives after getView has returned, so this looks the
						        // widget up again instead of using the local reference.
						        @Override
						        public void imageLoaded(Bitmap imageBitmap, String imageUrlTag) {
						        	try{
							        	// Bitmaps of 1 pixel or less in either dimension are
							        	// ignored and not counted.
							        	if(imageBitmap != null && imageBitmap.getHeight() > 1 && imageBitmap.getWidth() > 1){
							        		mHasLoadImageCount++;
							        		// Hides loading when every item has loaded or from the
							        		// second load on; with 5 items it hides on load 2,
							        		// with 1 item on load 1, and each later load calls
							        		// hideLoading again.
							        		if(getCount() == mHasLoadImageCount || mHasLoadImageCount > 1){
							        			hideLoading();
							        		}
							        		if(mParent != null){
								        					// If no view in the parent carries this tag any
								        					// more, the bitmap is dropped.
								        					View imageView = mParent.findViewWithTag(imageUrlTag);
									        					if (imageView != null && imageView instanceof FullScreenAdWidget) {
									        						FullScreenAdWidget iv = (FullScreenAdWidget) imageView;
									        						setImageView(iv, savePath, imageBitmap);
									        						iv.setHasLoadImage(true);
									        						iv.setEntity(info);
									        					}
								        				}
							        	}
						        	}catch(Exception e){
						        		e.printStackTrace();
						        	}

					        }

							// Reports Show_Ad_Failed for every entity whose image URL is the key
							// without its "-position" suffix; a key with no "-", or one starting
							// with it, is ignored.
							@Override
							public void imageLoadedFailed(String value,String key) {
								if(key !=  null){			
									int index = key.lastIndexOf("-");
									if(index > 0){
									  if(mDatas != null && mDatas.size() >0){									
										 String url = key.substring(0, index);
										 for(ApkAdEntity info:mDatas){
											 if(info.getImgUrl().equals(url)){
												 Agent.onEvent("AD", "Show_Ad_Failed", info.getCampaignid()+"", "1");
											 }				
									     }
									  }
					                }
							    }		
							}
				    });
	
					}
					
				   // With no bitmap yet, the packaged default image is shown centred until the
				   // callback replaces it.
				   if (bitmap == null) {
					   	Bitmap defaultBitmap = ImageUtil.decodeFileLikeResource(this,mContext,"/mvsdk/res/drawable/mobvista_default.png");
					    if(defaultBitmap != null){
					    	image.setImageViewBitmap(defaultBitmap, ImageView.ScaleType.CENTER);
					    }
				    }else {
				    	if(iconUrl != null){
				    		setImageView(image, savePath, bitmap);
				    		image.setEntity(info);
					    }
				    }
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Runs on every call, so a reused widget always carries the entity for its current
		// position.
		image.setEntity(info);
		// Listeners are added again on each getView call for the same widget.
		if(mDownloadTypeListenerArray != null){
			for(IDownloadType type : mDownloadTypeListenerArray){
				image.addIDownloadType(type);
			}
		}
		
		return image;
	}
	
	/**
	 * The file path is only checked for null; the bitmap alone is applied.
	 */
	private void setImageView(FullScreenAdWidget image, String imageFilePath, Bitmap imageBitmap){
		if(image != null && imageFilePath != null && imageBitmap != null){
			image.setImageViewBitmap(imageBitmap);
		}
	}
	
	

	 public interface ImageLoadCallbackListener{
		 public void loadSuccess(int poition,String imageFilePath);
	 }

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public ApkAdEntity getItem(int position) {
		// Returns null once clearData has cleared the list; a position outside the list throws
		// IndexOutOfBoundsException.
		return mDatas == null ? null : mDatas.get(position);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Returns 0 after clearData, which sets the list to null.
		return mDatas == null ? 0 : mDatas.size();
	}

	/**
	 * Appends to the current list, creating a new one first if clearData set it to null.
	 */
	public void addDatas(List datas){
		if(mDatas != null){
			mDatas.addAll(datas);
		}else {
			mDatas = new ArrayList();
			mDatas.addAll(datas);
		}
	}
	
	/**
	 * Keeps the caller's list itself, so later edits to that list change what the adapter shows;
	 * null makes getCount return 0.
	 */
	public void setDatas(List datas){
		mDatas = datas;
	}
	
	public void hideLoading(){
		if(mDialog != null){
			mDialog.hideLoading();
		}
	}
	
	public void setFrom(String from){
		this.mFrom = from;
	}
	
	public void setIconName(String iconName){
		this.mIconName = iconName;
	}
	
	public String getFrom(){
		return mFrom;
	}
	
	public String getIconName(){
		return mIconName;
	}
	
	/**
	 * Empties the data so getCount returns 0, restarts the loaded-image count and clears every
	 * cached widget. The map keeps its entries, and only non-null widgets are ever put in it.
	 */
	public void clearData() {
		
		mDatas = null;
		mHasLoadImageCount = 0;
		mAsyncImageLoader.clearBitmap();
		
		Iterator<Integer> iter = mImageMap.keySet().iterator();
        Object key = null;
        FullScreenAdWidget val = null;
		while(iter.hasNext()){
			key = iter.next();
			val = mImageMap.get(key);
			val.clearData();
		}
	}
	
	/**
	 * Creates the list on first use; listeners attach only to widgets returned by later getView
	 * calls, and duplicates are kept.
	 */
	public void addIDownloadType(IDownloadType listener){
		if(mDownloadTypeListenerArray == null){
			mDownloadTypeListenerArray = new ArrayList<IDownloadType>();
		}
		mDownloadTypeListenerArray.add(listener);
	}
}
