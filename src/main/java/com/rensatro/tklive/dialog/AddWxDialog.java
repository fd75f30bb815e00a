/*
 * A dialog fragment that shows an image loaded from a URL, a description and an OK button.
 * Factory.newInstance stores the image URL and description in the argument bundle under "url" and
 * "desc", onCreateView inflates the binding, and onViewCreated reads those arguments back into the
 * views. onStart then sizes the window. setHintHidden must be called before the view is created,
 * because the flag is read only in onViewCreated.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatro.tklive.databinding.DialogAddWxBinding;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementing DialogInterface lets the fragment pass itself, together with the inherited
 * BUTTON_POSITIVE constant, to the button listener.
 */
public final class AddWxDialog extends AppCompatDialogFragment implements DialogInterface, View.OnClickListener {
    /**
     * The null argument selects the constructor that takes the marker parameter.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Read only in onViewCreated, so changing it afterwards does not affect the view already
     * shown.
     */
    private boolean hideHint;
    private OnClickListener buttonClickListener;
    /**
     * When a subscription is held here, onDestroy disposes it before the fragment is torn down.
     */
    private Disposable disposable;
    /**
     * Set in onCreateView; each handler throws an uninitialized-property exception if it is still
     * unset.
     */
    private DialogAddWxBinding binding;

    public void cancel() {
    }

    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        DialogAddWxBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        } else if (view == binding2.btnOk) {
            dismiss();
            OnClickListener onClickListener = this.buttonClickListener;
            if (onClickListener != null) {
                onClickListener.onClick(this,BUTTON_POSITIVE);
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        DialogAddWxBinding inflate = DialogAddWxBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater, container, false)");
        // The binding is stored before the root is returned so that onViewCreated and onClick can
        // reach the views.
        this.binding = inflate;
        if (inflate != null) {
            return inflate.getRoot();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        throw null;
    }

    public void onDestroy() {
        Disposable bVar = this.disposable;
        if (bVar != null) {
            bVar.dispose();
        }
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Tapping outside the dialog dismisses it.
            dialog.setCanceledOnTouchOutside(true);
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window = dialog2.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Width is 85% of the screen width, truncated to an int. For example, a 1080 px
                // screen gives (int) 918.0 = 918 px. The height wraps the content.
                window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.85d), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        DialogAddWxBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }

        binding2.btnOk.setOnClickListener(this);

        String str = null;
        Bundle arguments = getArguments();
        // If there are no arguments or no "url" entry, no image is loaded. Otherwise Glide
        // center-crops the image into img.
        String string = arguments == null ? null : arguments.getString("url");
        if (string != null) {
            ((RequestBuilder) Glide.with(view).load(string).centerCrop()).into(binding2.img);
        }
        Bundle arguments2 = getArguments();
        if (arguments2 != null) {
            str = arguments2.getString("desc");
        }
        DialogAddWxBinding binding4 = this.binding;
        if (binding4 != null) {
            // str is null when there are no arguments or no "desc" entry. A TextView shows null
            // text as empty.
            binding4.tvDesc.setText(str);
            if (this.hideHint) {
                DialogAddWxBinding binding5 = this.binding;
                if (binding5 != null) {
                    binding5.tvDesc2.setVisibility(View.GONE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
    }

    public final void setButtonClickListener(OnClickListener onClickListener) {
        buttonClickListener = onClickListener;
    }

    public final void setHintHidden(boolean hidden) {
        this.hideHint = hidden;
    }

    public static final class Factory {

        private Factory() {
        }

        public Factory(DefaultConstructorMarker g_2) {
            this();
        }

        /**
         * Both values must be non-null, because checkNotNullParameter throws on null. The keys
         * written here must match the keys read in onViewCreated.
         */
        public final AddWxDialog newInstance(String str, String str2) {
            Intrinsics.checkNotNullParameter(str, "imgUrl");
            Intrinsics.checkNotNullParameter(str2, "desc");
            Bundle bundle = new Bundle();
            bundle.putString("url", str);
            bundle.putString("desc", str2);
            AddWxDialog addWxDialog = new AddWxDialog();
            addWxDialog.setArguments(bundle);
            return addWxDialog;
        }
    }
}
