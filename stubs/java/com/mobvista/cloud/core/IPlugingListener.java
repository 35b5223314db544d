// Stand-in for the host program's IPlugingListener type, which the program loading the plug-in
// provides; only the callbacks PluginProxy makes are kept.
package com.mobvista.cloud.core;

/**
 * Ad events a plug-in reports to the host, each with the request code, plug-in name, ad type and
 * unit id.
 */
public interface IPlugingListener {

    public void onAdLoaded(long reqCode, String pluginName, String adType, String unitID);

    public void onAdFailToLoad(long reqCode, String pluginName, String adType, String unitID);

    public void onAdShow(long reqCode, String pluginName, String adType, String unitID);

    public void onAdClick(long reqCode, String pluginName, String adType, String unitID);

    public void onAdClose(long reqCode, String pluginName, String adType, String unitID);
}
