/*
 * Holds the views of the dialog_user_info layout under a ConstraintLayout root, including a
 * CircleImageView avatar, count labels, a ProgressBar and a divider. inflate builds the layout and
 * passes its root to bind, and bind can also wrap an existing root. bind checks fourteen ids in
 * order, stopping at and reporting the first one missing. Only after that does it build the
 * holder.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class DialogUserInfoBinding implements ViewBinding {
  /**
   * bind casts the given root to ConstraintLayout, so a root of any other class fails with
   * ClassCastException before this is set.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnAdd;

  /**
   * CircleImageView from the de.hdodenhof library; the lookup assigns to this type, so a different
   * view class under ivAvatar's id throws ClassCastException.
   */
  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final View line;

  @NonNull
  public final TextView tvAttentionCount;

  @NonNull
  public final TextView tvFansCount;

  @NonNull
  public final TextView tvID;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvLev;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvZanCount;

  @NonNull
  public final ProgressBar viewLoading;

  /**
   * Private; only bind calls it, once every lookup has returned a view.
   */
  private DialogUserInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnAdd,
      @NonNull CircleImageView ivAvatar, @NonNull View line, @NonNull TextView tvAttention,
      @NonNull TextView tvAttentionCount, @NonNull TextView tvFans, @NonNull TextView tvFansCount,
      @NonNull TextView tvID, @NonNull TextView tvInfo, @NonNull TextView tvLev,
      @NonNull TextView tvName, @NonNull TextView tvZan, @NonNull TextView tvZanCount,
      @NonNull ProgressBar viewLoading) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.ivAvatar = ivAvatar;
    this.line = line;
    this.tvAttentionCount = tvAttentionCount;
    this.tvFansCount = tvFansCount;
    this.tvID = tvID;
    this.tvInfo = tvInfo;
    this.tvLev = tvLev;
    this.tvName = tvName;
    this.tvZanCount = tvZanCount;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root that bind needs; a given parent still provides
    // layout params.
    View root = inflater.inflate(R.layout.dialog_user_info, parent, false);
    // Attaching after inflation requires parent to be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserInfoBinding bind(@NonNull View rootView) {
    // Outside the block so the id of the failed lookup survives a break.
    int id;
    // Each step sets id before its findViewById, so the first null result leaves the matching id
    // behind; steps after it are skipped.
    missingId: {
      id = R.id.btnAdd;
      TextView btnAdd = rootView.findViewById(id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.line;
      // Plain View type, so any view class with this id satisfies the check.
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // tvAttention, tvFans and tvZan must be present too; a missing one makes bind throw like any
      // other.
      id = R.id.tvAttention;
      TextView tvAttention = rootView.findViewById(id);
      if (tvAttention == null) {
        break missingId;
      }

      id = R.id.tvAttentionCount;
      TextView tvAttentionCount = rootView.findViewById(id);
      if (tvAttentionCount == null) {
        break missingId;
      }

      id = R.id.tvFans;
      TextView tvFans = rootView.findViewById(id);
      if (tvFans == null) {
        break missingId;
      }

      id = R.id.tvFansCount;
      TextView tvFansCount = rootView.findViewById(id);
      if (tvFansCount == null) {
        break missingId;
      }

      id = R.id.tvID;
      TextView tvID = rootView.findViewById(id);
      if (tvID == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = rootView.findViewById(id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvLev;
      TextView tvLev = rootView.findViewById(id);
      if (tvLev == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvZan;
      TextView tvZan = rootView.findViewById(id);
      if (tvZan == null) {
        break missingId;
      }

      id = R.id.tvZanCount;
      TextView tvZanCount = rootView.findViewById(id);
      if (tvZanCount == null) {
        break missingId;
      }

      id = R.id.viewLoading;
      ProgressBar viewLoading = rootView.findViewById(id);
      if (viewLoading == null) {
        break missingId;
      }

      // Reached only after all fourteen views were found.
      return new DialogUserInfoBinding((ConstraintLayout) rootView, btnAdd, ivAvatar, line,
          tvAttention, tvAttentionCount, tvFans, tvFansCount, tvID, tvInfo, tvLev, tvName, tvZan,
          tvZanCount, viewLoading);
    }
    // Example: with btnAdd, ivAvatar and line found but tvAttention absent, id is R.id.tvAttention
    // and the message ends with id/tvAttention.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
