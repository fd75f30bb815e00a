/*
 * Non-cancelable dialog announcing a PK result, with a countdown line that closes it when time
 * runs out. Callers chain setCountdownSeconds and setResult before show, because show reads the
 * seconds and the tip text they set to build its timer.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sdyjjj.yjys.R;

public class PkResultDialog extends Dialog {

    private int countdownSeconds;
    private ImageView resultImage;
    private TextView contentText;
    private TextView countdownText;
    private String tipText;

    public PkResultDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.setContentView(R.layout.dialog_pk_result);
        // Back presses cannot close it, which leaves the timer's onFinish as the way this class
        // closes itself.
        setCancelable(false);

        resultImage = findViewById(R.id.ivPic);
        contentText = findViewById(R.id.tvContent);
        countdownText = findViewById(R.id.tvCountdown);
    }

    public PkResultDialog setCountdownSeconds(int seconds) {
        countdownSeconds = seconds;
        return this;
    }

    // 0 = win, 1 = lose, anything else = tie
    public PkResultDialog setResult(int retCode) {
        if (retCode == 0) {
            resultImage.setImageResource(R.mipmap.ic_pk_win);
            contentText.setText("胜利者可以惩罚对方");
            tipText = "即将进入惩罚时间";
        } else if (retCode == 1) {
            resultImage.setImageResource(R.mipmap.ic_pk_lose);
            contentText.setText("失败者接受对方惩罚");
            tipText = "即将进入惩罚时间";
        } else {
            resultImage.setImageResource(R.mipmap.ic_pk_tie);
            contentText.setText("马上进入交流时间");
            tipText = "即将进入交流时间";
        }

        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // The duration is read at show time, so seconds set afterwards have no effect. With 0
        // seconds the timer ends at once and onFinish dismisses the dialog.
        CountDownTimer timer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onFinish() {
                dismiss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with 5 seconds left the text reads the tip plus " 5S", and the span
                // colours the last two characters, the digit and the S.
                String textContent = tipText + " " + (int) (millisUntilFinished / 1000) + "S";
                SpannableString sp = new SpannableString(textContent);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3355")), textContent.length() - 2, textContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                countdownText.setText(sp);
            }
        };
        timer.start();
        super.show();
    }
}
