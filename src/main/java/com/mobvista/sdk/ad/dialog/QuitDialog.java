/*
 * Overlay dialog for the quit flow. Every closing path, including back, both download callbacks
 * and the cancel button, ends in jsExit, which dismisses the dialog and then presses back on the
 * host activity.
 */
package com.mobvista.sdk.ad.dialog;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.common.SDKHelper;

public class QuitDialog extends OverLayDialog {


    public QuitDialog(Context context, AdCallbackListener adListener, SDKHelper helper) {
        super(context, adListener, helper, "quit_overlay");
        // Only an Activity context supplies a host activity; otherwise jsExit only dismisses.
        if (context != null && context instanceof Activity) {
            setActivity((Activity) context);
        }
    }

    @JavascriptInterface
    public void jsExit() {
        jsDismiss();

        if (mActivity != null) {
            // JavaScript bridge calls arrive off the UI thread, so the back press is posted to the
            // activity's UI thread.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mActivity.onBackPressed();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        jsExit();
    }

    @Override
    public void onUnlocalDownload() {
        jsExit();
    }

    @Override
    public void onLocalDownload() {
        jsExit();
    }

    @Override
    protected void onCancelBtnClick() {
        // Dismisses first, then takes the same exit path as back.
        super.onCancelBtnClick();
        onBackPressed();
    }
}
