/*
 * Static helpers that sit between download UI code and DownloadServiceUtil, DownloadOperator and
 * the package manager. performClick is the main entry point. It ignores keys that are already
 * running or queued, opens the app if its package is installed, and installs the saved file when
 * the stored record is finished and the file still exists. Otherwise it calls download, which
 * checks network, SD card and free space before handing off. A process-wide Hashtable caches
 * finished-or-not per key: initDownloadState fills it from the database on a background thread,
 * updateDownloadState keeps it current, and isDownloadFinishFast answers from it without a query.
 */
package com.mobvista.sdk.framework.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.download.manager.ParamsWrapper;
import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.framework.utils.PackageUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.framework.utils.DownloadIntents;
import com.mobvista.sdk.framework.utils.StringUtil;

import java.util.Hashtable;
import java.util.List;

public class CoreDownloadHelp {
    /**
     * Maps each download key to whether it is finished. Hashtable synchronizes each call, so the
     * background fill and callers on other threads can share it, and it throws
     * NullPointerException on a null key or value. Entries are only added or overwritten here,
     * never removed.
     */
    private static Hashtable<String, Boolean> sDownloadStateTable = new Hashtable<String, Boolean>();

    /**
     * Copies the stored record into a new wrapper field by field: key, URL, path, name, size,
     * class id, and ext1 through ext11 each go to the setter of the same name. Read progress,
     * state and mime type are not carried over.
     */
    public static ParamsWrapper getParamsWrapperFromDownloadFile(final DownloadFile file) {
        String key = file.getKey();
        String resUrl = file.getResUrl();
        String savePath = file.getFilePath();
        String fileName = file.getFileName();
        long fileSize = file.getFileSize();
        String iconUrl = file.getExt1();
        String packageName = file.getExt2();
        String versionCode = file.getExt3();
        String versionName = file.getExt4();
        String isPatchFile = file.getExt5();
        String fromVersion = file.getExt6();
        int classId = file.getClassId();
        String appId = file.getExt7();
        String appType = file.getExt8();
        String gpkPath = file.getExt9();
        String realVersionCode = file.getExt10();
        String hasSendDownloadFaileStatics = file.getExt11();

        ParamsWrapper pw = new ParamsWrapper();
        pw.setKey(key);
        pw.setResUrl(resUrl);
        pw.setFilePath(savePath);
        pw.setFileName(fileName);
        pw.setFileSize(fileSize);
        pw.setClassId(classId);
        pw.setExt1(iconUrl);
        pw.setExt2(packageName);
        pw.setExt3(versionCode);
        pw.setExt4(versionName);
        pw.setExt5(isPatchFile);
        pw.setExt6(fromVersion);
        pw.setExt7(appId);
        pw.setExt8(appType);
        pw.setExt9(gpkPath);
        pw.setExt10(realVersionCode);
        pw.setExt11(hasSendDownloadFaileStatics);

        return pw;
    }

    public static void initDownloadState(final Context context) {
        // The query runs on a new thread so the caller is not blocked; until it finishes,
        // isDownloadFinishFast returns false for any key not yet loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadOperator operator = new DownloadOperator(context);
                // Null selection, arguments and order request every stored record.
                List<DownloadFile> files = operator.query(null, null, null);
                if (files != null && files.size() > 0) {
                    for (DownloadFile file : files) {
                        // state 5 means the download has finished
                        sDownloadStateTable.put(file.getKey(), file.getState() == 5);
                    }
                }

            }
        }).start();

    }

    /**
     * Builds an intent for the state-change action with the extras key, notifyType and state;
     * sending it is left to the caller.
     */
    public static Intent createDownloadIntent(String key, int notifyType, int state) {
        Intent intent = new Intent(DownloadIntents.ACTION_DOWNLOAD_STATE_CHANGED);
        intent.putExtra("key", key);
        intent.putExtra("notifyType",
                notifyType);
        intent.putExtra("state", state);
        return intent;
    }

    /**
     * Keeps the cache in step after a record changes; the key must be non-null because Hashtable
     * rejects null.
     */
    public static void updateDownloadState(String key, boolean isDownloadFinish) {
        sDownloadStateTable.put(key, isDownloadFinish);
    }

    /**
     * Null or empty names return false without asking PackageManager. A lookup failure, such as a
     * package not found, also returns false, as does a package removed with its data kept.
     */
    public static boolean checkAppExistSimple(Context context,
                                              String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm
                    .getPackageInfo(packageName, 0);
            // A found package still counts only if its reported name matches the requested one
            // exactly.
            if (packageInfo != null)
                return packageName.equals(packageInfo.packageName);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Strips backslash, slash, asterisk, question mark, colon, double quote, less-than,
     * greater-than and vertical bar so the value works as a single file name; for example
     * "a/b:c?.apk" becomes "abc.apk". Null or empty input returns null.
     */
    public static String formatFilePath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : filePath.replace("\\", "").replace(
                "/", "").replace("*", "").replace("?", "").replace(":", "")
                .replace("\"", "").replace("<", "").replace(">", "")
                .replace("|", "");
    }

    /**
     * An active download is stopped, a queued one is only removed from the queue, and a key in
     * neither state is ignored.
     */
    public static void stopDownload(String key) {
        if (DownloadServiceUtil.isDownloading(key)) {
            DownloadServiceUtil.stopDownload(key);
        } else if (DownloadServiceUtil.isInWaittingQueue(key)) {
            DownloadServiceUtil.removeFromWaittingQueue(key);
        }

    }

    public static void cancelDownload(DownloadFile downloadFile,
                                      boolean realDelete) {
        DownloadServiceUtil.cancelDownload(downloadFile, realDelete);
    }

    /**
     * Reads only the in-memory cache, so a key that was never loaded or updated reports false even
     * if the database marks it finished.
     */
    public static boolean isDownloadFinishFast(String key) {
        return sDownloadStateTable.containsKey(key) ? sDownloadStateTable.get(key) : false;
    }

    public static String getDownloadingIntro(DownloadFile file) {
        long haveRead = file.getHaveRead();
        long fileSize = file.getFileSize();
        // The cast truncates and the clamp caps the result at 100. For example, 512 of 1024 bytes
        // read gives 50; an unknown (zero) size gives 0.
        int percent = fileSize > 0 ? (int) (((float) haveRead / (float) fileSize) * 100) : 0;
        percent = Math.min(Math.abs(percent), 100);
        StringBuilder sb = new StringBuilder();
        // The result reads read size, a slash, total size, four spaces, then the percent and a
        // percent sign; both sizes are formatted by StringUtil.getSizeStr.
        sb.append(StringUtil.getSizeStr(haveRead) + "/"
                + StringUtil.getSizeStr(fileSize) + "    " + percent + "%");
        return sb.toString();
    }

    /**
     * Appends only the requested parts, in the order read/total, speed, percent, and each later
     * part starts with two spaces. For example, with canShowRead false and the other two true, an
     * active download at speed 120 and 25 percent gives "  120K/S  25%". Speed appears only while
     * DownloadServiceUtil reports the key as downloading.
     */
    public static String getDownloadingIntroAsRequired(DownloadFile file, boolean canShowRead, boolean canShowSpeed, boolean canShowProgress) {
        long haveRead = file.getHaveRead();
        long fileSize = file.getFileSize();
        int percent = (int) (((float) haveRead / (float) fileSize) * 100);
        percent = Math.min(Math.abs(percent), 100);
        int speed = file.getStatis().getCurrentSpeed();
        StringBuilder sb = new StringBuilder();

        if (canShowRead) {
            sb.append(StringUtil.getSizeStr(haveRead) + "/"
                    + StringUtil.getSizeStr(fileSize));
        }
        if (canShowSpeed && DownloadServiceUtil.isDownloading(file.getKey())) {
            sb.append("  " + speed + "K/S");
        }
        if (canShowProgress) {
            sb.append("  " + percent + "%");
        }
        return sb.toString();
    }

    /**
     * @param file
     * @return 0 - 100
     */
    public static int getDownloadingProgress(DownloadFile file) {
        long haveRead = file.getHaveRead();
        long fileSize = file.getFileSize();
        int percent = 0;
        // A non-positive size leaves the percent at 0; for example, 300 of 1200 bytes gives 25.
        if (fileSize > 0)
            percent = (int) (((float) haveRead / (float) fileSize) * 100);
        percent = Math.min(Math.abs(percent), 100);
        return percent;
    }

    public static String getWaittingIntro(DownloadFile file) {
        long haveRead = file.getHaveRead();
        long fileSize = file.getFileSize();
        int percent = (int) (((float) haveRead / (float) fileSize) * 100);
        percent = Math.min(Math.abs(percent), 100);
        StringBuilder sb = new StringBuilder();
        // Same layout as the pause text, with a fixed label and two spaces in front.
        sb.append("连接中  " + StringUtil.getSizeStr(haveRead) + "/"
                + StringUtil.getSizeStr(fileSize) + "  " + percent + "%");
        return sb.toString();
    }

    public static String getPauseIntro(DownloadFile file) {
        long haveRead = file.getHaveRead();
        long fileSize = file.getFileSize();
        int percent = (int) (((float) haveRead / (float) fileSize) * 100);
        percent = Math.min(Math.abs(percent), 100);
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtil.getSizeStr(haveRead) + "/"
                + StringUtil.getSizeStr(fileSize) + "  " + percent + "%");
        return sb.toString();
    }

    /**
     * Does nothing for an empty name. An installed package is launched through the first activity
     * that its launch intent resolves to, addressed by an explicit component. A package that is
     * not installed shows a short toast, and any exception shows a different toast and prints the
     * stack trace. If there is no launch intent or no matching activity, the method ends silently.
     */
    public static void openApp(Context context, String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                if (checkAppExistSimple(context, packageName)) {
                    PackageManager pm = context.getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                        if (list != null && list.size() > 0) {
                            // When several activities resolve, only the first one is launched.
                            ResolveInfo item = list.iterator().next();
                            if (item != null) {
                                ComponentName componentName = new ComponentName(item.activityInfo.packageName, item.activityInfo.name);
                                Intent launchIntent = new Intent();
                                launchIntent.setComponent(componentName);
                                // NEW_TASK is needed because context may not be an Activity.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            }
                        }
                    }

                } else {
                    Toast.makeText(context, "该应用已卸载", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "该应用不能正常启动", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    public static int getDownloadCount() {
        return DownloadServiceUtil.getDownloadCount();
    }

    /**
     * The order matters. A key that is active or queued returns at once, so a repeat tap cannot
     * start a duplicate. An installed package is opened rather than downloaded, and only after
     * both checks is the database consulted. lister is passed through to download and may be null.
     */
    public static void performClick(ParamsWrapper pw, Context context, IProgressListener lister) {
        String key = pw.getKey();
        // in downloading or waitting
        if (DownloadServiceUtil.isDownloading(key) || DownloadServiceUtil.isInWaittingQueue(key)) {
            return;
        }

        String packageName = pw.getExt2();

        boolean isInstalled = checkAppExistSimple(context, packageName);
        if (isInstalled) {
            openApp(context, packageName);
            return;
        }

        boolean isDownloadFinish = false;
        DownloadOperator operator = new DownloadOperator(context);
        // Reads the database directly rather than the cache, so the decision follows the stored
        // record.
        DownloadFile file = operator.query(key);
        // state 5 means the download has finished
        if (file != null && file.getState() == 5) {
            // A finished record whose file has been deleted counts as unfinished, and the file is
            // downloaded again.
            isDownloadFinish = FileUtil.isFileExist(file.getFilePath());
        }

        if (isDownloadFinish) {
            String filePath = file.getFilePath();
            PackageUtil.installNormal(context, filePath);
        } else {
            // start download
            download(pw, lister, context);
        }

    }

    public static void performClick(ParamsWrapper pw, Context context) {
        performClick(pw, context, null);
    }

    /**
     * Checks run in this order: network, SD card, then free space for the wrapper's file size. The
     * first failure only logs an error and returns, so nothing is queued and the listener gets no
     * call from here.
     */
    public static void download(final ParamsWrapper paramsWrapper, final IProgressListener listener, final Context context) {
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            LogUtil.e("please check your network connection");
        } else if (!SDCardUtil.hasSDCard()) {
            LogUtil.e("please check your sdcard");
        } else if (!SDCardUtil.hasEnoughSpace(paramsWrapper.getFileSize())) {
            LogUtil.e("your memorry is not enough");
        } else {
            DownloadServiceUtil.download(paramsWrapper, listener);
        }
    }
}
