/*
 * Presents a full-width text entry panel anchored at the bottom of the screen for sending a
 * message. A text watcher toggles the send button as the user types. The caller supplies the send
 * action through setSendClickListener and reads the trimmed text with getMessage. show() schedules
 * focus and the soft keyboard onto the input shortly after the window appears.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sdyjjj.yjys.R;

public class MessageInputDialog extends Dialog {
  private EditText messageInput;
  private TextView sendButton;

  // Shows the send button only while there is non-blank text
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
      // Whitespace-only input counts as empty, so typing only spaces keeps the button hidden. The
      // button's state before any edit comes from the layout.
      if (!TextUtils.isEmpty(s.toString().trim())) {
        sendButton.setVisibility(View.VISIBLE);
      } else {
        sendButton.setVisibility(View.GONE);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  public MessageInputDialog(@NonNull Context context) {
    super(context, R.style.LiveSendMessageDialog);
    setContentView(R.layout.dialog_bottom_edit);
    messageInput = findViewById(R.id.et_message);
    sendButton = findViewById(R.id.bt_send);
    messageInput.addTextChangedListener(textWatcher);

    configureWindow();
  }

  /**
   * Gravity BOTTOM and MATCH_PARENT width pin the window to the bottom of the screen across its
   * full width.
   */
  private void configureWindow() {
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(params);
  }

  public ViewGroup getParentView() {
    return findViewById(R.id.parentView);
  }

  /**
   * Returns trimmed text, so "  hi " comes back as "hi" and blank input as an empty string.
   */
  public CharSequence getMessage() {
    return messageInput.getText().toString().trim();
  }

  public MessageInputDialog setSendClickListener(View.OnClickListener listener) {
    sendButton.setOnClickListener(listener);
    return this;
  }

  public void showKeyboard() {
    if (messageInput != null) {
      messageInput.setFocusable(true);
      messageInput.setFocusableInTouchMode(true);
      messageInput.requestFocus();
      ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
          .showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT       );
    }
  }

  @Override
  public void show() {
    super.show();
    // Posted with a 100 ms delay so focus and the keyboard request run after super.show() has
    // displayed the window, not during it.
    messageInput.postDelayed(this::showKeyboard, 100);
  }
}
