/*
 * Dialog showing a loading indicator with an optional message. It is laid out from view_progress
 * on a transparent, undimmed window, and touches outside it do not cancel it.
 */
package com.landalin.xlib.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.landalin.xlib.R;

public class ProgressDialog extends Dialog {
    private TextView messageView;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.view_progress);
        messageView = findViewById(R.id.tv);
        Window window = getWindow();
        // getWindow can return null, so styling is skipped instead of failing.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.0f; //去除黑色阴影
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence msg) {
        // A null or empty message leaves the text view as the layout defines it.
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
