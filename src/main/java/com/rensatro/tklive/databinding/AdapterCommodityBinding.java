/*
 * Holds typed references to the views of the adapter_commodity layout, so callers can reach them
 * without repeated lookups. inflate builds the view tree from that layout, adds it to a parent if
 * asked, and passes the root to bind. bind searches the tree for each required id. It builds the
 * holder only when every id is found, and otherwise throws with the name of the first id it could
 * not find. Once built, an instance only exposes the stored references and keeps no other state.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.sdyjjj.yjys.R;

public final class AdapterCommodityBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it receives to
   * ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnManager;

  @NonNull
  public final TextView btnPinUp;

  /**
   * A ConstraintLayout Group, so setting its visibility applies to every view it references in the
   * layout rather than to a view of its own.
   */
  @NonNull
  public final Group groupCountdown;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ShapeableImageView ivPic;

  @NonNull
  public final ProgressBar pbCountdown;

  @NonNull
  public final FlexboxLayout tagsContainer;

  @NonNull
  public final CountdownView tvCountdown;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvMsState;

  @NonNull
  public final TextView tvNo;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvSellingPrice;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, and each stored reference is one that bind found to
   * be non-null.
   */
  private AdapterCommodityBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnManager,
      @NonNull TextView btnPinUp, @NonNull Group groupCountdown, @NonNull ImageView ivCheck,
      @NonNull ShapeableImageView ivPic, @NonNull ProgressBar pbCountdown,
      @NonNull Space space1, @NonNull FlexboxLayout tagsContainer,
      @NonNull CountdownView tvCountdown, @NonNull TextView tvDesc, @NonNull TextView tvInfo,
      @NonNull TextView tvMsState, @NonNull TextView tvNo, @NonNull TextView tvOriginalPrice,
      @NonNull TextView tvSellingPrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnManager = btnManager;
    this.btnPinUp = btnPinUp;
    this.groupCountdown = groupCountdown;
    this.ivCheck = ivCheck;
    this.ivPic = ivPic;
    this.pbCountdown = pbCountdown;
    this.tagsContainer = tagsContainer;
    this.tvCountdown = tvCountdown;
    this.tvDesc = tvDesc;
    this.tvInfo = tvInfo;
    this.tvMsState = tvMsState;
    this.tvNo = tvNo;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvSellingPrice = tvSellingPrice;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout parameters, then adds the
   * root by hand when attachToParent is true; in that case parent must be non-null or addView
   * throws a NullPointerException. The result always goes through bind, so a layout missing a
   * required id fails here too.
   */
  @NonNull
  public static AdapterCommodityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_commodity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree already inflated from this layout; findViewById searches rootView itself
   * and all its descendants. All sixteen ids must resolve before anything is built, so a layout
   * change that drops any one of them makes every call throw.
   */
  @NonNull
  public static AdapterCommodityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // The labeled block gives every failed lookup one shared exit: break skips the return and
    // lands on the error code below, with id still holding the identifier that failed.
    missingId: {
      id = R.id.btnManager;
      TextView btnManager = rootView.findViewById(id);
      if (btnManager == null) {
        break missingId;
      }

      id = R.id.btnPinUp;
      TextView btnPinUp = rootView.findViewById(id);
      if (btnPinUp == null) {
        break missingId;
      }

      id = R.id.groupCountdown;
      Group groupCountdown = rootView.findViewById(id);
      if (groupCountdown == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = rootView.findViewById(id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivPic;
      ShapeableImageView ivPic = rootView.findViewById(id);
      if (ivPic == null) {
        break missingId;
      }

      id = R.id.pbCountdown;
      ProgressBar pbCountdown = rootView.findViewById(id);
      if (pbCountdown == null) {
        break missingId;
      }

      // space1 must exist for bind to succeed, even though the holder has no field for it.
      id = R.id.space1;
      Space space1 = rootView.findViewById(id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.tagsContainer;
      FlexboxLayout tagsContainer = rootView.findViewById(id);
      if (tagsContainer == null) {
        break missingId;
      }

      id = R.id.tvCountdown;
      CountdownView tvCountdown = rootView.findViewById(id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = rootView.findViewById(id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvMsState;
      TextView tvMsState = rootView.findViewById(id);
      if (tvMsState == null) {
        break missingId;
      }

      id = R.id.tvNo;
      TextView tvNo = rootView.findViewById(id);
      if (tvNo == null) {
        break missingId;
      }

      id = R.id.tvOriginalPrice;
      TextView tvOriginalPrice = rootView.findViewById(id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tvSellingPrice;
      TextView tvSellingPrice = rootView.findViewById(id);
      if (tvSellingPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast assumes the layout's root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new AdapterCommodityBinding((ConstraintLayout) rootView, btnManager, btnPinUp,
          groupCountdown, ivCheck, ivPic, pbCountdown, space1, tagsContainer, tvCountdown, tvDesc,
          tvInfo, tvMsState, tvNo, tvOriginalPrice, tvSellingPrice, tvTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so a missing
    // tvTitle gives a message ending in id/tvTitle rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here surfaces a broken layout when the holder is created, not later when a field is
    // first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
