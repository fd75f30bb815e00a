/*
 * Binds the fragment_live_match layout to typed view fields so callers never call findViewById
 * themselves. inflate builds the view tree from the layout resource and passes its root to bind,
 * which looks up every required child by id in a fixed order. If all of them are found, bind hands
 * them to the private constructor, and the binding keeps them in final fields for its lifetime. If
 * any one is absent, no binding is created and bind throws, naming that view's resource.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.material.appbar.AppBarLayout;
import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Each public field is the view that bind found under the id of the same name, so it is non-null
 * for as long as the binding exists.
 */
public final class FragmentLiveMatchBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts the view it receives to
   * LinearLayout to fill this field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnRuler;

  @NonNull
  public final TextView btnShare;

  /**
   * The four avatar fields share the CircleImageView type, so code that loads images into them
   * needs nothing beyond the ImageView API.
   */
  @NonNull
  public final CircleImageView ivAvatarFirst;

  @NonNull
  public final CircleImageView ivAvatarSecond;

  @NonNull
  public final CircleImageView ivAvatarSelf;

  @NonNull
  public final CircleImageView ivAvatarThird;

  @NonNull
  public final ImageView ivLiveTagFirst;

  @NonNull
  public final ImageView ivLiveTagSecond;

  @NonNull
  public final ImageView ivLiveTagThird;

  /**
   * The list inside this screen; its adapter and layout manager are not set here and must be
   * attached by the caller after binding.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvEndTip;

  @NonNull
  public final TextView tvFinishInfo;

  @NonNull
  public final TextView tvNameFirst;

  @NonNull
  public final TextView tvNameSecond;

  @NonNull
  public final TextView tvNameSelf;

  @NonNull
  public final TextView tvNameThird;

  @NonNull
  public final TextView tvNumFirst;

  @NonNull
  public final TextView tvNumSecond;

  @NonNull
  public final TextView tvNumThird;

  @NonNull
  public final TextView tvRankSelf;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUnitSelf;

  @NonNull
  public final TextView tvValueSelf;

  /**
   * Held as a CoordinatorLayout, which together with viewHeader as an AppBarLayout lets the header
   * react to scrolling of the content it coordinates.
   */
  @NonNull
  public final CoordinatorLayout viewContainer;

  /**
   * The countdown widget from the cn.iwgang countdownview library; starting and stopping it is
   * left to the caller.
   */
  @NonNull
  public final CountdownView viewCountdown;

  @NonNull
  public final AppBarLayout viewHeader;

  /**
   * Private, so the only way to build a binding is through bind, which passes a view here only
   * after checking that it is not null.
   */
  private FragmentLiveMatchBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRuler,
      @NonNull TextView btnShare, @NonNull CircleImageView ivAvatarFirst,
      @NonNull CircleImageView ivAvatarSecond, @NonNull CircleImageView ivAvatarSelf,
      @NonNull CircleImageView ivAvatarThird, @NonNull ImageView ivLiveTagFirst,
      @NonNull ImageView ivLiveTagSecond, @NonNull ImageView ivLiveTagThird,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvEndTip, @NonNull TextView tvFinishInfo,
      @NonNull TextView tvNameFirst, @NonNull TextView tvNameSecond, @NonNull TextView tvNameSelf,
      @NonNull TextView tvNameThird, @NonNull TextView tvNumFirst, @NonNull TextView tvNumSecond,
      @NonNull TextView tvNumThird, @NonNull TextView tvRankSelf, @NonNull TextView tvTitle,
      @NonNull TextView tvUnitSelf, @NonNull TextView tvValueSelf,
      @NonNull CoordinatorLayout viewContainer, @NonNull CountdownView viewCountdown,
      @NonNull AppBarLayout viewHeader) {
    this.rootView = rootView;
    this.btnRuler = btnRuler;
    this.btnShare = btnShare;
    this.ivAvatarFirst = ivAvatarFirst;
    this.ivAvatarSecond = ivAvatarSecond;
    this.ivAvatarSelf = ivAvatarSelf;
    this.ivAvatarThird = ivAvatarThird;
    this.ivLiveTagFirst = ivLiveTagFirst;
    this.ivLiveTagSecond = ivLiveTagSecond;
    this.ivLiveTagThird = ivLiveTagThird;
    this.recyclerView = recyclerView;
    this.tvEndTip = tvEndTip;
    this.tvFinishInfo = tvFinishInfo;
    this.tvNameFirst = tvNameFirst;
    this.tvNameSecond = tvNameSecond;
    this.tvNameSelf = tvNameSelf;
    this.tvNameThird = tvNameThird;
    this.tvNumFirst = tvNumFirst;
    this.tvNumSecond = tvNumSecond;
    this.tvNumThird = tvNumThird;
    this.tvRankSelf = tvRankSelf;
    this.tvTitle = tvTitle;
    this.tvUnitSelf = tvUnitSelf;
    this.tvValueSelf = tvValueSelf;
    this.viewContainer = viewContainer;
    this.viewCountdown = viewCountdown;
    this.viewHeader = viewHeader;
  }

  /**
   * Callers pass this root to setContentView or return it from a fragment's onCreateView; it is
   * the same object that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent true requires a non-null parent, because parent.addView is then called on it
   * and a null parent would throw a NullPointerException.
   */
  @NonNull
  public static FragmentLiveMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params for the root,
    // while the attach step below stays under this method's control.
    View root = inflater.inflate(R.layout.fragment_live_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated tree runs the same checks as any other view, so a layout missing an id
    // fails here and does not fail later in a click handler.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the required ids, for example one already inflated
   * elsewhere; findViewById searches the given view and all its descendants.
   */
  @NonNull
  public static FragmentLiveMatchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup writes its id into id before searching, so a break from this labelled block
    // leaves id holding exactly the view that failed.
    missingId: {
      // Lookups run in a fixed order and stop at the first gap: if btnRuler is found but btnShare
      // is not, id still holds R.id.btnShare when the block exits, and the error names that view.
      id = R.id.btnRuler;
      TextView btnRuler = (TextView) rootView.findViewById(id);
      if (btnRuler == null) {
        break missingId;
      }

      id = R.id.btnShare;
      TextView btnShare = (TextView) rootView.findViewById(id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.ivAvatarFirst;
      // The cast throws a ClassCastException, not the missing-view error, when a view with this id
      // exists but is a different type.
      CircleImageView ivAvatarFirst = (CircleImageView) rootView.findViewById(id);
      if (ivAvatarFirst == null) {
        break missingId;
      }

      id = R.id.ivAvatarSecond;
      CircleImageView ivAvatarSecond = (CircleImageView) rootView.findViewById(id);
      if (ivAvatarSecond == null) {
        break missingId;
      }

      id = R.id.ivAvatarSelf;
      CircleImageView ivAvatarSelf = (CircleImageView) rootView.findViewById(id);
      if (ivAvatarSelf == null) {
        break missingId;
      }

      id = R.id.ivAvatarThird;
      CircleImageView ivAvatarThird = (CircleImageView) rootView.findViewById(id);
      if (ivAvatarThird == null) {
        break missingId;
      }

      id = R.id.ivLiveTagFirst;
      ImageView ivLiveTagFirst = (ImageView) rootView.findViewById(id);
      if (ivLiveTagFirst == null) {
        break missingId;
      }

      id = R.id.ivLiveTagSecond;
      ImageView ivLiveTagSecond = (ImageView) rootView.findViewById(id);
      if (ivLiveTagSecond == null) {
        break missingId;
      }

      id = R.id.ivLiveTagThird;
      ImageView ivLiveTagThird = (ImageView) rootView.findViewById(id);
      if (ivLiveTagThird == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvEndTip;
      TextView tvEndTip = (TextView) rootView.findViewById(id);
      if (tvEndTip == null) {
        break missingId;
      }

      id = R.id.tvFinishInfo;
      TextView tvFinishInfo = (TextView) rootView.findViewById(id);
      if (tvFinishInfo == null) {
        break missingId;
      }

      id = R.id.tvNameFirst;
      TextView tvNameFirst = (TextView) rootView.findViewById(id);
      if (tvNameFirst == null) {
        break missingId;
      }

      id = R.id.tvNameSecond;
      TextView tvNameSecond = (TextView) rootView.findViewById(id);
      if (tvNameSecond == null) {
        break missingId;
      }

      id = R.id.tvNameSelf;
      TextView tvNameSelf = (TextView) rootView.findViewById(id);
      if (tvNameSelf == null) {
        break missingId;
      }

      id = R.id.tvNameThird;
      TextView tvNameThird = (TextView) rootView.findViewById(id);
      if (tvNameThird == null) {
        break missingId;
      }

      id = R.id.tvNumFirst;
      TextView tvNumFirst = (TextView) rootView.findViewById(id);
      if (tvNumFirst == null) {
        break missingId;
      }

      id = R.id.tvNumSecond;
      TextView tvNumSecond = (TextView) rootView.findViewById(id);
      if (tvNumSecond == null) {
        break missingId;
      }

      id = R.id.tvNumThird;
      TextView tvNumThird = (TextView) rootView.findViewById(id);
      if (tvNumThird == null) {
        break missingId;
      }

      id = R.id.tvRankSelf;
      TextView tvRankSelf = (TextView) rootView.findViewById(id);
      if (tvRankSelf == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUnitSelf;
      TextView tvUnitSelf = (TextView) rootView.findViewById(id);
      if (tvUnitSelf == null) {
        break missingId;
      }

      id = R.id.tvValueSelf;
      TextView tvValueSelf = (TextView) rootView.findViewById(id);
      if (tvValueSelf == null) {
        break missingId;
      }

      id = R.id.viewContainer;
      CoordinatorLayout viewContainer = (CoordinatorLayout) rootView.findViewById(id);
      if (viewContainer == null) {
        break missingId;
      }

      id = R.id.viewCountdown;
      CountdownView viewCountdown = (CountdownView) rootView.findViewById(id);
      if (viewCountdown == null) {
        break missingId;
      }

      id = R.id.viewHeader;
      AppBarLayout viewHeader = (AppBarLayout) rootView.findViewById(id);
      if (viewHeader == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the cast of rootView throws a
      // ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentLiveMatchBinding((LinearLayout) rootView, btnRuler, btnShare,
          ivAvatarFirst, ivAvatarSecond, ivAvatarSelf, ivAvatarThird, ivLiveTagFirst,
          ivLiveTagSecond, ivLiveTagThird, recyclerView, tvEndTip, tvFinishInfo, tvNameFirst,
          tvNameSecond, tvNameSelf, tvNameThird, tvNumFirst, tvNumSecond, tvNumThird, tvRankSelf,
          tvTitle, tvUnitSelf, tvValueSelf, viewContainer, viewCountdown, viewHeader);
    }
    // getResourceName turns the numeric id back into its full resource name for the message, and
    // it throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used so that a missing view fails as soon as it is bound, with its
    // name in the message, and not at the first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
