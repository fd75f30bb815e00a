/*
 * Turns the builder dialog into a plain text message box. The constructor creates a centered
 * TextView and places it in the base container, and setMessage fills it while keeping the chain
 * typed as MessageDialog.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;

public class MessageDialog extends BaseBuilderDialog<MessageDialog> {

  private TextView messageView;

  public MessageDialog(@NonNull Context context) {
    super(context);

    messageView = new TextView(context);
    messageView.setGravity(Gravity.CENTER);
    // The single-argument setTextSize takes scaled pixels, so this is 14 sp.
    messageView.setTextSize(14);
    messageView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
    messageView.setLineSpacing(SizeUtils.dp2px(2), 1.0f);

    // The message view wraps its content and is centered horizontally in the container, with 15 dp
    // side margins, 12 dp above and 17 dp below.
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    layoutParams.setMarginStart(SizeUtils.dp2px(15));
    layoutParams.setMarginEnd(SizeUtils.dp2px(15));
    layoutParams.topMargin = SizeUtils.dp2px(12);
    layoutParams.bottomMargin = SizeUtils.dp2px(17);
    messageView.setLayoutParams(layoutParams);
    addContentView(messageView);
  }

  public TextView getMessageView() {
    return messageView;
  }

  public MessageDialog setMessage(CharSequence message) {
    messageView.setText(message);

    return this;
  }
}
