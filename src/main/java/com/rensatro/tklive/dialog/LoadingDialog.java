/*
 * Builds a progress dialog with an optional text message. The static factories chain down, each
 * adding one setting, to createLoadingWithListener, which constructs the dialog and then applies
 * the message, cancelability and cancel listener. The masked flag picks the dialog style in the
 * constructor, so it cannot be changed after creation.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sdyjjj.yjys.R;

public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(@NonNull Context context, boolean masked) {
        super(context, masked ? R.style.LoadingDialogStyle_Mask : R.style.LoadingDialogStyle);
        this.setContentView(R.layout.view_progress);
        // The lookup has to come after setContentView, because the text view only exists once the
        // layout is set.
        messageView = findViewById(R.id.tv);
    }

    @NonNull
    public static LoadingDialog createLoading(@NonNull Context context, CharSequence msg) {
        // Shortest form: the dialog cannot be cancelled, is unmasked and has no cancel listener.
        return createCancelableLoading(context, msg, false);
    }

    @NonNull
    public static LoadingDialog createCancelableLoading(@NonNull Context context, CharSequence msg, boolean cancelable) {
        return createMaskedLoading(context, msg, cancelable, false);
    }

    @NonNull
    public static LoadingDialog createMaskedLoading(@NonNull Context context, CharSequence msg, boolean cancelable, boolean masked) {
        return createLoadingWithListener(context, msg, cancelable, masked, null);
    }

    @NonNull
    public static LoadingDialog createLoadingWithListener(@NonNull Context context, CharSequence msg, boolean cancelable, boolean masked, DialogInterface.OnCancelListener listener) {
        LoadingDialog dialog = new LoadingDialog(context, masked);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    /**
     * A null or empty message hides the text view rather than showing a blank line, and a later
     * non-empty message makes it visible again.
     */
    public void setMessage(CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(msg);
        }
    }

}
