/*
 * Shows a guide image in a non-cancelable dialog whose single button dismisses it and stores the
 * guide_pk flag. Callers check shouldShow() first, which returns false once that flag has been
 * stored.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.rensatro.tklive.util.PrefsHelper;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.sdyjjj.yjys.R;

public class GuidePkDialog extends Dialog implements View.OnClickListener {

  public GuidePkDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.guide_pk);
    // Back presses and outside taps do not close it, so the user can only leave through the
    // button, which is the path that stores the flag.
    setCancelable(false);

    initViews();
  }

  private void initViews() {
    ImageView iv = findViewById(R.id.iv);
    View btn = findViewById(R.id.btn);

    Glide.with(getContext())
        .load(R.mipmap.img_pk_guide)
        .into(iv);

    btn.setOnClickListener(this);

    // The button background is built in code as a 1 dp white outline with 4 dp rounded corners,
    // converted to pixels for the screen density.
    GradientDrawable drawable = new GradientDrawable();
    drawable.setStroke(SizeUtils.dp2px(1), 0xffffffff);
    drawable.setCornerRadius(SizeUtils.dp2px(4));
    btn.setBackground(drawable);
  }

  // The guide is shown only until it has been dismissed once
  public static boolean shouldShow() {
    return !(boolean) PrefsHelper.getPref("guide_pk", false);
  }

  @Override
  public void onClick(View v) {
    dismiss();

    PrefsHelper.putPref("guide_pk", true);
  }
}
