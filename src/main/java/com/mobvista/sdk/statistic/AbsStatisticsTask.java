/*
 * Sends one statistics report per task. execute checks the network and canSend, then lets the
 * subclass fill the shared parameter table through initParams and adds the common device and
 * signing fields. It then passes the task to KGHttpClient as both the request and the response
 * object. The table is sent either as a GET query string or as a POST form field "data" that holds
 * the Base64 of a one-element JSON array, and setContext routes the reply to doWithResult or
 * onFaile.
 */
package com.mobvista.sdk.statistic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.MD5Util;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.sdk.framework.http.KGHttpClient;
import com.mobvista.sdk.framework.http.RequestPackage;
import com.mobvista.sdk.framework.http.ResponsePackage;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.Manifest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象的统计上报任务
 */
public abstract class AbsStatisticsTask implements RequestPackage , ResponsePackage {
    public static final String TAG = "Statistics";

    public static final String AUTHOER_KEY = "YOUR_AUTH_KEY";

    /**
     * initParams, addCommParams and both serialisers all use this one table, and it is never
     * cleared, so running execute again rewrites the same keys. Hashtable throws on null values,
     * which is why values are checked for null before they are put.
     */
    private Hashtable<String,String> mParams = new Hashtable<String,String>();

    protected Context mContext;
    /**
     * 统计上传任务
     * @param context
     */
    public AbsStatisticsTask(Context context) {
        mContext = context;
    }

    /**
     * 初始化统计上传的参数
     * @param params 上传的参数
     */
    public abstract void initParams(Hashtable<String,String> params);

    @Override
    public String getGetRequestParams() {
        String paramsString = "";
        if(mParams != null && mParams.size() > 0){
            StringBuilder sb = new StringBuilder();
            Set<String> keys = mParams.keySet();
            // Pairs follow Hashtable iteration order, not insertion order, so {a=1, b=2} may give
            // "a=1&b=2" or "b=2&a=1". Values are not URL-encoded.
            for(String key:keys){
                sb.append(key).append("=").append(mParams.get(key)).append("&");
            }
            // Removes the '&' left after the last pair; the table is non-empty here, so there is
            // one to remove.
            sb.deleteCharAt(sb.length()-1);
            paramsString = sb.toString();
        }
        return paramsString;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // Stays null, so no body is sent, when the table is empty or JSON building or encoding
        // throws.
        UrlEncodedFormEntity entity = null;
        if(mParams != null && mParams.size() > 0){
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            try {
                if(mParams != null && mParams.size() >= 0){
                    Set<String> keys = mParams.keySet();
                    JSONArray ja = new JSONArray();
                    JSONObject jo = new JSONObject();
                    for(String key:keys){
                        jo.put(key,mParams.get(key));
                    }
                    // All pairs go into one object inside an array, such as
                    // [{"appid":"7","ts":"..."}], which is Base64-encoded with the default flags
                    // (these insert line breaks) and sent as the form field "data".
                    ja.put(jo);
                    String json = ja.toString();
                    byte[] data = Base64.encode(json.getBytes(),Base64.DEFAULT);
                    params.add(new BasicNameValuePair("data",new String(data)));
                    entity = new UrlEncodedFormEntity(params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {
        return null;
    }

    @Override
    public Hashtable<String, Object> getSettings() {
        return null;
    }

    @Override
    public void getResponseData(Object response) {}

    /**
     * 是否有网络并且满足特定条件的情况下，发送统计数据
     */
    public void execute(){
        // Each failed check calls onFaile and ends the task before any parameter is built.
        if(!NetWorkUtil.isNetworkAvailable(mContext)){
            onFaile("network error");
            return;
        }
        if(!canSend()){
            onFaile("can't send");
            return;
        }
        // Subclass fields go in first, so a subclass key with the same name as a common one, such
        // as "ts", is overwritten by addCommParams.
        initParams(mParams);
        addCommParams(mParams);
        try {
            String url = getUrl();
            // An empty URL is reported rather than sent; any exception from getUrl or the request
            // becomes "server error".
            if(TextUtils.isEmpty(url)){
                onFaile("url illegal");
                return;
            }else{
                KGHttpClient.request(this, this);
            }
        } catch (Exception e) {
            onFaile("server error");
        }
    }

    private void addCommParams(Hashtable<String,String> params){
        // The same ts is sent as a field and mixed into the signature, so the receiver can
        // recompute sign.
        long ts = System.currentTimeMillis();
        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        params.put("sdkver", Constant.SDK_VERSION_NAME);
        params.put("appid",Manifest.appId+"");
        String imei = deviceUtil.getIMEI();
        // IMEI and Android ID are left out, not sent empty, when they are null.
        if(imei!=null){
            params.put("imei",imei);
        }
        String androidid = deviceUtil.getAndroidID();
        if(androidid!=null){
            params.put("androidid",androidid);
        }
        params.put("ts",""+ts);
        // Lowercase MD5 of AUTHOER_KEY, SDK_VERSION_NAME and ts joined as text, in that order.
        String sign = MD5Util.getLowerMd5((AUTHOER_KEY+Constant.SDK_VERSION_NAME)+ts);
        params.put("sign",sign);
    }


    /**
     * 上报失败的回调
     */
    public void onFaile(String error){

    }

    /**
     * 上报是否可以进行,如果满足条件，可以
     * @return true 返回可以上传，false，不进行上传
     */
    public boolean canSend(){
        return true;
    }

    @Override
    public void setContext(byte[] result) {
        // A null reply counts as "server error"; any non-null array, even an empty one, goes to
        // doWithResult.
        if(result != null){
            doWithResult(result);
        }else{
            onFaile("server error");
        }
    }

    /**
     * 上报成功回调
     */
    public void doWithResult(byte[] result){
        LogUtil.d(TAG, getClass().getSimpleName()
                + " result:"
                + new String(result));

    }

    @Override
    public String toString() {
        // Reuses the GET query string, so the parameters show the same way whichever request type
        // the task uses.
        return getClass().getSimpleName() + "(params->"
                + " " + getGetRequestParams() + "。"
                + " )";
    }
}
