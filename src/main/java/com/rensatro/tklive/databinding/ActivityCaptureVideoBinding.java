/*
 * Holds typed references to the capture-video layout's views: an action text view, a link input
 * and two image views. inflate creates the layout and calls bind, which looks up every required ID
 * in turn. It throws with the resource name of the first ID not found, so a binding only exists
 * when all views are present.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class ActivityCaptureVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnExecute;

  @NonNull
  public final EditText etLink;

  @NonNull
  public final ImageView ivFirst;

  @NonNull
  public final ImageView ivSecond;

  private ActivityCaptureVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnExecute, @NonNull EditText etLink, @NonNull ImageView ivFirst,
      @NonNull ImageView ivSecond, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.btnExecute = btnExecute;
    this.etLink = etLink;
    this.ivFirst = ivFirst;
    this.ivSecond = ivSecond;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCaptureVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes have no parent to build layout
    // parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCaptureVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_capture_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCaptureVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnExecute;
      TextView btnExecute = rootView.findViewById(id);
      if (btnExecute == null) {
        break missingId;
      }

      id = R.id.etLink;
      EditText etLink = rootView.findViewById(id);
      if (etLink == null) {
        break missingId;
      }

      // The layout IDs iv1 and iv2 map to the fields ivFirst and ivSecond.
      id = R.id.iv1;
      ImageView ivFirst = rootView.findViewById(id);
      if (ivFirst == null) {
        break missingId;
      }

      id = R.id.iv2;
      ImageView ivSecond = rootView.findViewById(id);
      if (ivSecond == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout; otherwise
      // ClassCastException is thrown.
      return new ActivityCaptureVideoBinding((ConstraintLayout) rootView, btnExecute, etLink,
          ivFirst, ivSecond, tvTips);
    }
    // getResourceName yields the full package:type/entry form of the missing ID, which becomes the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
