/*
 * URL-encodes text, writing spaces as %20 rather than the form-style plus sign.
 */
package com.mobvista.sdk.framework.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Url编码工具类
 */
public class UrlEncodeUtil {
    public static String encode(String str) {
        if(TextUtils.isEmpty(str)){
            return "";
        }
        String enc = URLEncoder.encode(str);
        // URLEncoder turns a space into + and a literal + into %2B, so only spaces change: "a b+c"
        // becomes "a%20b%2Bc".
        return enc.replace("+", "%20");
    }

    public static String encode(String str, String charset){
        if(TextUtils.isEmpty(str)){
            return "";
        }
        String enc = "";
        try {
            enc = URLEncoder.encode(str, charset);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the default-charset overload.
            enc = UrlEncodeUtil.encode(str);
        }
        return enc.replace("+", "%20");
    }
}
