/*
 * Holds typed references to the views of the view_commodity_share_material_a layout, so callers do
 * not need repeated findViewById calls. Callers get an instance from inflate, which creates the
 * layout and then hands it to bind, or by calling bind directly on a view that is already
 * inflated. bind looks up each required id under the given root in a fixed order and builds the
 * object only when every lookup succeeds. The first id that is absent stops the search and is
 * reported in a NullPointerException. The fields are final and set once in the private
 * constructor, so a binding always refers to one inflated tree.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ViewCommodityShareMaterialABinding implements ViewBinding {
  /**
   * The inflated layout root, exposed through getRoot so callers can attach or display it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnSmallImage1Re;

  @NonNull
  public final ImageView btnSmallImage2Re;

  @NonNull
  public final ImageView btnSmallImage3Re;

  /**
   * A ConstraintLayout Group: changing its visibility changes the visibility of every view it
   * references at once.
   */
  @NonNull
  public final Group groupIvSmallImages;

  /**
   * Typed as CircleImageView from the de.hdodenhof library, so the layout must declare that view
   * class for the typed lookup in bind to succeed.
   */
  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final ImageView ivSmallImage1;

  @NonNull
  public final ImageView ivSmallImage2;

  @NonNull
  public final ImageView ivSmallImage3;

  @NonNull
  public final LinearLayout llBigImageContainer;

  @NonNull
  public final LinearLayout llSpecContainer;

  @NonNull
  public final TextView tvActivity;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOriPrice;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewInfoBg;

  private ViewCommodityShareMaterialABinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnSmallImage1Re, @NonNull ImageView btnSmallImage2Re,
      @NonNull ImageView btnSmallImage3Re, @NonNull Group groupIvSmallImages,
      @NonNull CircleImageView ivAvatar,
      @NonNull ImageView ivQrCode, @NonNull ImageView ivSmallImage1, @NonNull ImageView ivSmallImage2,
      @NonNull ImageView ivSmallImage3, @NonNull LinearLayout llBigImageContainer,
      @NonNull LinearLayout llSpecContainer, @NonNull Space spaceBot, @NonNull Space spaceTop,
      @NonNull TextView tvActivity, @NonNull TextView tvName, @NonNull TextView tvOriPrice,
      @NonNull TextView tvPrice, @NonNull TextView tvTip, @NonNull TextView tvTitle,
      @NonNull View viewInfoBg) {
    this.rootView = rootView;
    this.btnSmallImage1Re = btnSmallImage1Re;
    this.btnSmallImage2Re = btnSmallImage2Re;
    this.btnSmallImage3Re = btnSmallImage3Re;
    this.groupIvSmallImages = groupIvSmallImages;
    this.ivAvatar = ivAvatar;
    this.ivQrCode = ivQrCode;
    this.ivSmallImage1 = ivSmallImage1;
    this.ivSmallImage2 = ivSmallImage2;
    this.ivSmallImage3 = ivSmallImage3;
    this.llBigImageContainer = llBigImageContainer;
    this.llSpecContainer = llSpecContainer;
    this.tvActivity = tvActivity;
    this.tvName = tvName;
    this.tvOriPrice = tvOriPrice;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
    this.viewInfoBg = viewInfoBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCommodityShareMaterialABinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Inflates with attachToRoot false, so the parent is used only to build the root's
    // LayoutParams; adding the root to the parent is done by hand below.
    View root = inflater.inflate(R.layout.view_commodity_share_material_a, parent, false);
    // When attachToRoot is true, parent must be non-null, since it is dereferenced here.
    if (attachToRoot) {
      parent.addView(root);
    }
    // Hands off to bind, so an inflated layout that lacks any required id fails with the same
    // exception as a direct bind call.
    return bind(root);
  }

  @NonNull
  public static ViewCommodityShareMaterialABinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path
    // below, with id still holding the id that was being searched.
    missingId: {
      // Each id is written to id before its lookup; that order is what lets the error message name
      // the exact view that was absent.
      id = R.id.btnSmallImage1Re;
      ImageView btnSmallImage1Re = rootView.findViewById(id);
      if (btnSmallImage1Re == null) {
        break missingId;
      }

      id = R.id.btnSmallImage2Re;
      ImageView btnSmallImage2Re = rootView.findViewById(id);
      if (btnSmallImage2Re == null) {
        break missingId;
      }

      id = R.id.btnSmallImage3Re;
      ImageView btnSmallImage3Re = rootView.findViewById(id);
      if (btnSmallImage3Re == null) {
        break missingId;
      }

      id = R.id.groupIvSmallImages;
      Group groupIvSmallImages = rootView.findViewById(id);
      if (groupIvSmallImages == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = rootView.findViewById(id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.ivSmallImage1;
      ImageView ivSmallImage1 = rootView.findViewById(id);
      if (ivSmallImage1 == null) {
        break missingId;
      }

      id = R.id.ivSmallImage2;
      ImageView ivSmallImage2 = rootView.findViewById(id);
      if (ivSmallImage2 == null) {
        break missingId;
      }

      id = R.id.ivSmallImage3;
      ImageView ivSmallImage3 = rootView.findViewById(id);
      if (ivSmallImage3 == null) {
        break missingId;
      }

      id = R.id.llBigImageContainer;
      LinearLayout llBigImageContainer = rootView.findViewById(id);
      if (llBigImageContainer == null) {
        break missingId;
      }

      id = R.id.llSpecContainer;
      LinearLayout llSpecContainer = rootView.findViewById(id);
      if (llSpecContainer == null) {
        break missingId;
      }

      // spaceBot, spaceTop and tvTip are required like the others, so bind fails if the layout
      // lacks any of them.
      id = R.id.spaceBot;
      Space spaceBot = rootView.findViewById(id);
      if (spaceBot == null) {
        break missingId;
      }

      id = R.id.spaceTop;
      Space spaceTop = rootView.findViewById(id);
      if (spaceTop == null) {
        break missingId;
      }

      id = R.id.tvActivity;
      TextView tvActivity = rootView.findViewById(id);
      if (tvActivity == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvOriPrice;
      TextView tvOriPrice = rootView.findViewById(id);
      if (tvOriPrice == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = rootView.findViewById(id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewInfoBg;
      View viewInfoBg = rootView.findViewById(id);
      if (viewInfoBg == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The cast requires the root to be a
      // ConstraintLayout; any other root type throws ClassCastException here.
      return new ViewCommodityShareMaterialABinding((ConstraintLayout) rootView, btnSmallImage1Re,
          btnSmallImage2Re, btnSmallImage3Re, groupIvSmallImages, ivAvatar, ivQrCode,
          ivSmallImage1, ivSmallImage2, ivSmallImage3, llBigImageContainer, llSpecContainer, spaceBot,
          spaceTop, tvActivity, tvName, tvOriPrice, tvPrice, tvTip, tvTitle, viewInfoBg);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing tvPrice
    // is reported by a name ending in id/tvPrice rather than by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
