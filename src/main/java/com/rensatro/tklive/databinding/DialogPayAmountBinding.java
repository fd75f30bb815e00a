/*
 * Binds the dialog_pay_amount layout to typed fields. The layout pairs a merchant balance row and
 * a self balance row, each with a checker image and a balance text, with a pay amount text.
 * inflate builds the tree and delegates to bind. bind looks up all seven ids in order and creates
 * the binding only when none is missing.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class DialogPayAmountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMerchantChecker;

  @NonNull
  public final ImageView ivSelfChecker;

  @NonNull
  public final TextView tvMerchantBalance;

  @NonNull
  public final TextView tvPayAmount;

  @NonNull
  public final TextView tvSelfBalance;

  @NonNull
  public final LinearLayout viewMerchantBalance;

  @NonNull
  public final LinearLayout viewSelfBalance;

  private DialogPayAmountBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivMerchantChecker, @NonNull ImageView ivSelfChecker,
      @NonNull TextView tvMerchantBalance, @NonNull TextView tvPayAmount,
      @NonNull TextView tvSelfBalance, @NonNull LinearLayout viewMerchantBalance,
      @NonNull LinearLayout viewSelfBalance) {
    this.rootView = rootView;
    this.ivMerchantChecker = ivMerchantChecker;
    this.ivSelfChecker = ivSelfChecker;
    this.tvMerchantBalance = tvMerchantBalance;
    this.tvPayAmount = tvPayAmount;
    this.tvSelfBalance = tvSelfBalance;
    this.viewMerchantBalance = viewMerchantBalance;
    this.viewSelfBalance = viewSelfBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPayAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At inflation time the parent is used only for the root's layout params. The root is added to
    // it below when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pay_amount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPayAmountBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The id variable is overwritten before every lookup, so after a break it holds exactly the id
    // of the view that was null.
    missingId: {
      id = R.id.ivMerchantChecker;
      ImageView ivMerchantChecker = rootView.findViewById(id);
      if (ivMerchantChecker == null) {
        break missingId;
      }

      id = R.id.ivSelfChecker;
      ImageView ivSelfChecker = rootView.findViewById(id);
      if (ivSelfChecker == null) {
        break missingId;
      }

      id = R.id.tvMerchantBalance;
      TextView tvMerchantBalance = rootView.findViewById(id);
      if (tvMerchantBalance == null) {
        break missingId;
      }

      id = R.id.tvPayAmount;
      TextView tvPayAmount = rootView.findViewById(id);
      if (tvPayAmount == null) {
        break missingId;
      }

      id = R.id.tvSelfBalance;
      TextView tvSelfBalance = rootView.findViewById(id);
      if (tvSelfBalance == null) {
        break missingId;
      }

      // The row containers are bound as LinearLayout. If the layout declares another type under
      // this id, the assignment from the generic findViewById throws ClassCastException.
      id = R.id.viewMerchantBalance;
      LinearLayout viewMerchantBalance = rootView.findViewById(id);
      if (viewMerchantBalance == null) {
        break missingId;
      }

      id = R.id.viewSelfBalance;
      LinearLayout viewSelfBalance = rootView.findViewById(id);
      if (viewSelfBalance == null) {
        break missingId;
      }

      // Seven child views plus the root are passed in, and the root cast requires a LinearLayout.
      return new DialogPayAmountBinding((LinearLayout) rootView, ivMerchantChecker, ivSelfChecker,
          tvMerchantBalance, tvPayAmount, tvSelfBalance, viewMerchantBalance, viewSelfBalance);
    }
    // Only reached through a break. The message carries the full resource name, for example the
    // tvPayAmount entry when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
