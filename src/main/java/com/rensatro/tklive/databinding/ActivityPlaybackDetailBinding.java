/*
 * Holds typed references to the views of the activity_playback_detail layout, so callers avoid
 * their own findViewById calls. A caller gets an instance from one of the inflate methods, which
 * inflate the layout and hand its root to bind, or calls bind directly on a root that is already
 * inflated. bind looks up each required id under that root. It either builds the binding from the
 * views it found or throws, naming the first id it could not find. The instance only stores
 * references; the views stay owned by the hierarchy under rootView.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

/**
 * An instance cannot hold a null view reference: every field is final and set only by the private
 * constructor, and only bind calls it, after each lookup has succeeded.
 */
public final class ActivityPlaybackDetailBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root it is given to that class; getRoot hands
   * out this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnDel;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etSplitProfit;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final EditText etType;

  /**
   * A ConstraintLayout Group is a helper whose visibility changes apply to every view it
   * references, so one call shows or hides a whole section; the other Group fields work the same
   * way.
   */
  @NonNull
  public final Group groupEditProfitView;

  @NonNull
  public final Group groupEditType;

  @NonNull
  public final Group groupExplain;

  @NonNull
  public final Group groupSwitchProfit;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SuperPlayerView superPlayerView;

  @NonNull
  public final SwitchCompat switchShow;

  @NonNull
  public final SwitchCompat switchSplitProfit;

  @NonNull
  public final TextView tvEditTypeTip;

  @NonNull
  public final TextView tvExplainTip;

  @NonNull
  public final TextView tvTitleEditType;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final View viewEditProfit;

  @NonNull
  public final View viewEditType;

  @NonNull
  public final View viewExplain;

  @NonNull
  public final View viewSetShow;

  @NonNull
  public final View viewShare;

  @NonNull
  public final View viewSplitProfit;

  @NonNull
  public final View viewTitle;

  @NonNull
  public final View viewType;

  /**
   * Takes the views in the same order bind passes them. Many parameters share a type, so a swapped
   * pair of TextViews would still compile while pointing fields at the wrong views; keep both
   * argument lists aligned when editing.
   */
  private ActivityPlaybackDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnDel,
      @NonNull TextView btnSave, @NonNull EditText etSplitProfit, @NonNull EditText etTitle,
      @NonNull EditText etType, @NonNull Group groupEditProfitView, @NonNull Group groupEditType,
      @NonNull Group groupExplain, @NonNull Group groupSwitchProfit, @NonNull ScrollView scrollView,
      @NonNull SuperPlayerView superPlayerView, @NonNull SwitchCompat switchShow,
      @NonNull SwitchCompat switchSplitProfit, @NonNull TextView tvEditProfitSuffix,
      @NonNull TextView tvEditTypeTip, @NonNull TextView tvExplainCheck,
      @NonNull TextView tvExplainTip, @NonNull TextView tvExplainTitle,
      @NonNull TextView tvSetShowTip, @NonNull TextView tvSplitProfit,
      @NonNull TextView tvSplitProfitTip, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleEditType, @NonNull TextView tvTitleSetShow,
      @NonNull TextView tvTitleShare, @NonNull TextView tvTitleType, @NonNull TextView tvType,
      @NonNull TextView tvTypeSuffix, @NonNull View viewEditProfit, @NonNull View viewEditType,
      @NonNull View viewExplain, @NonNull View viewSetShow, @NonNull View viewShare,
      @NonNull View viewSplitProfit, @NonNull View viewTitle, @NonNull View viewType) {
    this.rootView = rootView;
    this.btnDel = btnDel;
    this.btnSave = btnSave;
    this.etSplitProfit = etSplitProfit;
    this.etTitle = etTitle;
    this.etType = etType;
    this.groupEditProfitView = groupEditProfitView;
    this.groupEditType = groupEditType;
    this.groupExplain = groupExplain;
    this.groupSwitchProfit = groupSwitchProfit;
    this.scrollView = scrollView;
    this.superPlayerView = superPlayerView;
    this.switchShow = switchShow;
    this.switchSplitProfit = switchSplitProfit;
    this.tvEditTypeTip = tvEditTypeTip;
    this.tvExplainTip = tvExplainTip;
    this.tvTitleEditType = tvTitleEditType;
    this.tvType = tvType;
    this.viewEditProfit = viewEditProfit;
    this.viewEditType = viewEditType;
    this.viewExplain = viewExplain;
    this.viewSetShow = viewSetShow;
    this.viewShare = viewShare;
    this.viewSplitProfit = viewSplitProfit;
    this.viewTitle = viewTitle;
    this.viewType = viewType;
  }

  /**
   * Returns the layout root, the view a caller passes to setContentView or adds to a container.
   * With the one-argument inflate it has no parent yet.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout_* attributes on the root are not resolved against any
   * container. This fits an activity that sets the root as its content view.
   */
  @NonNull
  public static ActivityPlaybackDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater even when attachToParent is true, so the root still gets
   * LayoutParams generated from parent but is attached only by the addView below. If
   * attachToParent is true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityPlaybackDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_playback_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing a required view fails the same way whether
    // it was inflated or bound directly.
    return bind(root);
  }

  /**
   * Resolves each id with findViewById, which searches rootView and all its descendants, in a
   * fixed order. The method reaches the constructor only when every lookup is non-null.
   */
  @NonNull
  public static ActivityPlaybackDetailBinding bind(@NonNull View rootView) {
    // Every view is required; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump past the return to the error path, with id
    // still holding the id that failed. For example, if btnDel and etTitle are both absent, the
    // first check breaks with id equal to R.id.btnDel, so only btnDel is reported.
    missingId: {
      id = R.id.btnDel;
      // findViewById is generic, so its result is cast to TextView at this assignment. A view that
      // has this id but another class throws ClassCastException instead of taking the break.
      TextView btnDel = rootView.findViewById(id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etSplitProfit;
      EditText etSplitProfit = rootView.findViewById(id);
      if (etSplitProfit == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText etTitle = rootView.findViewById(id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.etType;
      EditText etType = rootView.findViewById(id);
      if (etType == null) {
        break missingId;
      }

      id = R.id.groupEditProfitView;
      Group groupEditProfitView = rootView.findViewById(id);
      if (groupEditProfitView == null) {
        break missingId;
      }

      id = R.id.groupEditType;
      Group groupEditType = rootView.findViewById(id);
      if (groupEditType == null) {
        break missingId;
      }

      id = R.id.groupExplain;
      Group groupExplain = rootView.findViewById(id);
      if (groupExplain == null) {
        break missingId;
      }

      id = R.id.groupSwitchProfit;
      Group groupSwitchProfit = rootView.findViewById(id);
      if (groupSwitchProfit == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.superPlayerView;
      SuperPlayerView superPlayerView = rootView.findViewById(id);
      if (superPlayerView == null) {
        break missingId;
      }

      id = R.id.switchShow;
      SwitchCompat switchShow = rootView.findViewById(id);
      if (switchShow == null) {
        break missingId;
      }

      id = R.id.switchSplitProfit;
      SwitchCompat switchSplitProfit = rootView.findViewById(id);
      if (switchSplitProfit == null) {
        break missingId;
      }

      id = R.id.tvEditProfitSuffix;
      TextView tvEditProfitSuffix = rootView.findViewById(id);
      if (tvEditProfitSuffix == null) {
        break missingId;
      }

      id = R.id.tvEditTypeTip;
      TextView tvEditTypeTip = rootView.findViewById(id);
      if (tvEditTypeTip == null) {
        break missingId;
      }

      id = R.id.tvExplainCheck;
      TextView tvExplainCheck = rootView.findViewById(id);
      if (tvExplainCheck == null) {
        break missingId;
      }

      id = R.id.tvExplainTip;
      TextView tvExplainTip = rootView.findViewById(id);
      if (tvExplainTip == null) {
        break missingId;
      }

      id = R.id.tvExplainTitle;
      TextView tvExplainTitle = rootView.findViewById(id);
      if (tvExplainTitle == null) {
        break missingId;
      }

      id = R.id.tvSetShowTip;
      TextView tvSetShowTip = rootView.findViewById(id);
      if (tvSetShowTip == null) {
        break missingId;
      }

      id = R.id.tvSplitProfit;
      TextView tvSplitProfit = rootView.findViewById(id);
      if (tvSplitProfit == null) {
        break missingId;
      }

      id = R.id.tvSplitProfitTip;
      TextView tvSplitProfitTip = rootView.findViewById(id);
      if (tvSplitProfitTip == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleEditType;
      TextView tvTitleEditType = rootView.findViewById(id);
      if (tvTitleEditType == null) {
        break missingId;
      }

      id = R.id.tvTitleSetShow;
      TextView tvTitleSetShow = rootView.findViewById(id);
      if (tvTitleSetShow == null) {
        break missingId;
      }

      id = R.id.tvTitleShare;
      TextView tvTitleShare = rootView.findViewById(id);
      if (tvTitleShare == null) {
        break missingId;
      }

      id = R.id.tvTitleType;
      TextView tvTitleType = rootView.findViewById(id);
      if (tvTitleType == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = rootView.findViewById(id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.tvTypeSuffix;
      TextView tvTypeSuffix = rootView.findViewById(id);
      if (tvTypeSuffix == null) {
        break missingId;
      }

      id = R.id.viewEditProfit;
      View viewEditProfit = rootView.findViewById(id);
      if (viewEditProfit == null) {
        break missingId;
      }

      id = R.id.viewEditType;
      View viewEditType = rootView.findViewById(id);
      if (viewEditType == null) {
        break missingId;
      }

      id = R.id.viewExplain;
      View viewExplain = rootView.findViewById(id);
      if (viewExplain == null) {
        break missingId;
      }

      id = R.id.viewSetShow;
      View viewSetShow = rootView.findViewById(id);
      if (viewSetShow == null) {
        break missingId;
      }

      id = R.id.viewShare;
      View viewShare = rootView.findViewById(id);
      if (viewShare == null) {
        break missingId;
      }

      id = R.id.viewSplitProfit;
      View viewSplitProfit = rootView.findViewById(id);
      if (viewSplitProfit == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View viewTitle = rootView.findViewById(id);
      if (viewTitle == null) {
        break missingId;
      }

      id = R.id.viewType;
      View viewType = rootView.findViewById(id);
      if (viewType == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root class throws
      // ClassCastException here, even after every lookup has succeeded.
      return new ActivityPlaybackDetailBinding((ConstraintLayout) rootView, btnDel, btnSave,
          etSplitProfit, etTitle, etType, groupEditProfitView, groupEditType, groupExplain,
          groupSwitchProfit, scrollView, superPlayerView, switchShow, switchSplitProfit,
          tvEditProfitSuffix, tvEditTypeTip, tvExplainCheck, tvExplainTip, tvExplainTitle,
          tvSetShowTip, tvSplitProfit, tvSplitProfitTip, tvTitle, tvTitleEditType, tvTitleSetShow,
          tvTitleShare, tvTitleType, tvType, tvTypeSuffix, viewEditProfit, viewEditType,
          viewExplain, viewSetShow, viewShare, viewSplitProfit, viewTitle, viewType);
    }
    // Reached only through a break. getResourceName turns the failing id into a package:type/entry
    // string, such as one ending in id/btnDel, which reads better in a crash log than the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is not caught here, so it propagates out of bind and out of whichever inflate
    // method called it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
