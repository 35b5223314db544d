/*
 * Callback interface for an ad's lifecycle: received, failed to load, shown, clicked, closed, an
 * error carrying a message, or no ad.
 */
package com.mobvista.sdk.Manager.Interface;

import com.mobvista.sdk.ad.entity.MsgEntity;

public interface AdCallbackListener {
	public void onReceiveAd();
	public void onFailedToReceiveAd();
	public void onAdShow();
	public void onAdClick();
	public void onAdClose();
	public void onAdError(MsgEntity msg);
	public void onNoAd();
}
