/*
 * Binds the top information bar of the live view, a set of image, text and container views, to
 * typed fields. inflate builds the layout and defers to bind, which searches twenty-two ids in a
 * fixed order. It builds the binding only when all of them are found. A barrier and a space are
 * among those required views but are not exposed, while the other twenty are public and non-null.
 * A missing view ends bind with a NullPointerException naming its id.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rensatro.tklive.view.PileAvatarView;
import com.google.android.flexbox.FlexboxLayout;
import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentLiveViewTopInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as CircleImageView, like vipAvatarImage; bind's lookup throws ClassCastException if the
   * view under ivAvatar is a plain ImageView.
   */
  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView fanGroupIcon;

  @NonNull
  public final CircleImageView vipAvatarImage;

  @NonNull
  public final ImageView vipAvatarBorder;

  @NonNull
  public final TextView attentionCountText;

  @NonNull
  public final TextView fluxLeftText;

  @NonNull
  public final TextView giftRankText;

  @NonNull
  public final TextView invitationRankText;

  @NonNull
  public final TextView levelText;

  @NonNull
  public final TextView liveMatchText;

  @NonNull
  public final TextView netSpeedText;

  @NonNull
  public final TextView popularityValueText;

  @NonNull
  public final TextView vipCountText;

  @NonNull
  public final TextView zanCountText;

  @NonNull
  public final FlexboxLayout itemBox;

  /**
   * Typed as the project's PileAvatarView; a view with this id of any other class makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final PileAvatarView pileAvatarView;

  /**
   * 用户信息
   */
  @NonNull
  public final View userInfoView;

  @NonNull
  public final LinearLayout usersLayout;

  @NonNull
  public final LinearLayout vipLayout;

  private FragmentLiveViewTopInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull CircleImageView avatarImage,
      @NonNull ImageView closeIcon, @NonNull ImageView fanGroupIcon,
      @NonNull CircleImageView vipAvatarImage, @NonNull ImageView vipAvatarBorder,
      @NonNull Space space1, @NonNull TextView attentionCountText, @NonNull TextView fluxLeftText,
      @NonNull TextView giftRankText, @NonNull TextView invitationRankText,
      @NonNull TextView levelText, @NonNull TextView liveMatchText, @NonNull TextView netSpeedText,
      @NonNull TextView popularityValueText, @NonNull TextView vipCountText,
      @NonNull TextView zanCountText, @NonNull FlexboxLayout itemBox,
      @NonNull PileAvatarView pileAvatarView, @NonNull View userInfoView,
      @NonNull LinearLayout usersLayout, @NonNull LinearLayout vipLayout) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.closeIcon = closeIcon;
    this.fanGroupIcon = fanGroupIcon;
    this.vipAvatarImage = vipAvatarImage;
    this.vipAvatarBorder = vipAvatarBorder;
    this.attentionCountText = attentionCountText;
    this.fluxLeftText = fluxLeftText;
    this.giftRankText = giftRankText;
    this.invitationRankText = invitationRankText;
    this.levelText = levelText;
    this.liveMatchText = liveMatchText;
    this.netSpeedText = netSpeedText;
    this.popularityValueText = popularityValueText;
    this.vipCountText = vipCountText;
    this.zanCountText = zanCountText;
    this.itemBox = itemBox;
    this.pileAvatarView = pileAvatarView;
    this.userInfoView = userInfoView;
    this.usersLayout = usersLayout;
    this.vipLayout = vipLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is then called on it.
   */
  @NonNull
  public static FragmentLiveViewTopInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false still gives the root layout params from parent; addView
    // afterwards does the attaching.
    View root = inflater.inflate(R.layout.fragment_live_view_top_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveViewTopInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in constructor-argument order, and id is overwritten before each one, so the
    // value left after a break is the first missing id. A layout lacking both tvLev and tvNetSpeed
    // reports only tvLev, since tvLev is searched earlier.
    missingId: {
      // The barrier is required here although the binding keeps no reference to it, so removing it
      // from the layout breaks bind.
      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeIcon = rootView.findViewById(id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.ivFanGroupIcon;
      ImageView fanGroupIcon = rootView.findViewById(id);
      if (fanGroupIcon == null) {
        break missingId;
      }

      id = R.id.ivVIPAvatar;
      CircleImageView vipAvatarImage = rootView.findViewById(id);
      if (vipAvatarImage == null) {
        break missingId;
      }

      id = R.id.ivVIPAvatarBorder;
      ImageView vipAvatarBorder = rootView.findViewById(id);
      if (vipAvatarBorder == null) {
        break missingId;
      }

      // space1 is likewise required for bind to succeed but is not kept.
      id = R.id.space1;
      Space space1 = rootView.findViewById(id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.tvAttentionCount;
      TextView attentionCountText = rootView.findViewById(id);
      if (attentionCountText == null) {
        break missingId;
      }

      id = R.id.tvFluxLeft;
      TextView fluxLeftText = rootView.findViewById(id);
      if (fluxLeftText == null) {
        break missingId;
      }

      id = R.id.tvGiftRank;
      TextView giftRankText = rootView.findViewById(id);
      if (giftRankText == null) {
        break missingId;
      }

      id = R.id.tvInvitationRank;
      TextView invitationRankText = rootView.findViewById(id);
      if (invitationRankText == null) {
        break missingId;
      }

      id = R.id.tvLev;
      TextView levelText = rootView.findViewById(id);
      if (levelText == null) {
        break missingId;
      }

      id = R.id.tvLiveMatch;
      TextView liveMatchText = rootView.findViewById(id);
      if (liveMatchText == null) {
        break missingId;
      }

      id = R.id.tvNetSpeed;
      TextView netSpeedText = rootView.findViewById(id);
      if (netSpeedText == null) {
        break missingId;
      }

      id = R.id.tvPopularityValue;
      TextView popularityValueText = rootView.findViewById(id);
      if (popularityValueText == null) {
        break missingId;
      }

      id = R.id.tvVIPCount;
      TextView vipCountText = rootView.findViewById(id);
      if (vipCountText == null) {
        break missingId;
      }

      id = R.id.tvZanCount;
      TextView zanCountText = rootView.findViewById(id);
      if (zanCountText == null) {
        break missingId;
      }

      id = R.id.viewItemBox;
      FlexboxLayout itemBox = rootView.findViewById(id);
      if (itemBox == null) {
        break missingId;
      }

      id = R.id.viewPileAvatars;
      PileAvatarView pileAvatarView = rootView.findViewById(id);
      if (pileAvatarView == null) {
        break missingId;
      }

      id = R.id.viewUserInfo;
      // Looked up as a plain View, so any view type carrying this id passes; it can fail only by
      // being absent.
      View userInfoView = rootView.findViewById(id);
      if (userInfoView == null) {
        break missingId;
      }

      id = R.id.viewUsers;
      LinearLayout usersLayout = rootView.findViewById(id);
      if (usersLayout == null) {
        break missingId;
      }

      id = R.id.viewVIP;
      LinearLayout vipLayout = rootView.findViewById(id);
      if (vipLayout == null) {
        break missingId;
      }

      // Reached only once all twenty-two views exist; the root must be a ConstraintLayout for the
      // cast to succeed.
      return new FragmentLiveViewTopInfoBinding((ConstraintLayout) rootView, barrier, avatarImage,
          closeIcon, fanGroupIcon, vipAvatarImage, vipAvatarBorder, space1, attentionCountText,
          fluxLeftText, giftRankText, invitationRankText, levelText, liveMatchText, netSpeedText,
          popularityValueText, vipCountText, zanCountText, itemBox, pileAvatarView, userInfoView,
          usersLayout, vipLayout);
    }
    // The name comes back as package:id/entry, e.g. ending in id/tvLev for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
