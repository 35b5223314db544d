/*
 * Unchecked exception for a missing API key; the no-argument form's message tells the developer to
 * declare the mobvista.ads.sdk.apikey meta-data entry in the Android manifest.
 */
package com.mobvista.sdk.exception;

/**
 * apikey没有找到
 * 
 * @Title ApiKeyNotFundException.java
 */
public class ApiKeyNotFundException extends RuntimeException {

    private static final long serialVersionUID = 7692400297614127682L;

    public ApiKeyNotFundException() {
        super("apikey not fund. Perhaps you forgot to declare "
        		+ " <meta-data android:name=\"mobvista.ads.sdk.apikey\" android:value=\"xxx\" "
        		+ " in your Android manifest file/> ");
    }

    public ApiKeyNotFundException(String detailMessage) {
        super(detailMessage);
    }

}
