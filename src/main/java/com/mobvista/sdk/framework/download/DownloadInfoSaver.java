/*
 * Connects the DefaultOperator persistence hooks used by the download library to
 * BaseDownloadOperator, so the library's reads and writes land in the Download table. Each
 * override forwards to that operator. The update and delete methods turn its affected-row count
 * into a boolean that is true only when the count is above zero, while insertFile returns the
 * operator's value unchanged.
 */
package com.mobvista.sdk.framework.download;

import android.content.ContentValues;
import android.content.Context;

import com.mobvista.sdk.download.DefaultOperator;
import com.mobvista.sdk.download.DownloadFile;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DownloadInfoSaver extends DefaultOperator {
    private Context mContext;
    private BaseDownloadOperator mDownloadOperator;

    public DownloadInfoSaver(Context context) {
        super();
        mContext = context;
        mDownloadOperator = new BaseDownloadOperator(mContext);
    }

    @Override
    public long insertFile(DownloadFile file) {
        return mDownloadOperator.insert(file);
    }

    @Override
    public boolean updateFile(DownloadFile file) {
        // Matches rows by the record's key, not by its row id.
        long result = mDownloadOperator.update(file, file.getKey());

        return result > 0;
    }

    /**
     * Translates a column-name map into ContentValues. Only key, classid, fileName, filePath,
     * fileSize, resUrl, haveRead, mimeType, state, isDelete and ext1 through ext10 are copied; any
     * other name, such as ext11 or modifiedAt, is skipped without error. Each value is cast to its
     * column's type, so an Integer passed for fileSize or haveRead throws ClassCastException. For
     * example, {haveRead=2048L, ext3="x"} updates those two columns in the rows matching
     * selection. A null or empty map returns false without touching the database.
     */
    @Override
    public boolean updateFile(HashMap<String, Object> updateFileds,
                              String selection, String[] selectionArgs) {
        if ((updateFileds != null) && (updateFileds.size() > 0)) {
            ContentValues cv = new ContentValues();
            Set<String> keys = updateFileds.keySet();
            for (String key : keys) {
                if ("key".equals(key)) {
                    cv.put("key", (String) updateFileds.get(key));
                } else if ("classid".equals(key)) {
                    cv.put("classid",
                            (Integer) updateFileds.get(key));
                } else if ("fileName".equals(key)) {
                    cv.put("fileName",
                            (String) updateFileds.get(key));
                } else if ("filePath".equals(key)) {
                    cv.put("filePath",
                            (String) updateFileds.get(key));
                } else if ("fileSize".equals(key)) {
                    cv.put("fileSize",
                            (Long) updateFileds.get(key));
                } else if ("resUrl".equals(key)) {
                    cv.put("resUrl",
                            (String) updateFileds.get(key));
                } else if ("haveRead".equals(key)) {
                    cv.put("haveRead",
                            (Long) updateFileds.get(key));
                } else if ("mimeType".equals(key)) {
                    cv.put("mimeType",
                            (String) updateFileds.get(key));
                } else if ("state".equals(key)) {
                    cv.put("state", (Integer) updateFileds.get(key));
                } else if ("isDelete".equals(key)) {
                    cv.put("isDelete",
                            (Integer) updateFileds.get(key));
                } else if ("ext1".equals(key)) {
                    cv.put("ext1", (String) updateFileds.get(key));
                } else if ("ext2".equals(key)) {
                    cv.put("ext2", (String) updateFileds.get(key));
                } else if ("ext3".equals(key)) {
                    cv.put("ext3", (String) updateFileds.get(key));
                } else if ("ext4".equals(key)) {
                    cv.put("ext4", (String) updateFileds.get(key));
                } else if ("ext5".equals(key)) {
                    cv.put("ext5", (String) updateFileds.get(key));
                } else if ("ext6".equals(key)) {
                    cv.put("ext6", (String) updateFileds.get(key));
                } else if ("ext7".equals(key)) {
                    cv.put("ext7", (String) updateFileds.get(key));
                } else if ("ext8".equals(key)) {
                    cv.put("ext8", (String) updateFileds.get(key));
                } else if ("ext9".equals(key)) {
                    cv.put("ext9", (String) updateFileds.get(key));
                } else if ("ext10".equals(key)) {
                    cv.put("ext10", (String) updateFileds.get(key));
                }
            }
            long result = mDownloadOperator.update(cv, selection, selectionArgs);
            return result > 0;
        }
        return false;
    }

    @Override
    public boolean deleteFile(long id) {
        // Deletes by row id and returns false when no row was removed.
        long result = mDownloadOperator.delete(id);
        return result > 0;
    }

    @Override
    public boolean deleteFile(String key) {
        // Deletes by download key rather than by row id.
        long result = mDownloadOperator.delete(key);
        return result > 0;
    }

    @Override
    public DownloadFile queryFile(long id) {
        return mDownloadOperator.query(id);
    }

    @Override
    public List<DownloadFile> queryFile(String selection,
                                        String[] selectionArgs) {
        // Passes a null order, so row order is left to the operator.
        return mDownloadOperator.query(selection, selectionArgs, null);
    }

    @Override
    public List<DownloadFile> queryFile(String selection,
                                        String[] selectionArgs, String orderby) {
        return mDownloadOperator.query(selection, selectionArgs, orderby);
    }

    @Override
    public int getCount(String selection, String[] selectionArgs) {
        return mDownloadOperator.getCount(selection, selectionArgs);
    }
}
