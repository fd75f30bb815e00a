/*
 * A bottom-sheet dialog that swaps the sheet's behavior for a ViewPagerBottomSheetBehavior once
 * content is set. Each setContentView variant calls installBehavior after the superclass has built
 * the sheet container. From then on, getBehavior, setCancelable and onStart act on the replacement
 * rather than the detached original.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rensatro.tklive.common.ViewPagerBottomSheetBehavior;

/**
 * 内含 ViewPager 的底部弹窗：把弹窗的 BottomSheetBehavior 换成 ViewPagerBottomSheetBehavior，
 * 隐藏（下滑到底）时关闭弹窗
 */
public class ViewPagerBottomSheetDialog extends BottomSheetDialog {
    private ViewPagerBottomSheetBehavior<FrameLayout> behavior;

    private final BottomSheetBehavior.BottomSheetCallback hideCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                cancel();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public ViewPagerBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        installBehavior();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        installBehavior();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        installBehavior();
    }

    private void installBehavior() {
        // Installs only once: later setContentView calls keep the installed behavior, and a call
        // made before the sheet container exists returns without installing.
        if (behavior != null) return;
        FrameLayout sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;
        BottomSheetBehavior<FrameLayout> original = super.getBehavior();
        behavior = new ViewPagerBottomSheetBehavior<>();
        // The replacement starts from the original's peek height, skip-collapsed, fit-to-contents
        // and hideable settings, so the swap does not change how the sheet opens or hides.
        behavior.setPeekHeight(original.getPeekHeight());
        behavior.setSkipCollapsed(original.getSkipCollapsed());
        behavior.setFitToContents(original.isFitToContents());
        behavior.setHideable(original.isHideable());
        // Callbacks belong to a single behavior instance, so the replacement needs its own
        // callback for hiding to cancel the dialog.
        behavior.addBottomSheetCallback(hideCallback);
        ((CoordinatorLayout.LayoutParams) sheet.getLayoutParams()).setBehavior(behavior);
    }

    @NonNull
    @Override
    public BottomSheetBehavior<FrameLayout> getBehavior() {
        // Once installed, the replacement is returned, so callers configure the behavior actually
        // attached to the sheet.
        return behavior != null ? behavior : super.getBehavior();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // A dialog that cannot be cancelled must not be swiped away, so hideable follows
        // cancelable.
        if (behavior != null) behavior.setHideable(cancelable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A sheet left hidden by an earlier swipe would stay off screen when the dialog is shown
        // again, so it is put back to collapsed.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
