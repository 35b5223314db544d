/*
 * Callback telling a listener that the given NativeOverLayWidget is exiting.
 */
package com.mobvista.sdk.ad.view.callback;

import com.mobvista.sdk.ad.view.NativeOverLayWidget;

public interface INativeOverLayListener {
	
	public void exit(NativeOverLayWidget overLay);
}
