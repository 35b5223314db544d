// Stand-in for the host program's AdOption type, which the program loading the plug-in provides;
// only the member PluginProxy reads is kept.
package com.mobvista.cloud.sdk;

/**
 * Options the host passes with an ad request.
 */
public class AdOption {

    private int refreshTime;

    public int getRefreshTime() {
        return refreshTime;
    }
}
