/*
 * Shows a single-button notice dialog with a title, a body text and a button whose tap hands the
 * dialog to a caller-supplied callback. The shared Factory builds instances either from plain
 * strings or as a queue-position notice with the number highlighted. The setters only store values
 * in fields, and onViewCreated copies them into the inflated binding, so they must be called
 * before the dialog is shown. onStart then makes the window non-cancelable, gives it a transparent
 * background and sizes it.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatro.tklive.databinding.DialogNoticeBinding;
import com.blankj.utilcode.util.ScreenUtils;

import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NoticeDialog extends AppCompatDialogFragment implements DialogInterface {

    /**
     * Single shared Factory instance; its private constructor means this field is the only way to
     * reach the factory methods.
     */
    public final static Factory factory = new Factory();
    private DialogNoticeBinding binding;

    private String title = "";
    private String detail = "";
    private String btnText = "";

    /**
     * When non-null this styled text takes precedence over detail in onViewCreated, so a dialog
     * from createQueueDialog never shows the plain detail string.
     */
    private SpannableStringBuilder detailSpannable;

    public static final class Factory {
        private Factory() {

        }

        /**
         * Copies all four arguments into a fresh dialog; nothing is bundled into fragment
         * arguments, so the values live only in the instance fields.
         */
        public NoticeDialog create(String title, String detail, String btnText, Function1<? super NoticeDialog, Unit> block) {
            NoticeDialog dialog = new NoticeDialog();
            dialog.setTitle(title);
            dialog.setDetail(detail);
            dialog.setBtnText(btnText);
            dialog.setClickBlock(block);
            return dialog;
        }

        public NoticeDialog createQueueDialog(int queueIndex, Function1<? super NoticeDialog, Unit> block) {
            NoticeDialog dialog = new NoticeDialog();
            dialog.setTitle("系统访问量过大");
            String detailTxt = "你正在排队第" + queueIndex + "位，请稍后重试";

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(detailTxt);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);

            // Highlight the queue position, which starts right after the six-character prefix
            String queueIndexTxt = String.valueOf(queueIndex);
            int start = 6;
            // For queueIndex 12 the text is the six-character prefix, then "12", then the suffix,
            // so the red span covers indices 6 to 8; using the digit count keeps it right for any
            // length, including negative numbers, where the minus sign is included.
            spannableStringBuilder.setSpan(colorSpan, start, start + queueIndexTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            dialog.setDetailSpannable(spannableStringBuilder);
            dialog.setBtnText("立即刷新");
            dialog.setClickBlock(block);

            return dialog;
        }

    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setClickBlock(Function1<? super NoticeDialog, Unit> block) {
        this.clickBlock = block;
    }

    public Function1<? super NoticeDialog, Unit> clickBlock;

    public Function1<NoticeDialog, Unit> getClickBlock() {
        return (Function1<NoticeDialog, Unit>) clickBlock;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void cancel() {
        String message = "An operation is not implemented: " + "Not yet implemented";
        throw new NotImplementedError(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogNoticeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null, for example if the fragment is used without a dialog, so every
        // window change is guarded.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            // With both flags false, neither an outside touch nor the back key closes the dialog,
            // leaving the button callback as the only exit path shown here.
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            if (window != null) {
                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                window.setBackgroundDrawable(drawable);
                // Width is 85% of the screen, e.g. a 1080 px wide screen gives (int) 918.0 = 918
                // px, while height wraps the content; the transparent background lets the layout's
                // own background define the visible shape.
                window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are read once here, so setters called after the view is created do not change
        // what is shown.
        binding.tvDesc.setText(title);
        if (detailSpannable != null) {
            binding.tvDesc2.setText(detailSpannable);
        } else {
            binding.tvDesc2.setText(detail);
        }
        binding.btn.setText(btnText);
        // The tap passes this dialog to clickBlock, so the callback decides whether to dismiss;
        // both factory methods set it from their block argument.
        binding.btn.setOnClickListener(v -> clickBlock.invoke(this));
    }

    public void setDetailSpannable(SpannableStringBuilder detailSpannable) {
        this.detailSpannable = detailSpannable;
    }
}
