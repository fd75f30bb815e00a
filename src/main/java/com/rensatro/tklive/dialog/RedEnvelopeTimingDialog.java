/*
 * Shows a fixed layout in a styled dialog and dismisses it when its close image is tapped. onClick
 * dismisses for any view it is attached to, which here is only that image.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.sdyjjj.yjys.R;

public class RedEnvelopeTimingDialog extends Dialog implements View.OnClickListener {

    public RedEnvelopeTimingDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.setContentView(R.layout.dialog_red_envelope_timing);
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
