/*
 * Small success or failure dialog built in code instead of XML: a vertical card with a status
 * icon, a main result line and an optional secondary line. The constructor builds the views and
 * sets the window width to 230dp. Callers then chain startLoadingAnimation while work runs, and
 * showResult plus setSubResultText when it ends. Each returns the same dialog, so the calls can be
 * chained.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.util.CommonUtils;
import com.sdyjjj.yjys.R;

import com.scwang.smart.drawable.ProgressDrawable;

public final class ResultDialog extends Dialog {

    private ImageView tagImage;
    private TextView resultText;
    private TextView subResultText;

    public ResultDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(buildLayout());
        Window window = getWindow();
        // The 230dp width is set on the window's attributes object, which is then written back
        // through setAttributes so the new width takes effect.
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null)
                attributes.width = DensityUtils.dp2px(230);
            window.setAttributes(window.getAttributes());
        }
        setCanceledOnTouchOutside(false);
    }

    private final View buildLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // -2 is WRAP_CONTENT for both width and height.
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(CommonUtils.createRoundedDrawable(-1, DensityUtils.dp2px(14)));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(0, 0, 0, DensityUtils.dp2px(10));

        tagImage = new ImageView(getContext());
        // A fixed 31dp square, so the loading drawable and the result images fill the same area.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(31), DensityUtils.dp2px(31));
        params.topMargin = DensityUtils.dp2px(23);
        tagImage.setLayoutParams(params);

        resultText = new TextView(getContext());
        resultText.setTextSize(15.0f);
        LinearLayout.LayoutParams tvRetParams = new LinearLayout.LayoutParams(-2, -2);
        tvRetParams.topMargin = DensityUtils.dp2px(10);
        tvRetParams.bottomMargin = DensityUtils.dp2px(5);
        resultText.setLayoutParams(tvRetParams);

        subResultText = new TextView(getContext());
        subResultText.setTextSize(12.0f);
        LinearLayout.LayoutParams tvSubRetParams = new LinearLayout.LayoutParams(-2, -2);
        tvSubRetParams.topMargin = DensityUtils.dp2px(2);
        subResultText.setLayoutParams(tvSubRetParams);

        // The secondary line starts hidden; only showResult with showSubResult true reveals it.
        subResultText.setVisibility(View.GONE);

        linearLayout.addView(tagImage);
        linearLayout.addView(resultText);
        linearLayout.addView(subResultText);
        return linearLayout;
    }

    /**
     * Bit 4 of defaultMask forces the secondary line hidden. For example, a mask of 5 gives 5 & 4
     * = 4, so showSubResult becomes false, while a mask of 3 gives 0 and keeps the caller's value.
     */
    public static ResultDialog showResultDefault(ResultDialog dialog, boolean success, String retText, boolean showSubResult, int defaultMask, Object marker) {
        if ((defaultMask & 4) != 0) {
            showSubResult = false;
        }
        dialog.showResult(success, retText, showSubResult);
        return dialog;
    }

    /**
     * Puts a running ProgressDrawable in the icon slot; showResult later replaces it with a static
     * image.
     */
    public final ResultDialog startLoadingAnimation() {
        ProgressDrawable drawable = new ProgressDrawable();
        drawable.setColor(Color.parseColor("#34C759"));
        drawable.start();
        tagImage.setImageDrawable(drawable);
        return this;
    }

    public final ResultDialog showResult(boolean success, String retText, boolean showSubResult) {
        // Both branches set the same text; only the icon and the text colour depend on the
        // outcome.
        if (success) {
            tagImage.setImageResource(R.mipmap.icon_success);
            resultText.setTextColor(Color.parseColor("#34C759"));
            resultText.setText(retText);
        } else {
            tagImage.setImageResource(R.mipmap.icon_error);
            resultText.setTextColor(Color.parseColor("#F76260"));
            resultText.setText(retText);
        }
        // Visibility is set on every call, so a later call with false hides a line that an earlier
        // call revealed.
        subResultText.setVisibility(showSubResult ? View.VISIBLE : View.GONE);
        return this;
    }

    public final ResultDialog setSubResultText(String retText) {
        subResultText.setText(retText);
        return this;
    }
}
