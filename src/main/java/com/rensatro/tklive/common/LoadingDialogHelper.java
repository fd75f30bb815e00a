/*
 * Progress display that keeps at most one LoadingDialog at a time. Showing a message first
 * dismisses any dialog still up, then builds a new one that a touch outside cannot close.
 */
package com.rensatro.tklive.common;

import android.app.Activity;
import android.content.Context;

import com.rensatro.tklive.dialog.LoadingDialog;
import com.landalin.xlib.XLib;
import com.landalin.xlib.progress.ProgressDisplay;

public final class LoadingDialogHelper implements ProgressDisplay {
    private LoadingDialog loadingDialog;

    @Override
    public void showMessage(CharSequence msg) {
        showMessageIn(null, msg);
    }

    @Override
    public void showMessageIn(Context ctx, CharSequence msg) {
        if (isShowing()) dismiss();
        // Without a context, the current one from XLib is used.
        loadingDialog = LoadingDialog.createLoading(ctx == null ? XLib.getInstance().getCurrentContext() : ctx, msg);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            Context ctx = loadingDialog.getContext();
            // A dialog whose Activity is destroyed is not dismissed, and the early return also
            // leaves the field set.
            if (ctx instanceof Activity && ((Activity) ctx).isDestroyed()) {
                return;
            }
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public boolean isShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
