/*
 * Shows the user agreement and privacy notice in a dialog with agree and decline buttons. The
 * buttons report to a DialogInterface.OnClickListener as BUTTON_POSITIVE or BUTTON_NEGATIVE,
 * passing the fragment itself as the DialogInterface. Two text links open the agreement and
 * privacy pages in CommonWebActivity. onStart stops the dialog from closing on outside touch and
 * sizes its window to the screen.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatro.tklive.activity.web.CommonWebActivity;
import com.rensatro.tklive.databinding.DialogUserProtocolBinding;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.disposables.Disposable;

/**
 * 用户协议和隐私
 */
public final class UserProtocolDialog extends AppCompatDialogFragment implements DialogInterface, View.OnClickListener {

    private DialogUserProtocolBinding binding;
    /**
     * Optional; when it is unset, the buttons only dismiss the dialog.
     */
    private DialogInterface.OnClickListener clickListener;

    @Override
    public void cancel() {
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is told, so the listener sees it already
        // closing.
        if (v == binding.okButton){
            dismiss();
            if (null != clickListener){
                clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        }else if (v == binding.cancelButton){
            dismiss();
            if (null != clickListener){
                clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }else if (v.equals(binding.feeText)){
            // Opens the agreement page in the in-app web activity; the other arguments are passed
            // as empty strings.
            CommonWebActivity.open(requireActivity(), "https://app.example/agreement.html", "","","","");
        }else if (v.equals(binding.privacyText)){
            CommonWebActivity.open(requireActivity(), "https://app.example/privacy.html", "","","","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogUserProtocolBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public final void setButtonClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    private Disposable disposable;

    @Override
    public void onDestroy() {
        if (null != disposable){
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog  = getDialog();
        if (null != dialog){
            // Only touches outside the dialog are blocked from dismissing it; this call does not
            // change cancelability.
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog = getDialog();
        if (null != dialog){
            Window window = dialog.getWindow();
            if (null!=window){
                // A transparent window background lets the layout's own background define the
                // dialog's look.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // For example, a 1080×2340 screen gives a 918×1638 pixel window.
                window.setLayout((int)(ScreenUtils.getScreenWidth() * 0.85), (int)(ScreenUtils.getScreenHeight() * 0.7));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.okButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
        binding.feeText.setOnClickListener(this);
        binding.privacyText.setOnClickListener(this);
        // The text is parsed as HTML, so any markup in it is interpreted rather than shown.
        binding.contentText.setText(Html.fromHtml("请你务必审慎阅读、充分理解用户协议和隐私政策各条款，包括但不限于：" +
                "为了向你提供聊天、内容分享等服务，我们需要收集你的设备信息、MAC地址、操作日志等个人信息。" +
                "你可以在设置中查看、变更、删除个人信息并管理你的授权。\n" +
                "如你同意，请点击同意开始接受我们的服务。"));
    }
}
