/*
 * Callbacks the ad web view layers raise on clicks, finished page loads and load errors.
 */
package com.mobvista.sdk.ad.webview;

import android.webkit.WebView;

public interface IWebViewListener {

	void onWebViewClick();

	void onPageFinished(WebView webview,String url);
	
	void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
