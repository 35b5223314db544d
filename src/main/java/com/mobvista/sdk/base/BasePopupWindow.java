package com.mobvista.sdk.base;

import android.widget.PopupWindow;

/**
 * 弹出窗口基类
 */
public abstract class BasePopupWindow extends PopupWindow {
    
}
