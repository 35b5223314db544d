/*
 * Reports an error code and message as a POST to the crash URL, together with the common fields
 * added by AbsStatisticsTask.
 */
package com.mobvista.sdk.statistic;

import android.content.Context;

import com.mobvista.sdk.utils.UrlAdns;

import java.util.Hashtable;

/**
 * 错误上报<br/>
 */
public class ErrorTask extends AbsStatisticsTask{

    private String mErrorMsg;
    private int mErrorCode;
    /**
     * @param context 上下文对象
     * @param errorMsg 错误信息
     * @param errorCode 错误码
     */
    public ErrorTask(Context context, String errorMsg,int errorCode) {
        super(context);
        this.mErrorMsg = errorMsg;
        this.mErrorCode = errorCode;
    }

    @Override
    public String getUrl() {
        return UrlAdns.getCrashUrl();
    }

    @Override
    public int getRequestType() {
        return TYPE_POST;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public void initParams(Hashtable<String, String> params) {
          // Sent as decimal text, so -3 becomes "-3".
          params.put("code",""+mErrorCode);
          // The Hashtable rejects null, so a missing message is sent as "".
          params.put("msg", mErrorMsg == null ? "" : mErrorMsg);
    }
}
