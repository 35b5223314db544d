/*
 * Extends the native ad widget contract with separate click listeners for a yes button and a no
 * button.
 */
package com.mobvista.sdk.ad.view;

import android.view.View;

public interface INativeOverLayWidget extends INativeAdWidget{
    void setYesButtonClickListener(View.OnClickListener listener);
    void setNoButtonClickListener(View.OnClickListener listener);
}
