/*
 * Sends one HTTP request through KGHttpClient using inner request and response package classes,
 * and returns a TestHttpResponse. request builds both packages with an empty settings table and
 * calls KGHttpClient.request. Any AppException is absorbed, and the response package is then asked
 * to fill the result object.
 */
package com.mobvista.sdk.framework.http;

import com.mobvista.sdk.framework.common.base.AppException;
import com.mobvista.framework.utils.LogUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class TestHttpTask{
	
	public TestHttpResponse request(String url,int requestType,String params){
		Hashtable<String,Object> requestSettings = new Hashtable<String, Object>(3);
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		ResponsePackage<TestHttpResponse> responsePackage = new HttpResponsePackage();
		TestHttpResponse testHttpResp = new TestHttpResponse();
		requestPackage.setParams(requestSettings);
		try {
			KGHttpClient.request(requestPackage,responsePackage);
		}catch (AppException e) {
			int curType = e.getType();
			switch (curType) {
				default:
					break;
			}
		}
		// Reached after success or an AppException alike, so getResponseData must handle the case
		// where no bytes were set.
		responsePackage.getResponseData(testHttpResp);
		return testHttpResp;
	}
	
	private class HttpRequestPackage extends AbstractRequestPackage{

		@Override
		public String getUrl() {
            return null;
		}

        @Override
        public int getRequestType() {
            return RequestPackage.TYPE_GET;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
	}
	
	private class HttpResponsePackage implements ResponsePackage<TestHttpResponse>{
		private byte[] data;
		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}
		@Override
		public void getResponseData(TestHttpResponse userData) {
			// Null or empty data, as when setContext never ran, leaves userData untouched.
			if(this.data != null&&data.length>0){
				try {
					// Decodes with the platform default charset.
					String respStr = new String(data);
					LogUtil.d("test","respStr="+respStr);
				} catch (Exception e) {
				}
			}
		}
	}


	public static class TestHttpResponse extends HttpResponse{

		private String intro;

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}
		
	}
}
