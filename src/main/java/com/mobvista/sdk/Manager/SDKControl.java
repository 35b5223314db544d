/*
 * Process-wide singleton that runs SDK startup once and owns the binding to the download service.
 * The first getInstance call fixes the context. init() then sets up utilities and tracking,
 * installs the crash handler, and binds the service. When the bind completes, onConnection
 * registers GlobalDownloadListener with the service. That listener reports download events through
 * Agent, and for each finished app file it stores the package version, drops the ".temp" suffix
 * and starts the install. onDestory drops the singleton, so the next getInstance builds a new one.
 */
package com.mobvista.sdk.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.PackageUtil;
import com.mobvista.sdk.common.FileType;
import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.framework.agent.Agent;
import com.mobvista.sdk.framework.download.CoreDownloadHelp;
import com.mobvista.sdk.framework.download.DownloadOperator;
import com.mobvista.sdk.framework.download.DownloadServiceToken;
import com.mobvista.sdk.framework.download.DownloadServiceUtil;
import com.mobvista.sdk.framework.download.OnDownloadServiceConnectionListener;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.uploadapp.track.sdk.TrackId;

public class SDKControl  implements  OnDownloadServiceConnectionListener{
	
	public static final String GIF = ".gif";
	
	private Context mContext;
	private DownloadServiceToken mDownloadServiceToken;
	private IProgressListener mGlobalDownloadListener;
	private boolean mIsInited = false;

	/**
	 * Static and unsynchronised. onDestory sets it to null, so the next getInstance call creates a
	 * fresh instance with whatever context that call passes in.
	 */
	public static SDKControl mSDKControl;
	
	private static boolean isSilentInstall = false;
	/**
	 * Static, so it outlives onDestory. The crash handler is installed at most once per process,
	 * even across several init calls.
	 */
	private static boolean isBindException = false;
	
	private SDKControl(Context context){
		mContext = context;
	}
	
	/**
	 * The context counts only when no instance exists yet. Later callers get the existing
	 * instance, and their context is ignored.
	 */
	public static SDKControl getInstance(Context context){
		
		if(mSDKControl == null){
			mSDKControl = new SDKControl(context);
		}
		
		return mSDKControl;
	}
	
	public void onDestory(){
		// The service is unbound only when CoreDownloadHelp reports zero downloads. Otherwise the
		// token and context survive, even though the singleton reference and the listener field
		// are cleared below.
		if (mDownloadServiceToken != null && CoreDownloadHelp.getDownloadCount() == 0) {
			cancelAllDownload(mContext);
			DownloadServiceUtil.unbindFromService(mDownloadServiceToken);
			mDownloadServiceToken = null;
			// Kept while downloads run: the global listener still installs them.
			mContext = null;
		}
		
		mGlobalDownloadListener = null;
		mSDKControl = null;
		
		mIsInited = false;
	}
	
	public void init(){
		if(!mIsInited){
			SDKUtils.init(mContext);
			if(mContext instanceof Activity){
				DeviceUtil.getDefaultUserAgent_UI((Activity)mContext);
			}
			
			if(!isBindException){
				Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(mContext));
				isBindException = true;
			}
			
			// The listener is created only when this instance performs the bind. It is handed to
			// the service later, in onConnection, once the connection exists.
			boolean isInit = DownloadServiceUtil.isInitialized();
			if(!isInit){
				 mGlobalDownloadListener = new GlobalDownloadListener();
				 mDownloadServiceToken = DownloadServiceUtil.bindToService(mContext, this);
			}
			
			TrackId.init(mContext);
			
			mIsInited = true;
		}
	}	
	
	public class GlobalDownloadListener implements IProgressListener{

		@Override
		public void onProgressChanged(DownloadFile download, int status) {
			// Status 1 logs a prepare event and 5 a finish event. The listed codes log an error
			// whose label is the file name plus "_" plus the status, e.g. "x.apk_11". Any other
			// status is only logged.
			switch(status){
				case 1:
					Agent.onEvent("FILE", "Download_Prepare", download.getFileName(), "1");
					
					break ;
				case 5:
					Agent.onEvent("FILE", "Download_Finish", download.getFileName(), "1");
					break ;
				case 14:
				case 6:
				case 10:
				case 11:
				case 4:
				case 13:
				case 15:
				case 12:
					Agent.onEvent("FILE", "Download_Error", download.getFileName() + "_" + status, "1");
					break ;
			}
			
			LogUtil.d("downloading", download.getHaveRead() + ":" + download.getKey());
			
			String key = download.getKey();
			
			int classId = download.getClassId();
			// finished apk download: store package info, rename and install
			if(classId == FileType.TYPE_APP_FILE && status == 5){
				PackageInfo packageInfo = SDKUtils.getPackageInfo(mContext, download.getFilePath());
				if(packageInfo != null){
					int versionCode = packageInfo.versionCode;
					String versionName = packageInfo.versionName;
					new DownloadOperator(mContext).updatePackageInfo(key, versionCode, versionName);
				}
				
				onProgressChangedInternal(download, status);
				PackageUtil.install(mContext, download.getFilePath());
			}
		}
		
		@Override
		public void onError(DownloadFile download, int errorCode) {
			String key = download.getKey();
			// Error codes 10 and 13, and records whose ext11 is "1", return without being
			// recorded. For any other error, a non-numeric ext7 makes parseInt throw.
			if (errorCode == 10  
					||errorCode == 13 || "1".equals(download.getExt11())) {
				return;
			}
			int appId = -1;
			if (download.getExt7() != null) {
				appId = Integer.parseInt(download.getExt7());
			}
			
			// Maps 14→1, 11→2, 12→3 and 15→4; every other code maps to 0. The result is only
			// logged, and only when DebugParam.TEST is set.
			int faileType = 0;
			switch (errorCode) {
			case 14:
				faileType = 1;
				break;
			case 11:
				faileType = 2;
				break;
			case 12:
				faileType = 3;
				break;
			case 15:
				faileType = 4;
				break;

			default:
				break;
			}
			if (DebugParam.TEST) {
				Log.d("download failed", "appId= " + appId + ";faileType= " + faileType);
			}
			
			// Marks this download key as having had its failure statistics sent.
			new DownloadOperator(mContext).setHasSendDownloadFaileStatics(key, 1);
		}
	}
	
	public void cancelAllDownload(Context context){
	}
	
	@Override
	public void onConnection() {
		// Passes the listener to the service as its global listener.
		DownloadServiceUtil.setGolbalListener(mGlobalDownloadListener);
	}
	
	protected void onProgressChangedInternal(DownloadFile download, int status) {
		int classId = download.getClassId();
		if(classId == FileType.TYPE_APP_FILE && status == 5){
			String path = download.getFilePath();
			String name = download.getFileName();
			
			// strip the temporary suffix from the finished file
			path = path.replace(".temp", "");
			name = name.replace(".temp", "");
			String extension = FileUtil.getFileExtension(path);
			boolean isRename = FileUtil.rename(download.getFilePath(), path);
			
			// The stored record is updated only after a successful rename. If the rename fails,
			// the DownloadFile keeps its temporary path and name.
			if (isRename) {
				String key = download.getKey();
				download.setMimeType(extension);
				download.setFilePath(path);
				download.setFileName(name);
				new DownloadOperator(mContext).update(download, key);
			}
		}
	}
}
