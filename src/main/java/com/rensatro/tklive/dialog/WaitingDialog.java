/*
 * Non-cancelable waiting dialog that counts down ten seconds, then notifies its listener and
 * closes. The layout and timer are created in onCreate, so the countdown starts the first time the
 * dialog is shown. Set the listener before the ten seconds run out, because onFinish calls it
 * directly.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sdyjjj.yjys.R;

public class WaitingDialog extends Dialog {

    public interface OnWaitingFinishListener {
        void onFinish();
    }

    private CountDownTimer countDownTimer;
    private OnWaitingFinishListener waitingListener;

    public WaitingDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
    }

    /**
     * Cancels and clears the timer first, so a dismiss before the ten seconds end stops onFinish
     * from calling the listener later. The null check makes repeated dismisses harmless.
     */
    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_request_link_live_waiting);
        setCancelable(false);

        TextView countdownView = findViewById(R.id.tvCountdown);
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onFinish() {
                waitingListener.onFinish();
                dismiss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated; for example, 7400 ms shows 7.
                countdownView.setText(String.valueOf(millisUntilFinished / 1000));
            }
        };
        countDownTimer.start();

    }

    public void setOnWaitingFinishListener(OnWaitingFinishListener listener) {
        this.waitingListener = listener;
    }
}
