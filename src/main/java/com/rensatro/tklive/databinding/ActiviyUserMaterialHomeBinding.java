/*
 * Binds the activiy_user_material_home layout, whose root is a CoordinatorLayout and whose views
 * include an AppBarLayout, a CollapsingToolbarLayout, a TabLayout and a ViewPager2. Callers create
 * it through inflate, which passes the inflated root to bind, or call bind on a root they already
 * have. bind resolves each id in a fixed order and either returns a binding holding all of the
 * views or throws with the first missing id's name. Fields are set once and only reference views
 * owned by the hierarchy under rootView.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lihang.ShadowLayout;
import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The TabLayout and the ViewPager2 are both exposed, but nothing in this class links them, so any
 * tab-to-page wiring is left to the caller.
 */
public final class ActiviyUserMaterialHomeBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout because bind casts the root to that class; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Although named as a button, this is a ShadowLayout container, so click listeners and enabled
   * state are set on it like on any other View.
   */
  @NonNull
  public final ShadowLayout btnPublish;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbarLayout;

  /**
   * CircleImageView is an ImageView subclass that draws its image clipped to a circle, so images
   * are loaded into it the same way as into a plain ImageView.
   */
  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final LinearLayout viewInfo;

  /**
   * A ViewPager2 shows no pages until an adapter is set, and this binding sets none.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final FrameLayout viewTitle;

  private ActiviyUserMaterialHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ShadowLayout btnPublish,
      @NonNull CollapsingToolbarLayout collapsingToolbarLayout, @NonNull CircleImageView ivAvatar,
      @NonNull TabLayout tabLayout, @NonNull TextView tvName, @NonNull LinearLayout viewInfo,
      @NonNull ViewPager2 viewPager, @NonNull FrameLayout viewTitle) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnPublish = btnPublish;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.ivAvatar = ivAvatar;
    this.tabLayout = tabLayout;
    this.tvName = tvName;
    this.viewInfo = viewInfo;
    this.viewPager = viewPager;
    this.viewTitle = viewTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActiviyUserMaterialHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's own layout_* attributes are not applied against any
    // container, which suits use as an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActiviyUserMaterialHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation with a parent still gives the root LayoutParams from that parent; the
    // addView below attaches it. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activiy_user_material_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActiviyUserMaterialHomeBinding bind(@NonNull View rootView) {
    // Every view is required; the first missing one is reported by its resource name.
    int id;
    // The lookup order decides which id is reported when several are missing: appBarLayout is
    // checked first and viewTitle last.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnPublish;
      ShadowLayout btnPublish = rootView.findViewById(id);
      if (btnPublish == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      // The layout must declare this id as a CircleImageView or a subclass; a plain ImageView with
      // this id throws ClassCastException at this assignment.
      CircleImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.viewInfo;
      LinearLayout viewInfo = rootView.findViewById(id);
      if (viewInfo == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      FrameLayout viewTitle = rootView.findViewById(id);
      if (viewTitle == null) {
        break missingId;
      }

      // Requires the layout root to be a CoordinatorLayout; any other root class throws
      // ClassCastException here.
      return new ActiviyUserMaterialHomeBinding((CoordinatorLayout) rootView, appBarLayout,
          btnPublish, collapsingToolbarLayout, ivAvatar, tabLayout, tvName, viewInfo, viewPager,
          viewTitle);
    }
    // id is the value set just before the failed lookup, for example R.id.tabLayout if only the
    // tabs are missing, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
