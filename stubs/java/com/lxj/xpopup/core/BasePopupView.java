/*
 * Stand-in for XPopup's BasePopupView (see com.lxj.xpopup.XPopup): a view holding the layout of
 * getImplLayoutId(), shown in a PopupWindow below its anchor (Bottom) or as a full-height drawer at
 * a screen edge (Left/Right); onCreate() runs once, when it is first shown.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * Top has no placement of its own: with an anchor the popup drops below it, and without one it
 * opens at the end edge, unlike XPopup, which can show a popup above its anchor.
 */
public abstract class BasePopupView extends FrameLayout {
    private View atView;
    private PopupPosition position = PopupPosition.Bottom;
    private SimpleCallback callback;
    private PopupWindow window;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    public void configure(View atView, PopupPosition position, SimpleCallback callback) {
        this.atView = atView;
        this.position = position;
        this.callback = callback;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** The largest height of the popup's content, 0 for no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (!created) {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            created = true;
            onCreate();
        }
        boolean edge = position == PopupPosition.Left || position == PopupPosition.Right;
        int height = edge ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        window = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        if (!edge && getMaxHeight() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (getMeasuredHeight() > getMaxHeight()) window.setHeight(getMaxHeight());
        }
        // Nothing behind the popup is shaded, unlike XPopup's drawer and part-shadow popups.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (callback != null) callback.onDismiss(this);
        });
        View anchor = atView;
        if (!edge && anchor != null) {
            window.showAsDropDown(anchor);
        } else {
            View root = anchor != null ? anchor.getRootView()
                    : ((Activity) getContext()).getWindow().getDecorView();
            window.showAtLocation(root, position == PopupPosition.Left ? Gravity.START : Gravity.END, 0, 0);
        }
        return this;
    }

    public void dismiss() {
        if (window != null) window.dismiss();
    }
}
