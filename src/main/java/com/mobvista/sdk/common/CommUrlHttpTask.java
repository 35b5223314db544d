/*
 * Sends a GET request to a given URL through KGHttpClient with an empty parameter table and logs
 * the response body as text. request builds a request package and a response package and runs the
 * request inside a catch-all. It then has the response package read its stored bytes into a fresh
 * TestHttpResponse, which it returns. The response package only logs the body and never fills the
 * returned object, so its intro stays null.
 */
package com.mobvista.sdk.common;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.framework.http.HttpResponse;
import com.mobvista.sdk.framework.http.KGHttpClient;
import com.mobvista.sdk.framework.http.ResponsePackage;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * 测试一下网络框架是不是可以用
 */
@SuppressWarnings("unused")
public class CommUrlHttpTask {
	public TestHttpResponse request(final String url) {
		final Hashtable<String, Object> params = new Hashtable<String, Object>(3);
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		requestPackage.setUrl(url);
		
		ResponsePackage<TestHttpResponse> responsePackage = new HttpResponsePackage();
		TestHttpResponse testHttpResp = new TestHttpResponse();
		requestPackage.setParams(params);
		try {		
			KGHttpClient.request(requestPackage, responsePackage,
					false);
		}
		catch (Exception ae) {
			// Request failures are printed and swallowed, so the response is still read and the
			// object returned.
			ae.printStackTrace();
		}

		responsePackage.getResponseData(testHttpResp);
		return testHttpResp;

	}

	private class HttpResponsePackage implements
			ResponsePackage<TestHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] context) {
			// Stored for getResponseData; if no bytes are ever set, or the array is empty, nothing
			// is logged.
			data = context;
		}

		@Override
		public void getResponseData(TestHttpResponse testHttpResponse) {
			if (data != null && data.length > 0) {
				String respStr;
				try {
					respStr = new String(data);
					LogUtil.d("test", "respStr=" + respStr);
				}
				catch (Exception e) {
				}
			}
		}
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		private String url;
		
		public void setUrl(final String url) {
			this.url=url;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public int getRequestType() {
			return TYPE_GET;
		}

	}

	public static class TestHttpResponse extends HttpResponse {
		private static final long serialVersionUID = 1L;
		private String intro;

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

	}
}
