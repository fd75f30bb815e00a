/*
 * Shows the live-streaming protocol, fetched from the server as HTML, in a dialog that outside
 * touches do not close. The protocol request starts once the view exists, and the text replaces
 * the loading view when the request succeeds. The request's subscription is kept so onDestroy can
 * dispose it. Tapping OK closes the dialog, saves "is_read_protocol" as true, and passes this
 * dialog with BUTTON_POSITIVE to the registered listener, if one is set.
 */
package com.rensatro.tklive.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatro.tklive.databinding.DialogLiveProtocolBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.CommonResult;
import com.rensatro.tklive.util.PrefsHelper;
import com.blankj.utilcode.util.ScreenUtils;
import com.landalin.xlib.http.ApiClient;

/**
 * Implementing DialogInterface lets the dialog pass itself to a DialogInterface.OnClickListener.
 * That interface is what the bare OnClickListener and BUTTON_POSITIVE refer to in this class.
 */
public final class LiveProtocolDialog extends AppCompatDialogFragment implements DialogInterface, View.OnClickListener {
    /**
     * This stays null until the request subscribes, so onDestroy checks it before disposing.
     */
    private io.reactivex.disposables.Disposable disposable;
    private DialogLiveProtocolBinding mBinding;
    private OnClickListener buttonClickListener;

    @Override
    public void onClick(View v) {
        if (v == mBinding.btnOk) {
            dismiss();
            // The flag is saved after dismiss() and before the listener runs, so the listener
            // already sees the updated preference.
            PrefsHelper.putPref("is_read_protocol", true);
            if (buttonClickListener != null) {
                buttonClickListener.onClick(this, BUTTON_POSITIVE);
            }
        }
    }

    /**
     * This is left empty, so any call to cancel() through DialogInterface does nothing.
     */
    @Override
    public void cancel() {

    }

    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned root view itself.
        mBinding = DialogLiveProtocolBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Touches outside the dialog do not close it, so the OK button stays the intended way
            // to close it.
            getDialog().setCanceledOnTouchOutside(false);
        }

        Window window;
        if (getDialog() != null && (window = getDialog().getWindow()) != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Example: on a 1080 × 1920 screen the window is 918 × 1344 px.
            window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.85), (int) (ScreenUtils.getScreenHeight() * 0.7));
        }
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBinding.tvTitle.setText("直播协议");
        mBinding.btnOk.setOnClickListener(this);
        // The request starts after the button is wired, and it runs again each time the view is
        // created.
        loadProtocol();
    }

    public void setButtonClickListener(OnClickListener listener) {
        buttonClickListener = listener;
    }

    private void loadProtocol() {
        ApiClient.getInstance()
                .createService(Api.class)
                .getLiveProtocol("no")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ToastErrorObserver<CommonResult>() {
                    @Override
                    protected void onSuccess(CommonResult result) {
                        // Html.fromHtml turns the server's HTML markup into styled text before it
                        // is shown.
                        mBinding.tvContent.setText(Html.fromHtml(result.getContent()));
                        mBinding.llLoading.setVisibility(View.GONE);
                        mBinding.tvContent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        super.onSubscribe(disposable);
                        // The base observer's onSubscribe runs first, and then the subscription is
                        // stored so onDestroy can dispose it.
                        LiveProtocolDialog.this.disposable = disposable;
                    }
                });
    }
}
