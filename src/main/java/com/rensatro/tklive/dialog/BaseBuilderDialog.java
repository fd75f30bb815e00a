/*
 * Provides a reusable dialog with a title, a content container and cancel and confirm buttons, set
 * up through chained setters that return the subclass type T. The constructor inflates the layout
 * and looks up the views. The setters then fill in text, content and click handlers. Finally
 * show() hides any title or button still without text and displays the dialog. Setters should run
 * before show(), because show() decides visibility only from the text present at that moment.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rensatro.tklive.util.CommonUtils;
import com.sdyjjj.yjys.R;

public class BaseBuilderDialog<T extends BaseBuilderDialog> extends Dialog {

  protected FrameLayout containerView;

  protected TextView cancelButton;
  protected TextView confirmButton;
  protected View dividerView;
  protected TextView titleView;

  // Returned by the builder methods so subclasses can chain calls
  private T self;

  public BaseBuilderDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_base);

    // The unchecked cast holds when a subclass passes its own type as T, as MessageDialog does
    // with BaseBuilderDialog<MessageDialog>.
    self = (T) this;

    titleView = findViewById(R.id.tvTitle);
    containerView = findViewById(R.id.flContainer);
    cancelButton = findViewById(R.id.btnCancel);
    confirmButton = findViewById(R.id.btnConfirm);
    dividerView = findViewById(R.id.dividerV);
  }

  public T addContentView(View child) {
    containerView.addView(child);
    return self;
  }

  public T setTitleText(CharSequence title) {
    titleView.setText(title);
    return self;
  }

  // Callers title the dialog with Dialog's setTitle; the dialog has no window title, its title is titleView
  @Override
  public void setTitle(CharSequence title) {
    setTitleText(title);
  }

  public T setCancelButton(int textResId, DialogInterface.OnClickListener clickListener) {
    return setCancelButton(getContext().getString(textResId), clickListener);
  }

  /**
   * Clicking cancel dismisses the dialog first and then calls the listener with BUTTON_NEGATIVE,
   * so the listener runs after dismissal. With a null listener it only dismisses. Clicks that
   * CommonUtils.isDoubleClick reports for this dialog are ignored.
   */
  public T setCancelButton(String title, DialogInterface.OnClickListener clickListener) {
    cancelButton.setText(title);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (CommonUtils.isDoubleClick(self)) {
          return;
        }

        dismiss();
        if (clickListener != null) {
          clickListener.onClick(BaseBuilderDialog.this, DialogInterface.BUTTON_NEGATIVE);
        }
      }
    });
    return self;
  }

  public T setConfirmButton(int textResId, DialogInterface.OnClickListener clickListener) {
    return setConfirmButton(getContext().getString(textResId), clickListener);
  }

  public T setConfirmButton(String title, DialogInterface.OnClickListener clickListener) {
    confirmButton.setText(title);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (CommonUtils.isDoubleClick(self)) {
          return;
        }

        // The confirm button leaves dismissing to the listener
        if (clickListener != null) {
          clickListener.onClick(self, DialogInterface.BUTTON_POSITIVE);
        }
      }
    });
    return self;
  }

  @Override
  public void show() {
    if (TextUtils.isEmpty(titleView.getText())) {
      titleView.setVisibility(View.GONE);
    }

    // The divider is hidden when either button has no text, so it appears only between two
    // labelled buttons. For example, if only setConfirmButton was called, the confirm button shows
    // alone with no divider.
    if (TextUtils.isEmpty(confirmButton.getText())) {
      confirmButton.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
    }

    if (TextUtils.isEmpty(cancelButton.getText())) {
      cancelButton.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
    }

    super.show();
  }
}
