/*
 * Shows a non-cancellable dialog with "go on" and "exit" buttons, where a ten-second countdown on
 * the exit button closes the dialog when it runs out. show() starts the timer and onDismiss()
 * cancels it. Both buttons report to one listener as index 1 or 0, and the dialog does not close
 * itself on click.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rensatro.tklive.common.IndexedEventListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.sdyjjj.yjys.R;

import java.util.Locale;

public class PkGoOnDialog extends DialogFragment {
    private TextView goOnButton;
    private TextView exitButton;
    private CountDownTimer countDownTimer;
    /**
     * May stay null, in which case button clicks do nothing.
     */
    private IndexedEventListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pk_go_on, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        // Cancelling stops further ticks and the timed dismiss once the dialog closes another way.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Back presses and outside touches are ignored, so only the timer or the caller closes the
        // dialog.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(drawable);
            // The width is 75% of the screen, e.g. 810 px on a 1080 px screen, and the height
            // wraps the content.
            window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.goOnButton = view.findViewById(R.id.btnGoOn);
        this.exitButton = view.findViewById(R.id.btnExit);

        this.goOnButton.setOnClickListener(this.clickListener);
        this.exitButton.setOnClickListener(this.clickListener);
    }

    /**
     * The listener gets the button index and this dialog, so it can dismiss it.
     */
    public void setOnBtnClickListener(IndexedEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);

        // Runs for 10,000 ms in total, with a tick every 1,000 ms.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the seconds, e.g. 9,500 ms shows "9s".
                exitButton.setText(String.format(Locale.getDefault(), "退出 %ds", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The state-loss variant lets the dialog close even after the host's state was
                // saved.
                dismissAllowingStateLoss();
            }
        };
        countDownTimer.start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == goOnButton) {
                if (listener != null) {
                    // Index 1 means go on and 0 means exit.
                    listener.onIndexedEvent(1, PkGoOnDialog.this);
                }
            } else if (v == exitButton) {
                if (listener != null) {
                    listener.onIndexedEvent(0, PkGoOnDialog.this);
                }
            }
        }
    };
}
