/*
 * ProgressDisplay that holds at most one ProgressDialog. Showing a message replaces any dialog
 * already on screen, and dismiss closes it unless its Activity is destroyed.
 */
package com.landalin.xlib.progress;

import android.app.Activity;
import android.content.Context;

import com.landalin.xlib.XLib;

public class ProgressDialogManager implements ProgressDisplay {
    private ProgressDialog dialog;

    @Override
    public void showMessage(CharSequence msg) {
        showMessageIn(null, msg);
    }

    @Override
    public void showMessageIn(Context context, CharSequence msg) {
        if (isShowing()) {
            dismiss();
        }
        if (context == null) {
            context = XLib.getInstance().getCurrentContext();
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }


    @Override
    public void dismiss() {
        if (isShowing()) {
            Context ctx = dialog.getContext();
            if (ctx instanceof Activity) {
                // When the Activity is destroyed, the dialog is not dismissed, and this early
                // return leaves the field set.
                if (((Activity) ctx).isDestroyed()) {
                    return;
                }
            }
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
