/*
 * Describes one HTTP request: target URL, a TYPE_GET or TYPE_POST type code, a settings table, a
 * GET parameter string, headers and a POST body entity.
 */
package com.mobvista.sdk.framework.http;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * http请求接口
 *
 */
public interface RequestPackage{

	
    static final int TYPE_GET = 1;
    static final int TYPE_POST = 2;

	    public String getUrl();
        public int getRequestType();
        public Hashtable<String,Object> getSettings();
        public String getGetRequestParams();
        public Hashtable<String, String> getRequestHeaders();
	    public HttpEntity getPostRequestEntity();
}
