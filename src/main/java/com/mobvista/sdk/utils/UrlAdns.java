/*
 * Supplies fixed endpoint addresses for ad requests, logging, rule and strategy fetches, and
 * downloadable resource files. Only the ad request and silent-download addresses depend on
 * DebugParam.TEST_SERVER, choosing a test host when it is true. Every other method returns a
 * single constant.
 */
package com.mobvista.sdk.utils;

import com.mobvista.sdk.main.DebugParam;

import java.util.HashMap;

public class UrlAdns {
    public static HashMap<String, String> dns = new HashMap<String, String>();
       
    public static String getAdApiUrl() {
    	String url;
    	// The flag is read on each call, so changing it at runtime affects the next address
    	// returned.
    	if (DebugParam.TEST_SERVER){
    		url = "http://test-sdk.vendor.example/request.php";
    	}else {
    		url = "http://net.adnetwork.example/request.php";
    	}
        return  url;        
    }
    
    public static String getCrashUrl() {
    	return  "http://logapi.adnetwork.example/crash";        
    }
    
    public static String getSpeedUrl() {
    	return  "http://logapi.adnetwork.example/speed";        
    }

    public static String getAdFaildUrl() {
        return  "http://logapi.adnetwork.example/adfailed";        
    }
    
    public static String getPopUrl() {
        return  "http://super.adnetwork.example/ruleads";        
    }
    
    public static String getSilentDownloadUrl() {
        // Both choices use HTTPS, unlike the other addresses here.
        return DebugParam.TEST_SERVER ? "https://test-sdk.vendor.example/superads/ads_strategy.php" : "https://super.adnetwork.example/superads/ads_strategy.php";        
    }
    
    public static String getAnimationUrl() {
        return "http://service.adnetwork.example/config/adn/v1/app_config";        
    }
    
    public static String getUploadAppsUrl() {
        return "http://api.domain.com/optimizing/fire.php";        
    } 
    
    /**
     * This method and the four after it return fixed CDN file addresses with no test-server
     * variant.
     */
    public static String getPrincessOutUrl() {
        return "http://cdn.adnetwork.example/common/201408/14080905712393.data";        
    }

    
    public static String getPrincessInCageDataUrl() {
        return "http://cdn.adnetwork.example/common/201408/14080868006466.data";        
    }     

    public static String getGiftOpenUrl() {
    	return  "http://cdn.adnetwork.example/common/201408/14087023801562.data";        
    }

    public static String getGiftNormalDataUrl() {
    	return  "http://cdn.adnetwork.example/common/201408/14087027884075.data";        
    }
    
    public static String getFloatWallUrl() {
    	return  "http://cdn.adnetwork.example/common/201408/14086208086994.png";        
    }
}
