/*
 * Popup window preset for full-width, content-height panels that take focus and close on an
 * outside touch over a transparent background. It animates with the system input-method window
 * style, and subclasses supply the content.
 */
package com.rensatro.tklive.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 底部弹出窗口的基类：宽度铺满，高度随内容，可获取焦点，点击外部关闭
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow() {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 需要设置背景，点击外部才能关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }
}
