/*
 * Uploads one batch of stored analytics events as a form POST and reports success back to Agent.
 * execute fills a request with the Base64 header and a JSON array of the events, then runs the
 * request on a new worker thread. The raw reply is parsed into the shared rs field. A message to a
 * main-looper Handler then makes the status check and the Agent.onAgentLogFinish call happen on
 * the main thread. Only status 100 counts as success; any other outcome leaves the rows stored.
 */
package com.mobvista.sdk.framework.agent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobvista.sdk.exception.AppIDNotFundException;
import com.mobvista.sdk.framework.agent.entity.AgentLog;
import com.mobvista.sdk.framework.agent.entity.Header;
import com.mobvista.sdk.framework.agent.entity.Result;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentLogHttpTask {

    private final String TAG = "com.mobvista.framework.agent";

    private final String URL = "http://logapi.adlog.example/api/optimize/soil";

    /**
     * Written by the worker thread and read by the handler on the main thread; replaced with a
     * fresh Result on every run.
     */
    private Result rs = null;

    public AgentLogHttpTask() {
        super();
    }

    public void execute(final List<AgentLog> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpRequestPackage req = new HttpRequestPackage();
                req.setParams(list);
                ResponsePackage<Result> resp = new HttpResponsePackage();
                try {
                    // Request failures are only printed; parsing still runs afterwards, and with
                    // no response bytes the fresh Result is left unfilled.
                    KGHttpClient.request(req, resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rs = new Result();
                resp.getResponseData(rs);

                // Hands control to the main thread, where Agent's finish callback and its
                // follow-up send run.
                mHandler.sendEmptyMessage(0);
            }
        };
        Thread worker = new Thread(runnable);
        worker.start();
    }

    /**
     * Bound to the main looper when the task is constructed, so messages are handled on the main
     * thread whichever thread built the task.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rs != null) {
                // Only status 100 deletes the sent rows; otherwise they stay stored and Agent's
                // event send lock remains set.
                if (rs.getStatus() == 100) {
                    Agent.onAgentLogFinish();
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
            // Missing or empty bytes leave the Result untouched.
            if ((data == null) || (data.length <= 0)) {
                return;
            }
            // Decodes with the platform default charset; optInt and optString give 0 and an empty
            // string when a key is absent.
            String str = new String(data);
            try {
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

        public void setParams(List<AgentLog> list) {
            try {
                // If the header throws AppIDNotFundException, both fields keep their empty
                // defaults and the request still goes out with an empty header and body.
                headerStr = Header.getHeaderBase64();
                JSONArray body = new JSONArray();
                for (AgentLog al : list) {
                    // Each event becomes a short-keyed object, e.g.
                    // {"c":"MobvistaSDK_LifeCycle","a":"Init","l":"-","v":"1"}; putOpt leaves out
                    // keys whose value is null.
                    JSONObject item = new JSONObject();
                    item.putOpt("c", al.getCategory());
                    item.putOpt("a", al.getAction());
                    item.putOpt("l", al.getLabel());
                    item.putOpt("v", al.getValue());
                    body.put(item);
                }
                bodyStr = body.toString();
            } catch (AppIDNotFundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Posts two url-encoded form fields, header and body.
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
