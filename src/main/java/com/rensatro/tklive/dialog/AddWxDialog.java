package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatro.tklive.databinding.DialogAddWxBinding;
import com.blankj.utilcode.util.y;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import e.a.r.b;

import g.d0.d.g_2;
import g.d0.d.l;

public final class AddWxDialog extends AppCompatDialogFragment implements DialogInterface, View.OnClickListener {
    public static final Factory factory = new Factory(null);
    private boolean hideButton;
    private OnClickListener buttonClickListener;
    private b disposable;
    private DialogAddWxBinding binding;

    public void cancel() {
    }

    public void onClick(View view) {
        l.g(view, "v");
        DialogAddWxBinding binding2 = this.binding;
        if (binding2 == null) {
            l.v("mBinding");
            throw null;
        } else if (view == binding2.btnOk) {
            dismiss();
            OnClickListener onClickListener = this.buttonClickListener;
            if (onClickListener != null) {
                onClickListener.onClick(this,-1);
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        l.g(layoutInflater, "inflater");
        DialogAddWxBinding inflate = DialogAddWxBinding.inflate(layoutInflater, viewGroup, false);
        l.f(inflate, "inflate(inflater, container, false)");
        this.binding = inflate;
        if (inflate != null) {
            return inflate.getRoot();
        }
        l.v("mBinding");
        throw null;
    }

    public void onDestroy() {
        b bVar = this.disposable;
        if (bVar != null) {
            bVar.dispose();
        }
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window = dialog2.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout((int) (y.e() * 0.85d), -2);
            }
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        l.g(view, "view");
        super.onViewCreated(view, bundle);
        DialogAddWxBinding binding2 = this.binding;
        if (binding2 == null) {
            l.v("mBinding");
            throw null;
        }

        binding2.btnOk.setOnClickListener(this);

        String str = null;
        Bundle arguments = getArguments();
        String string = arguments == null ? null : arguments.getString("url");
        if (string != null) {
            ((RequestBuilder) Glide.with(view).load(string).d()).into(binding2.img);
        }
        Bundle arguments2 = getArguments();
        if (arguments2 != null) {
            str = arguments2.getString("desc");
        }
        DialogAddWxBinding binding4 = this.binding;
        if (binding4 != null) {
            binding4.tvDesc.setText(str);
            if (this.hideButton) {
                DialogAddWxBinding binding5 = this.binding;
                if (binding5 != null) {
                    binding5.tvDesc2.setVisibility(View.GONE);
                } else {
                    l.v("mBinding");
                    throw null;
                }
            }
        } else {
            l.v("mBinding");
            throw null;
        }
    }

    public final void setButtonClickListener(OnClickListener onClickListener) {
        buttonClickListener = onClickListener;
    }

    public final void setHideButton(boolean z) {
        this.hideButton = z;
    }

    public static final class Factory {

        private Factory() {
        }

        public Factory(g_2 g_2) {
            this();
        }

        public final AddWxDialog newInstance(String str, String str2) {
            l.g(str, "imgUrl");
            l.g(str2, "desc");
            Bundle bundle = new Bundle();
            bundle.putString("url", str);
            bundle.putString("desc", str2);
            AddWxDialog addWxDialog = new AddWxDialog();
            addWxDialog.setArguments(bundle);
            return addWxDialog;
        }
    }
}
