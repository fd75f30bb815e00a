/*
 * Binds the login layout's ten required views to typed fields. inflate builds the tree and hands
 * its root to bind, which finds each view by id and passes them to the private constructor.
 * Creation happens only through bind, and only once all ten lookups succeed; otherwise it throws,
 * naming the first id not found.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton captchaButton;

  @NonNull
  public final FrameLayout loginButton;

  @NonNull
  public final CheckBox agreementCheckBox;

  @NonNull
  public final AppCompatEditText captchaInput;

  @NonNull
  public final AppCompatEditText codeInput;

  @NonNull
  public final AppCompatEditText phoneInput;

  @NonNull
  public final ImageView captchaImage;

  @NonNull
  public final TextView serviceText;

  @NonNull
  public final TextView getCodeText;

  @NonNull
  public final TextView privacyText;

  /**
   * Reached only from bind, so every argument has already been found and cast; it just stores
   * them.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageButton captchaButton,
      @NonNull FrameLayout loginButton, @NonNull CheckBox agreementCheckBox,
      @NonNull AppCompatEditText captchaInput, @NonNull AppCompatEditText codeInput,
      @NonNull AppCompatEditText phoneInput, @NonNull ImageView captchaImage,
      @NonNull TextView serviceText, @NonNull TextView getCodeText, @NonNull TextView privacyText) {
    this.rootView = rootView;
    this.captchaButton = captchaButton;
    this.loginButton = loginButton;
    this.agreementCheckBox = agreementCheckBox;
    this.captchaInput = captchaInput;
    this.codeInput = codeInput;
    this.phoneInput = phoneInput;
    this.captchaImage = captchaImage;
    this.serviceText = serviceText;
    this.getCodeText = getCodeText;
    this.privacyText = privacyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, since attachToRoot is false; attaching, if wanted,
    // happens on the next step.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id set to the failing id; lookups run top to
    // bottom, so if ck_ys and tv_ys were both absent, the error names ck_ys.
    missingId: {
      id = R.id.btnCaptcha;
      ImageButton captchaButton = rootView.findViewById(id);
      if (captchaButton == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      // The btnLogin element is read into a FrameLayout field, so the layout must use FrameLayout
      // or a subclass there, or the assignment throws ClassCastException.
      FrameLayout loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      // Here and for tv_fw and tv_ys, the id spelling differs from the field name, so this method
      // is where id-to-field mapping must be checked when either side is renamed.
      id = R.id.ck_ys;
      CheckBox agreementCheckBox = rootView.findViewById(id);
      if (agreementCheckBox == null) {
        break missingId;
      }

      id = R.id.etCaptcha;
      AppCompatEditText captchaInput = rootView.findViewById(id);
      if (captchaInput == null) {
        break missingId;
      }

      id = R.id.etCode;
      AppCompatEditText codeInput = rootView.findViewById(id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.etPhone;
      AppCompatEditText phoneInput = rootView.findViewById(id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.ivCaptcha;
      ImageView captchaImage = rootView.findViewById(id);
      if (captchaImage == null) {
        break missingId;
      }

      id = R.id.tv_fw;
      TextView serviceText = rootView.findViewById(id);
      if (serviceText == null) {
        break missingId;
      }

      id = R.id.tvGetCode;
      TextView getCodeText = rootView.findViewById(id);
      if (getCodeText == null) {
        break missingId;
      }

      id = R.id.tv_ys;
      TextView privacyText = rootView.findViewById(id);
      if (privacyText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast after all lookups
      // have passed.
      return new ActivityLoginBinding((LinearLayout) rootView, captchaButton, loginButton,
          agreementCheckBox, captchaInput, codeInput, phoneInput, captchaImage, serviceText,
          getCodeText, privacyText);
    }
    // The numeric id becomes its resource name so the exception message shows the id as written in
    // the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
