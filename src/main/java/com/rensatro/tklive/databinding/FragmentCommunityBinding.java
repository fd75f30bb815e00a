/*
 * Binds the fragment_community layout, rooted at a CoordinatorLayout, and exposes eight child
 * views, including a TabLayout, a ViewPager2, a CollapsingToolbarLayout, a ShadowLayout and an
 * ExpandIconView. inflate builds the tree and delegates to bind. bind checks nine IDs in a fixed
 * order and throws a NullPointerException with the resource name of the first absent one.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.github.zagum.expandicon.ExpandIconView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lihang.ShadowLayout;
import com.sdyjjj.yjys.R;

public final class FragmentCommunityBinding implements ViewBinding {
  /**
   * The CoordinatorLayout returned by getRoot. bind casts the given view to this type, so passing
   * any other root type throws ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowLayout publishButton;

  @NonNull
  public final ExpandIconView arrowIcon;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView merchantText;

  @NonNull
  public final LinearLayout merchantView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final CollapsingToolbarLayout titleLayout;

  private FragmentCommunityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ShadowLayout publishButton,
      @NonNull ExpandIconView arrowIcon, @NonNull ImageView userAvatar,
      @NonNull TabLayout tabLayout, @NonNull TextView merchantText,
      @NonNull LinearLayout merchantView, @NonNull ViewPager2 viewPager,
      @NonNull CollapsingToolbarLayout titleLayout) {
    this.rootView = rootView;
    this.publishButton = publishButton;
    this.arrowIcon = arrowIcon;
    this.userAvatar = userAvatar;
    this.tabLayout = tabLayout;
    this.merchantText = merchantText;
    this.merchantView = merchantView;
    this.viewPager = viewPager;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the layout params match it. The view is not attached until
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommunityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // appBarLayout is checked first, so a layout missing both it and btnPublish reports
      // id/appBarLayout. This lookup also makes bind fail whenever the AppBarLayout is absent.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnPublish;
      ShadowLayout publishButton = (ShadowLayout) rootView.findViewById(id);
      if (publishButton == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      ExpandIconView arrowIcon = (ExpandIconView) rootView.findViewById(id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.ivUser;
      ImageView userAvatar = (ImageView) rootView.findViewById(id);
      if (userAvatar == null) {
        break missingId;
      }

      // The cast here is to the Material TabLayout, so a different tab widget under tabLayout
      // throws ClassCastException instead of the missing-view error.
      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvMerchant;
      TextView merchantText = (TextView) rootView.findViewById(id);
      if (merchantText == null) {
        break missingId;
      }

      id = R.id.viewMerchant;
      LinearLayout merchantView = (LinearLayout) rootView.findViewById(id);
      if (merchantView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      // viewTitle is the last required ID. The binding is constructed only after it is found, so
      // no partial binding is ever returned.
      CollapsingToolbarLayout titleLayout = (CollapsingToolbarLayout) rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      return new FragmentCommunityBinding((CoordinatorLayout) rootView, appBarLayout, publishButton,
          arrowIcon, userAvatar, tabLayout, merchantText, merchantView, viewPager, titleLayout);
    }
    // Reached only through a break, with id holding the unresolved ID. getResourceName turns it
    // into a package:type/entry string, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
