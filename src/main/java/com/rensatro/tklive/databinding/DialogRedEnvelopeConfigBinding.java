/*
 * Keeps direct references to the input fields, labels, button and containers of the
 * dialog_red_envelope_config layout, so callers reach them without repeated lookups. A caller
 * either uses inflate, which builds the layout and hands its root to bind, or calls bind on a root
 * view it already has. bind finds each required child by id in a fixed order and throws on the
 * first one that is absent. Only when all are found does it build the holder, whose fields then
 * never change.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class DialogRedEnvelopeConfigBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the view it is given to LinearLayout, so a root of any other
   * class fails with ClassCastException before an instance exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final EditText etAmount;

  @NonNull
  public final EditText etCount;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final TextView tvAmountUnit;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateTip;

  @NonNull
  public final TextView tvRecord;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final TextView tvTypeAmountTip;

  @NonNull
  public final LinearLayout viewDate;

  @NonNull
  public final LinearLayout viewType;

  /**
   * Private, so every instance comes from bind, which passes only views it has already checked for
   * null.
   */
  private DialogRedEnvelopeConfigBinding(@NonNull LinearLayout rootView, @NonNull TextView btnConfirm,
      @NonNull EditText etAmount, @NonNull EditText etCount, @NonNull EditText etMessage,
      @NonNull TextView tvAmountUnit, @NonNull TextView tvDate, @NonNull TextView tvDateTip,
      @NonNull TextView tvRecord, @NonNull TextView tvType, @NonNull TextView tvTypeAmountTip,
      @NonNull LinearLayout viewDate, @NonNull LinearLayout viewType) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.etAmount = etAmount;
    this.etCount = etCount;
    this.etMessage = etMessage;
    this.tvAmountUnit = tvAmountUnit;
    this.tvDate = tvDate;
    this.tvDateTip = tvDateTip;
    this.tvRecord = tvRecord;
    this.tvType = tvType;
    this.tvTypeAmountTip = tvTypeAmountTip;
    this.viewDate = viewDate;
    this.viewType = viewType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRedEnvelopeConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root rather than parent, which is
    // what bind needs; a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.dialog_red_envelope_config, parent, false);
    // Adding the root here gives the same attachment as attachToRoot true; parent must not be null
    // in this case, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRedEnvelopeConfigBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed.
    int id;
    // findViewById searches rootView and its descendants; the first null result breaks out, so
    // views after it are not looked up and only that one is reported.
    missingId: {
      id = R.id.btnConfirm;
      TextView btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.etAmount;
      EditText etAmount = rootView.findViewById(id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.etCount;
      EditText etCount = rootView.findViewById(id);
      if (etCount == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = rootView.findViewById(id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.tvAmountUnit;
      TextView tvAmountUnit = rootView.findViewById(id);
      if (tvAmountUnit == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDateTip;
      TextView tvDateTip = rootView.findViewById(id);
      if (tvDateTip == null) {
        break missingId;
      }

      id = R.id.tvRecord;
      TextView tvRecord = rootView.findViewById(id);
      if (tvRecord == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = rootView.findViewById(id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.tvTypeAmountTip;
      TextView tvTypeAmountTip = rootView.findViewById(id);
      if (tvTypeAmountTip == null) {
        break missingId;
      }

      id = R.id.viewDate;
      LinearLayout viewDate = rootView.findViewById(id);
      if (viewDate == null) {
        break missingId;
      }

      id = R.id.viewType;
      LinearLayout viewType = rootView.findViewById(id);
      if (viewType == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new DialogRedEnvelopeConfigBinding((LinearLayout) rootView, btnConfirm, etAmount,
          etCount, etMessage, tvAmountUnit, tvDate, tvDateTip, tvRecord, tvType, tvTypeAmountTip,
          viewDate, viewType);
    }
    // Example: with btnConfirm and etAmount present but etCount absent, id is left at R.id.etCount
    // and the message ends with the resource name id/etCount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
