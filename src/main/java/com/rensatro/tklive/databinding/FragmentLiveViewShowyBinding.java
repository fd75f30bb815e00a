/*
 * Binds the views of the live-view showy layout to typed fields, through the same
 * inflate-then-bind path as the other bindings here. bind requires four views: a Guideline, a
 * LinearLayout, a LottieAnimationView and a RewardLayout. It fails on the first one absent, and
 * only the last three become public fields.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.rensatro.tklive.view.RewardLayout;
import com.sdyjjj.yjys.R;

public final class FragmentLiveViewShowyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout floatingScreenLayout;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final RewardLayout giftContainer;

  private FragmentLiveViewShowyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull LinearLayout floatingScreenLayout,
      @NonNull LottieAnimationView lottieView, @NonNull RewardLayout giftContainer) {
    this.rootView = rootView;
    this.floatingScreenLayout = floatingScreenLayout;
    this.lottieView = lottieView;
    this.giftContainer = giftContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent is allowed only with attachToParent false, because addView is called on parent
   * otherwise.
   */
  @NonNull
  public static FragmentLiveViewShowyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_live_view_showy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveViewShowyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // guidelineH1 must be present for bind to succeed even though no field holds it; without it
      // in the layout, every bind call throws.
      id = R.id.guidelineH1;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.llFloatingScreen;
      LinearLayout floatingScreenLayout = rootView.findViewById(id);
      if (floatingScreenLayout == null) {
        break missingId;
      }

      id = R.id.lottieView;
      // If the view under this id is not a LottieAnimationView, the assignment throws
      // ClassCastException before the null check runs.
      LottieAnimationView lottieView = rootView.findViewById(id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.rlGiftContainer;
      RewardLayout giftContainer = rootView.findViewById(id);
      if (giftContainer == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout.
      return new FragmentLiveViewShowyBinding((ConstraintLayout) rootView, guideline,
          floatingScreenLayout, lottieView, giftContainer);
    }
    // If, say, llFloatingScreen is absent, id still holds R.id.llFloatingScreen here and the
    // message ends in id/llFloatingScreen.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
