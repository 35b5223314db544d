/*
 * Fetches a server configuration that lists animation image URLs and a float-wall icon URL, with a
 * one-day cache kept in ServerCommPref. request first tries the cached JSON; if it is fresh and
 * parses, it is returned with no network call. Otherwise request builds parameters for the given
 * ad type, sends a GET through KGHttpClient, and lets HttpResponsePackage parse the body. On a
 * successful parse that package also rewrites the cache time and text. Both paths use the pref
 * field, so request must assign it before the response package runs.
 */
package com.mobvista.sdk.ad.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.entity.AnimationEntity;
import com.mobvista.sdk.ad.entity.ServerCommEntity;
import com.mobvista.sdk.framework.common.base.AppException;
import com.mobvista.sdk.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.framework.http.HttpResponse;
import com.mobvista.sdk.framework.http.KGHttpClient;
import com.mobvista.sdk.framework.http.ResponsePackage;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.sdk.utils.ServerCommPref;
import com.mobvista.sdk.utils.UrlAdns;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationHttpTask {
	/**
	 * Reassigned on every request with a valid context and ad type, and read by
	 * HttpResponsePackage to write the cache.
	 */
	private ServerCommPref pref;

	public AnimationHttpResponse request(Context context, AdType adType) {
		AnimationHttpResponse httpResp = null;
		// A null context or ad type returns null without reading the cache or sending a request.
		if (context != null && adType != null) {
			httpResp = new AnimationHttpResponse();
			pref = new ServerCommPref(context);
			long time = pref.getTime();
			long currentTime = System.currentTimeMillis();
			// cached server config is reused for one day
			if (time != 0 && time + 24 * 60 * 60 * 1000 > currentTime) {
				String cachedStr = pref.getServerCommStr();
				try {
					ServerCommEntity response = parseData(cachedStr);
					httpResp.setAdResponse(response);
					httpResp.setOk(true);
					httpResp.setResponse(true);
					return httpResp;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			AbsAdRequestParams params;
			params = AbsAdRequestParams.getRequestParams(context, adType,
					SDKUtils.FROM_ANIMATION);
			Hashtable<String, Object> paramMap = translateRequestParam(params);
			HttpRequestPackage requestPackage = new HttpRequestPackage();
			ResponsePackage<AnimationHttpResponse> responsePackage = new HttpResponsePackage();
			requestPackage.setParams(paramMap);
			try {
				KGHttpClient.request(requestPackage, responsePackage);
			} catch (Exception e) {
				AppException ex = (AppException) e;
				switch (ex.getType()) {
				default:
					break;
				}
			}
			// This runs even after a failed request; with no stored body, httpResp keeps its
			// default flags.
			responsePackage.getResponseData(httpResp);
		}
		return httpResp;
	}

	private Hashtable<String, Object> translateRequestParam(
			AbsAdRequestParams params) {
		Hashtable<String, Object> paramMap = null;
		if (null != params) {
			String paramsStr = params.getParams();
			if (null != paramsStr) {
				paramMap = new Hashtable<String, Object>(1);
				String lowerParams = new String(paramsStr.getBytes()).toLowerCase();
				// Unlike the ad request, this Base64 text goes into the map without URL encoding.
				String base64Param = Base64.encodeToString(lowerParams.getBytes(),
						Base64.NO_WRAP);
				paramMap.put(Constant.AD_REQUEST_PARAM_NAME, base64Param);
			}
		}
		return paramMap;
	}

	private ServerCommEntity parseData(String data) throws JSONException {
		ServerCommEntity result = new ServerCommEntity();
		// A null or empty string gives a null entity.
		if (TextUtils.isEmpty(data)) {
			result = null;
		} else {
			// The body here is plain JSON, not Base64. The "data" object is required whatever the
			// status, and getJSONObject throws JSONException if it is missing. On SUCCESS every
			// array element needs "start" and "open", and "floatwall_icon" must exist. For any
			// other status, an entity with no list is returned.
			JSONObject jsonObj = new JSONObject(data);
			int status = jsonObj.optInt("status");
			JSONObject dataObj = jsonObj.getJSONObject("data");
			ArrayList<AnimationEntity> animationList = new ArrayList<AnimationEntity>();
			if (status == HttpResponseStatus.SUCCESS) {
				JSONArray array = dataObj.getJSONArray("mobvista_animation");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					AnimationEntity animationEntity = new AnimationEntity();
					animationEntity.setNormalUrl(obj.getString("start"));
					animationEntity.setOpenUrl(obj.getString("open"));
					animationList.add(animationEntity);
				}
				result.setAnimationList(animationList);
				result.setFloatWallUrl(dataObj.getString("floatwall_icon"));
			}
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
			return UrlAdns.getAnimationUrl() + "?";
		}

		@Override
		public int getRequestType() {
			return TYPE_GET;
		}

	}

	private class HttpResponsePackage implements
			ResponsePackage<AnimationHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(AnimationHttpResponse httpResponse) {
			if (data != null && data.length > 0) {
				try {
					// As in the ad task, response=true and ok=false are set first, so a parse
					// failure leaves the reply marked as received but unreadable.
					httpResponse.setResponse(true);
					httpResponse.setOk(false);
					String respStr = new String(data);
					ServerCommEntity response = parseData(respStr);
					// The cache is written only after parseData returns, so an unparsable body
					// leaves the previous cache in place. A parsed reply whose status is not
					// SUCCESS is still cached for a day.
					pref.putTime(System.currentTimeMillis());
					pref.putServerCommStr(respStr);
					httpResponse.setAdResponse(response);
					httpResponse.setOk(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static class AnimationHttpResponse extends HttpResponse {
		private static final long serialVersionUID = 7197323429078573115L;
		/** 返回数据包 */
		private ServerCommEntity adResponse = null;

		public ServerCommEntity getAdResponse() {
			return adResponse;
		}

		public void setAdResponse(ServerCommEntity response) {
			adResponse = response;
		}
	}
}
