/*
 * Gives typed access to the certification layout's views: name and ID-number inputs, a result
 * image and text, three LinearLayout groups, and several action and label text views. inflate
 * builds the layout and passes its root to bind, which checks thirteen view IDs in a fixed order
 * inside one labeled block. The first missing ID ends the block and becomes a NullPointerException
 * that names that ID.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

/**
 * All fields are final and set once in the private constructor, so a binding never changes which
 * views it points to after bind returns.
 */
public final class ActivityCertificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etIdNum;

  @NonNull
  public final EditText etName;

  @NonNull
  public final ImageView ivResultImg;

  @NonNull
  public final LinearLayout llFailedBtns;

  @NonNull
  public final LinearLayout llInfoDesc;

  @NonNull
  public final LinearLayout llInfoForm;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCertificate;

  @NonNull
  public final TextView tvFailedTip;

  @NonNull
  public final TextView tvReCertificate;

  @NonNull
  public final TextView tvResultText;

  @NonNull
  public final TextView tvStartLive;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that bind is the only way to construct a binding, after every view has been checked
   * non-null.
   */
  private ActivityCertificationBinding(@NonNull LinearLayout rootView, @NonNull EditText etIdNum,
      @NonNull EditText etName, @NonNull ImageView ivResultImg,
      @NonNull LinearLayout llFailedBtns, @NonNull LinearLayout llInfoDesc,
      @NonNull LinearLayout llInfoForm, @NonNull TextView tvCancel,
      @NonNull TextView tvCertificate, @NonNull TextView tvFailedTip,
      @NonNull TextView tvReCertificate, @NonNull TextView tvResultText,
      @NonNull TextView tvStartLive, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etIdNum = etIdNum;
    this.etName = etName;
    this.ivResultImg = ivResultImg;
    this.llFailedBtns = llFailedBtns;
    this.llInfoDesc = llInfoDesc;
    this.llInfoForm = llInfoForm;
    this.tvCancel = tvCancel;
    this.tvCertificate = tvCertificate;
    this.tvFailedTip = tvFailedTip;
    this.tvReCertificate = tvReCertificate;
    this.tvResultText = tvResultText;
    this.tvStartLive = tvStartLive;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCertificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent only supplies layout parameters, and
    // attachment happens through addView when requested.
    View root = inflater.inflate(R.layout.activity_certification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCertificationBinding bind(@NonNull View rootView) {
    // Holds the ID under check; it is written before each findViewById so the error path knows
    // which view failed.
    int id;
    missingId: {
      // Order matters only for the message: if several views are missing, the exception names the
      // first one in this sequence.
      id = R.id.etIdNum;
      EditText etIdNum = rootView.findViewById(id);
      if (etIdNum == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = rootView.findViewById(id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.ivResultImg;
      ImageView ivResultImg = rootView.findViewById(id);
      if (ivResultImg == null) {
        break missingId;
      }

      id = R.id.llFailedBtns;
      LinearLayout llFailedBtns = rootView.findViewById(id);
      if (llFailedBtns == null) {
        break missingId;
      }

      id = R.id.llInfoDesc;
      LinearLayout llInfoDesc = rootView.findViewById(id);
      if (llInfoDesc == null) {
        break missingId;
      }

      id = R.id.llInfoForm;
      LinearLayout llInfoForm = rootView.findViewById(id);
      if (llInfoForm == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvCertificate;
      TextView tvCertificate = rootView.findViewById(id);
      if (tvCertificate == null) {
        break missingId;
      }

      id = R.id.tvFailedTip;
      TextView tvFailedTip = rootView.findViewById(id);
      if (tvFailedTip == null) {
        break missingId;
      }

      id = R.id.tvReCertificate;
      TextView tvReCertificate = rootView.findViewById(id);
      if (tvReCertificate == null) {
        break missingId;
      }

      id = R.id.tvResultText;
      TextView tvResultText = rootView.findViewById(id);
      if (tvResultText == null) {
        break missingId;
      }

      id = R.id.tvStartLive;
      TextView tvStartLive = rootView.findViewById(id);
      if (tvStartLive == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the root must be a LinearLayout or the
      // cast throws ClassCastException.
      return new ActivityCertificationBinding((LinearLayout) rootView, etIdNum, etName, ivResultImg,
          llFailedBtns, llInfoDesc, llInfoForm, tvCancel, tvCertificate, tvFailedTip,
          tvReCertificate, tvResultText, tvStartLive, tvTitle);
    }
    // Turns the numeric ID into its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
