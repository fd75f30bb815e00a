/*
 * Hosts subclass-supplied content in a Material bottom sheet whose size and behaviour are set from
 * screen-size ratios when the fragment starts. The only hook called when the view is created is
 * createContentView. All the sizing and background work is in onStart, after the dialog's
 * bottom-sheet container exists. onStart reads the ratio, background and dim hooks there and
 * creates the BottomSheetBehavior, which setDraggable also updates once it exists.
 */
package com.rensatro.tklive.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rensatro.tklive.util.CommonUtils;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * 底部弹窗的基类：内容由 createContentView 提供，高度按屏幕高度的比例设置
 * （高度、收起时的高度、展开的最大高度，0 表示不限定），宽度按屏幕宽度的比例
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Null until onStart has found the sheet container, so it is only usable while the dialog is
     * started.
     */
    protected BottomSheetBehavior<View> behavior;
    /**
     * Kept separately so a value set before the dialog is shown is applied by onStart.
     */
    private boolean draggable = true;
    /**
     * An RxLifecycle provider tied to this fragment's own lifecycle, for subclasses or callers
     * that bind streams to it.
     */
    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);

    protected abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container);
    }

    public LifecycleProvider<Lifecycle.Event> getLifecycleProvider() {
        return lifecycleProvider;
    }

    /**
     * A fraction of screen height; 0.6 on a 2000 px screen gives a fixed 1200 px sheet. When
     * positive it wins over getExpandRatio.
     */
    protected float getHeightRatio() {
        return 0;
    }

    /**
     * When 0, onStart opens the sheet fully expanded instead of setting a peek height.
     */
    protected float getPeekRatio() {
        return 0;
    }

    /**
     * Only used when getHeightRatio is 0: it caps the sheet's height without fixing it.
     */
    protected float getExpandRatio() {
        return 0;
    }

    /**
     * Any value of 1 or more means full width (MATCH_PARENT) rather than a pixel count.
     */
    protected float getWidthRatio() {
        return 1;
    }

    protected boolean isDraggable() {
        return draggable;
    }

    // 设置能否拖动收起
    public void setDraggable(boolean draggable) {
        // Applied at once only if the behavior already exists; otherwise onStart applies it
        // through isDraggable.
        this.draggable = draggable;
        if (behavior != null) behavior.setDraggable(draggable);
    }

    // 弹窗背景：默认白色上圆角，返回 null 时透明（由内容自己绘制背景）
    protected Drawable getDialogBackground() {
        // Only the two top corners are rounded; the bottom radii are 0 because the sheet sits on
        // the screen's bottom edge.
        float radius = SizeUtils.dp2px(8);
        return CommonUtils.createCornerRadiiDrawable(Color.WHITE, radius, radius, 0f, 0f);
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment can start without a dialog, for example when it is used as a plain
        // fragment, so there is nothing to size.
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = getDimAmount();
            // For example, a width ratio of 0.9 on a 1080 px screen gives 972 px.
            lp.width = getWidthRatio() >= 1 ? ViewGroup.LayoutParams.MATCH_PARENT
                    : (int) (ScreenUtils.getScreenWidth() * getWidthRatio());
            window.setAttributes(lp);
        }
        // The container the Material library wraps around the content; its layout params and
        // behavior are what set the sheet's size and dragging.
        View sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;
        int screenHeight = ScreenUtils.getScreenHeight();
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        if (getHeightRatio() > 0) {
            params.height = (int) (screenHeight * getHeightRatio());
        } else if (getExpandRatio() > 0) {
            // 首次显示时还未布局，高度为 0：布局后高出最大高度时再限定
            int maxHeight = (int) (screenHeight * getExpandRatio());
            // With an expand ratio of 0.8 on a 2000 px screen, maxHeight is 1600; content laid out
            // at 1800 px is cut to 1600. Content shorter than that keeps its own height.
            sheet.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (bottom - top > maxHeight) {
                    v.getLayoutParams().height = maxHeight;
                    // Posted because this runs during a layout pass, where a direct requestLayout
                    // call would not start a new pass.
                    v.post(v::requestLayout);
                }
            });
        }
        sheet.setLayoutParams(params);
        sheet.setBackground(getDialogBackground());
        behavior = BottomSheetBehavior.from(sheet);
        behavior.setDraggable(isDraggable());
        if (getPeekRatio() > 0) {
            // For example, a peek ratio of 0.4 on a 2000 px screen shows 800 px of the sheet
            // before it is dragged up.
            behavior.setPeekHeight((int) (screenHeight * getPeekRatio()));
        } else {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
