/*
 * Removes the dialog title bar and sizes the window as fractions of the default display.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.mobvista.sdk.base.BaseWorkerDialog;

public class NewAbsSizeDialog extends BaseWorkerDialog {

	public NewAbsSizeDialog(final Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public NewAbsSizeDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}


	protected void setSizeAndPosition(double width, double height) {
		
		WindowManager windowManager = NewAbsSizeDialog.this.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay(); 
		WindowManager.LayoutParams lp = NewAbsSizeDialog.this.getWindow().getAttributes(); 
		// A fraction of exactly 1.0 becomes MATCH_PARENT instead of a pixel count. Any other value
		// is multiplied by the display size and truncated, so 0.8 on a 1080-pixel-wide display
		// gives 864.
		if (height == 1.0) {
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			lp.height = (int) (display.getHeight() * height);
		}
		if (width == 1.0) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			lp.width = (int)(display.getWidth() * width);
		}
		
		// Sets full opacity and no dimming behind the dialog. Edits to lp take effect only once
		// setAttributes writes them back.
		lp.alpha = 1f;
		lp.dimAmount = 0f;
		NewAbsSizeDialog.this.getWindow().setAttributes(lp); 

    }

}
