/*
 * Sends one ad request and turns the reply into an AdHttpResponse. request turns the caller's
 * parameter string into a single Base64, URL-encoded query parameter. It then hands a GET request
 * package and a response package to KGHttpClient and asks the response package to fill the result
 * from the body bytes it stored through setContext. Analytics events count each attempt and each
 * failure and time the call. The returned object is never null; its response and ok flags tell
 * apart no reply, an unreadable reply and a parsed reply.
 */
package com.mobvista.sdk.ad.http;

import android.text.TextUtils;
import android.util.Base64;

import com.mobvista.sdk.framework.utils.UrlEncodeUtil;
import com.mobvista.sdk.framework.agent.Agent;
import com.mobvista.sdk.framework.common.base.AppException;
import com.mobvista.sdk.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.framework.http.HttpResponse;
import com.mobvista.sdk.framework.http.KGHttpClient;
import com.mobvista.sdk.framework.http.ResponsePackage;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.UrlAdns;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求通道
 * 
 */
public class AdHttpTask {
	/**
	 * 请求入口
	 * 
	 * @param reqParams
	 *            请求参数
	 * @return
	 */
	public AdHttpResponse request(AbsAdRequestParams reqParams) {

		Agent.onEvent("AD", "RequestAD", reqParams.getAdtype().toString()
				+ "_" + reqParams.getFrom(), "1");
		// The timer started here is ended in the finally block, so a failed request still records
		// its duration.
		Agent.onTimerEventStart("AD", "RequestAD_duration", reqParams
				.getAdtype().toString()
				+ "_" + reqParams.getFrom());
		// A null parameter object or a null parameter string gives a null map.
		Hashtable<String, Object> params = translateRequestParam(reqParams);
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		ResponsePackage<AdHttpResponse> responsePackage = new HttpResponsePackage();
		AdHttpResponse httpResp = new AdHttpResponse();
		requestPackage.setParams(params);
		try {
			// Every exception is caught here, so the code after the try still builds a result;
			// with no stored body it keeps its default flags and a null AdResponse.
			KGHttpClient.request(requestPackage, responsePackage);
		} catch (Exception ae) {
			Agent.onEvent("AD", "RequestAD_Fail", reqParams.getAdtype()
					.toString()
					+ "_" + reqParams.getFrom(), "1");
			if (ae instanceof AppException) {
				AppException ex = (AppException) ae;
				switch (ex.getType()) {
				default:
					break;
				}
			}
		} finally {
			Agent.onTimerEventEnd("AD", "RequestAD_duration", reqParams
					.getAdtype().toString()
					+ "_" + reqParams.getFrom());
		}
		responsePackage.getResponseData(httpResp);
		return httpResp;
	}

	/**
	 * 转换请求参数
	 * 
	 * @param params
	 *            参数
	 * @return
	 */
	private Hashtable<String, Object> translateRequestParam(
			AbsAdRequestParams params) {
		Hashtable<String, Object> paramMap = null;
		if (null != params) {
			String paramsStr = params.getParams();
			if (null != paramsStr) {
				paramMap = new Hashtable<String, Object>(1);
				// The string is lowercased and Base64-encoded without line breaks. It is then
				// URL-encoded so that Base64 characters such as '+', '/' and '=' survive in the
				// query string.
				String lowerParams = new String(paramsStr.getBytes()).toLowerCase();
				String urlEncode = UrlEncodeUtil.encode(
						Base64.encodeToString(lowerParams.getBytes(), Base64.NO_WRAP),
						Constant.DEFAULT_ENCONDING);
				paramMap.put(Constant.AD_REQUEST_PARAM_NAME, urlEncode);
			}
		}
		return paramMap;
	}

	/**
	 * 解析返回json数据包
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private AdResponse parseData(String data) throws JSONException {
		AdResponse result = null;
		// A null or empty body gives a null AdResponse.
		if (TextUtils.isEmpty(data)) {
			result = null;
		} else {
			// The body is Base64 text wrapping JSON. adtype and data are read only when status
			// equals SUCCESS (200); for any other status the AdResponse carries just status and
			// msg, with a null adtype and null data.
			String json = new String(Base64.decode(data, Base64.DEFAULT));
			JSONObject jsonObj = new JSONObject(json);
			int status = jsonObj.optInt("status");
			String msg = jsonObj.optString("msg");
			String adtype = null;
			Object adData = null;

			if (status == HttpResponseStatus.SUCCESS) {
				adtype = jsonObj.optString("adtype");
				adData = jsonObj.opt("data");
			}

			result = new AdResponse(status, msg, adtype, adData);
		}

		return result;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		public HttpRequestPackage() {
			super();
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			// The request is a GET with no body, and the URL ends in "?" ahead of the query
			// parameters.
			return UrlAdns.getAdApiUrl() + "?";
		}

		@Override
		public int getRequestType() {
			return TYPE_GET;
		}

	}

	private class HttpResponsePackage implements
			ResponsePackage<AdHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(AdHttpResponse httpResponse) {
			if (data != null && data.length > 0) {
				try {
					// The flags are set before parsing, so if Base64 decoding or JSON parsing
					// throws, the result stays response=true, ok=false: a reply arrived but could
					// not be read.
					httpResponse.setResponse(true);
					httpResponse.setOk(false);
					String respStr = new String(data);
					AdResponse response = parseData(respStr);
					httpResponse.setAdResponse(response);
					httpResponse.setOk(true);
				} catch (Exception e) {

				}
			}
		}

	}

	public static class AdHttpResponse extends HttpResponse {
		private static final long serialVersionUID = 7197323429078573115L;
		/** 返回数据包 */
		private AdResponse adResponse = null;

		public AdResponse getAdResponse() {
			return adResponse;
		}

		public void setAdResponse(AdResponse response) {
			adResponse = response;
		}
	}

}
