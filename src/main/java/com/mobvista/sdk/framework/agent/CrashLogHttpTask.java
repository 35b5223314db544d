/*
 * Uploads a single stored crash log as a form POST and reports success back to Agent. execute
 * builds a request whose header field is the Base64 header and whose body field is the raw log
 * text, then sends it on a new worker thread. The reply is parsed into the shared rs field, and a
 * main-looper Handler checks it. Agent.onCrashLogFinish is called only on status 100, so the row
 * is deleted and the next crash can go out.
 */
package com.mobvista.sdk.framework.agent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobvista.sdk.exception.AppIDNotFundException;
import com.mobvista.sdk.framework.agent.entity.CrashLog;
import com.mobvista.sdk.framework.agent.entity.Header;
import com.mobvista.sdk.framework.agent.entity.Result;
import com.mobvista.sdk.framework.common.base.AppException;
import com.mobvista.sdk.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.framework.http.KGHttpClient;
import com.mobvista.sdk.framework.http.RequestPackage;
import com.mobvista.sdk.framework.http.ResponsePackage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashLogHttpTask {

    private final String TAG = "com.mobvista.framework.agent";

    private final String URL = "http://logapi.adlog.example/api/optimize/crash";

    /**
     * Shared between the worker thread, which replaces it on every run, and the main-thread
     * handler.
     */
    private Result rs = new Result();

    public CrashLogHttpTask() {
        super();
    }

    public void execute(final CrashLog cl) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpRequestPackage req = new HttpRequestPackage();
                req.setParams(cl);
                ResponsePackage<Result> resp = new HttpResponsePackage();
                try {
                    KGHttpClient.request(req, resp);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppException ae = (AppException) e;
                    int type = ae.getType();
                    switch (type) {
                    default:
                        break;
                    }

                }

                // Parsing runs even after a failed request; with no response bytes the new Result
                // keeps its defaults.
                rs = new Result();
                resp.getResponseData(rs);
                // Moves the status check onto the main thread.
                mHandler.sendEmptyMessage(0);
            }
        };
        Thread worker = new Thread(runnable);
        worker.start();
    }

    /**
     * Created on the main looper, so onCrashLogFinish and the next tryToSendCrash run on the main
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rs != null) {
                // Any status other than 100 leaves the crash row stored and Agent's crash lock
                // set, so no further crash upload starts.
                if (rs.getStatus() == 100) {
                    Agent.onCrashLogFinish();
                }
            }
        }

    };

    private class HttpResponsePackage implements ResponsePackage<Result> {
        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(Result rs) {
            // Missing or empty bytes leave the Result as it was.
            if ((data == null) || (data.length <= 0)) {
                return;
            }
            String str = new String(data);
            try {
                // optInt yields 0 and optString an empty string when the reply lacks the key.
                JSONObject jsonObj = new JSONObject(str);
                rs.setStatus(jsonObj.optInt("status"));
                rs.setMsg(jsonObj.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class HttpRequestPackage extends AbstractRequestPackage {
        String headerStr = "";

        String bodyStr = "";

        public void setParams(CrashLog cl) {
            try {
                headerStr = Header.getHeaderBase64();
                // The log text is sent unchanged as the body; if the header throws, both fields
                // stay empty strings.
                bodyStr = cl.getLog();
            } catch (AppIDNotFundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Two UTF-8 url-encoded fields, header and body, as in the event upload.
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("header", headerStr));
            formparams.add(new BasicNameValuePair("body", bodyStr));
            UrlEncodedFormEntity entity = null;
            try {
                // Encoded as UTF-8. If encoding fails, null is returned.
                entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        public String getUrl() {
            return URL;
        }

        @Override
        public int getRequestType() {
            return RequestPackage.TYPE_POST;
        }
    }
}
