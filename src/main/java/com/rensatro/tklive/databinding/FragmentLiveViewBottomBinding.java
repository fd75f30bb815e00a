/*
 * Binds the views of the live-view bottom layout to typed fields so callers reach them without
 * their own lookups. inflate builds the layout and passes its root to bind, or a caller hands an
 * existing root to bind directly. bind looks up twelve views by id in a fixed order and creates an
 * instance only when every one is found. A missing view makes bind throw instead of returning a
 * partly filled binding, so every public field is non-null for the life of the object.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class FragmentLiveViewBottomBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; bind casts the root to ConstraintLayout, so the
   * layout's top view must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView beautyButton;

  @NonNull
  public final TextView commodityButton;

  @NonNull
  public final TextView moreButton;

  @NonNull
  public final TextView motionButton;

  @NonNull
  public final TextView musicButton;

  /**
   * A ConstraintLayout Group, whose visibility setting is applied to each view the layout lists as
   * its member.
   */
  @NonNull
  public final Group liveTypeCheckerGroup;

  @NonNull
  public final Guideline verticalGuideline;

  @NonNull
  public final TextView broadcastChecker;

  @NonNull
  public final TextView screenLiveChecker;

  @NonNull
  public final TextView videoLiveChecker;

  @NonNull
  public final TextView infoTipText;

  @NonNull
  public final TextView startLiveText;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentLiveViewBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView beautyButton, @NonNull TextView commodityButton,
      @NonNull TextView moreButton, @NonNull TextView motionButton, @NonNull TextView musicButton,
      @NonNull Group liveTypeCheckerGroup, @NonNull Guideline verticalGuideline,
      @NonNull TextView broadcastChecker, @NonNull TextView screenLiveChecker,
      @NonNull TextView videoLiveChecker, @NonNull TextView infoTipText,
      @NonNull TextView startLiveText) {
    this.rootView = rootView;
    this.beautyButton = beautyButton;
    this.commodityButton = commodityButton;
    this.moreButton = moreButton;
    this.motionButton = motionButton;
    this.musicButton = musicButton;
    this.liveTypeCheckerGroup = liveTypeCheckerGroup;
    this.verticalGuideline = verticalGuideline;
    this.broadcastChecker = broadcastChecker;
    this.screenLiveChecker = screenLiveChecker;
    this.videoLiveChecker = videoLiveChecker;
    this.infoTipText = infoTipText;
    this.startLiveText = startLiveText;
  }

  /**
   * Narrows ViewBinding's View return type to the concrete root class.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call throws.
   */
  @NonNull
  public static FragmentLiveViewBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still gives the root layout params generated from
    // parent; attaching is then done by hand, so both cases go through the same bind path.
    View root = inflater.inflate(R.layout.fragment_live_view_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveViewBottomBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each lookup stores its id in id before searching, so at any break id names the view that
      // was not found. For example, if btnBeauty and btnCommodity exist but btnMore does not, the
      // block exits with id set to R.id.btnMore.
      id = R.id.btnBeauty;
      // findViewById searches this root and its descendants and is generic, so a view with this id
      // that is not a TextView fails with ClassCastException here rather than at the null check.
      TextView beautyButton = rootView.findViewById(id);
      if (beautyButton == null) {
        break missingId;
      }

      id = R.id.btnCommodity;
      TextView commodityButton = rootView.findViewById(id);
      if (commodityButton == null) {
        break missingId;
      }

      id = R.id.btnMore;
      TextView moreButton = rootView.findViewById(id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.btnMotion;
      TextView motionButton = rootView.findViewById(id);
      if (motionButton == null) {
        break missingId;
      }

      id = R.id.btnMusic;
      TextView musicButton = rootView.findViewById(id);
      if (musicButton == null) {
        break missingId;
      }

      id = R.id.groupLiveTypeChecker;
      Group liveTypeCheckerGroup = rootView.findViewById(id);
      if (liveTypeCheckerGroup == null) {
        break missingId;
      }

      id = R.id.guidelineV;
      Guideline verticalGuideline = rootView.findViewById(id);
      if (verticalGuideline == null) {
        break missingId;
      }

      id = R.id.tvCheckerBroadcast;
      TextView broadcastChecker = rootView.findViewById(id);
      if (broadcastChecker == null) {
        break missingId;
      }

      id = R.id.tvCheckerScreenLive;
      TextView screenLiveChecker = rootView.findViewById(id);
      if (screenLiveChecker == null) {
        break missingId;
      }

      id = R.id.tvCheckerVideoLive;
      TextView videoLiveChecker = rootView.findViewById(id);
      if (videoLiveChecker == null) {
        break missingId;
      }

      id = R.id.tvInfoTip;
      TextView infoTipText = rootView.findViewById(id);
      if (infoTipText == null) {
        break missingId;
      }

      id = R.id.tvStartLive;
      TextView startLiveText = rootView.findViewById(id);
      if (startLiveText == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentLiveViewBottomBinding((ConstraintLayout) rootView, beautyButton,
          commodityButton, moreButton, motionButton, musicButton, liveTypeCheckerGroup,
          verticalGuideline, broadcastChecker, screenLiveChecker, videoLiveChecker, infoTipText,
          startLiveText);
    }
    // getResourceName turns the int id into a name of the form package:id/entry, so the message
    // above ends in id/btnMore rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
