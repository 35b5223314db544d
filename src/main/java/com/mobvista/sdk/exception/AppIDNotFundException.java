/*
 * Unchecked exception for a missing app ID; the no-argument form's message points the developer to
 * the mobvista.ads.sdk.appid meta-data entry in the Android manifest.
 */
package com.mobvista.sdk.exception;

/**
 * AppID 没有找到
 * 
 * @Title  AppIDNotFundException.java
 *
 */
public class AppIDNotFundException extends RuntimeException {

    private static final long serialVersionUID = 7692400297614127682L;

    public AppIDNotFundException() {
        super("apikey not fund. Perhaps you forgot to declare "
        		+ " <meta-data android:name=\"mobvista.ads.sdk.appid\" android:value=\"xxx\" "
        		+ " in your Android manifest file/> ");
    }

    public AppIDNotFundException(String detailMessage) {
        super(detailMessage);
    }

}
