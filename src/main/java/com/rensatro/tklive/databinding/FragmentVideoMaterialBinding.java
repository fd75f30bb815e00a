/*
 * Connects the video-material layout to code. inflate builds the layout and passes its root to
 * bind. bind looks up eleven views by id in a fixed order: an image, an ExpandIconView arrow, two
 * constraint Layer helpers, a RecyclerView, four text views and two plain Views. It hands them to
 * the private constructor. The first missing view makes bind throw with its resource name. Seven
 * of the views are public final fields, and getRoot returns the ConstraintLayout root.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.zagum.expandicon.ExpandIconView;
import com.sdyjjj.yjys.R;

public final class FragmentVideoMaterialBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so the view given must be this layout's own root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExpandIconView ivArrow;

  @NonNull
  public final Layer layerMerchant;

  @NonNull
  public final Layer layerWXPublish;

  @NonNull
  public final RecyclerView rvWXPublish;

  @NonNull
  public final TextView tvMerchant;

  @NonNull
  public final View viewGetVideo;

  @NonNull
  public final View viewTitle;

  private FragmentVideoMaterialBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iv1,
      @NonNull ExpandIconView ivArrow, @NonNull Layer layerMerchant,
      @NonNull Layer layerWXPublish, @NonNull RecyclerView rvWXPublish, @NonNull TextView tv1,
      @NonNull TextView tv2, @NonNull TextView tvMerchant,
      @NonNull TextView tvWXPublish, @NonNull View viewGetVideo,
      @NonNull View viewTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.layerMerchant = layerMerchant;
    this.layerWXPublish = layerWXPublish;
    this.rvWXPublish = rvWXPublish;
    this.tvMerchant = tvMerchant;
    this.viewGetVideo = viewGetVideo;
    this.viewTitle = viewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the new root, which bind needs; attaching is
    // done by addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoMaterialBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out skips the return and reaches the throw with id set to the lookup that failed;
    // e.g. if iv1 and ivArrow are found but layerMerchant is not, the message names layerMerchant
    // and later ids are not checked.
    missingId: {
      id = R.id.iv1;
      ImageView iv1 = rootView.findViewById(id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      ExpandIconView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.layerMerchant;
      // A Layer is a ConstraintHelper and so a View in the hierarchy, which is why findViewById
      // can return it like any widget.
      Layer layerMerchant = rootView.findViewById(id);
      if (layerMerchant == null) {
        break missingId;
      }

      id = R.id.layerWXPublish;
      Layer layerWXPublish = rootView.findViewById(id);
      if (layerWXPublish == null) {
        break missingId;
      }

      id = R.id.rvWXPublish;
      RecyclerView rvWXPublish = rootView.findViewById(id);
      if (rvWXPublish == null) {
        break missingId;
      }

      // iv1, tv1, tv2 and tvWXPublish have no fields, yet each must be present or bind throws.
      id = R.id.tv1;
      TextView tv1 = rootView.findViewById(id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = rootView.findViewById(id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tvMerchant;
      TextView tvMerchant = rootView.findViewById(id);
      if (tvMerchant == null) {
        break missingId;
      }

      id = R.id.tvWXPublish;
      TextView tvWXPublish = rootView.findViewById(id);
      if (tvWXPublish == null) {
        break missingId;
      }

      id = R.id.viewGetVideo;
      // Typed as plain View, so any widget class under these ids passes the lookup; only a missing
      // id fails.
      View viewGetVideo = rootView.findViewById(id);
      if (viewGetVideo == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View viewTitle = rootView.findViewById(id);
      if (viewTitle == null) {
        break missingId;
      }

      return new FragmentVideoMaterialBinding((ConstraintLayout) rootView, iv1, ivArrow,
          layerMerchant, layerWXPublish, rvWXPublish, tv1, tv2, tvMerchant, tvWXPublish,
          viewGetVideo, viewTitle);
    }
    // The exception text holds the full package:type/entry resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
