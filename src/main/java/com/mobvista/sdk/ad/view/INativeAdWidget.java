/*
 * Declares what a native ad widget must accept: an SDKHelper, a callback listener, a list of
 * ApkAdEntity items and a tracking object. It also declares the displayAd and resetAd operations.
 */
package com.mobvista.sdk.ad.view;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;

import java.util.List;

public interface INativeAdWidget {
    public void setHelper(SDKHelper helper);
    public void resetAd();
    public void setAdListener(AdCallbackListener listener);
    public void setEntityList(List<ApkAdEntity> list);
    public void setTracking(ITracking tracking);
    public void displayAd();
}
