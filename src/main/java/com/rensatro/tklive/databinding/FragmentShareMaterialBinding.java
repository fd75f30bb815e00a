/*
 * Connects the share-material layout to code. inflate builds the layout and passes its root to
 * bind. bind looks up seven views by id: two image buttons, a NestedScrollView, a Space, a
 * CommonTabLayout and two text views. Any missing view makes bind throw with its name. The binding
 * exposes the image buttons, scroll view, tab layout and scroll-tip text as fields, and getRoot
 * returns the LinearLayout root.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.flyco.tablayout.CommonTabLayout;
import com.sdyjjj.yjys.R;

public final class FragmentShareMaterialBinding implements ViewBinding {
  /**
   * bind casts its argument to LinearLayout, so the view passed in must be this layout's own root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnWX;

  @NonNull
  public final ImageView btnWXCircle;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final CommonTabLayout tabLayout;

  @NonNull
  public final TextView tvScrollTip;

  private FragmentShareMaterialBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnWX,
      @NonNull ImageView btnWXCircle, @NonNull NestedScrollView scrollView, @NonNull Space space,
      @NonNull CommonTabLayout tabLayout, @NonNull TextView tvScrollTip,
      @NonNull TextView tvShare) {
    this.rootView = rootView;
    this.btnWX = btnWX;
    this.btnWXCircle = btnWXCircle;
    this.scrollView = scrollView;
    this.tabLayout = tabLayout;
    this.tvScrollTip = tvScrollTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the new root for bind; a true attachToParent with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_share_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareMaterialBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block lands on the throw below with id naming the lookup that returned
    // null.
    missingId: {
      id = R.id.btnWX;
      ImageView btnWX = rootView.findViewById(id);
      if (btnWX == null) {
        break missingId;
      }

      id = R.id.btnWXCircle;
      ImageView btnWXCircle = rootView.findViewById(id);
      if (btnWXCircle == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // The Space and the tvShare text have no field, but each must still be found or bind fails
      // like for any other view.
      id = R.id.space;
      Space space = rootView.findViewById(id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      CommonTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvScrollTip;
      TextView tvScrollTip = rootView.findViewById(id);
      if (tvScrollTip == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = rootView.findViewById(id);
      if (tvShare == null) {
        break missingId;
      }

      return new FragmentShareMaterialBinding((LinearLayout) rootView, btnWX, btnWXCircle,
          scrollView, space, tabLayout, tvScrollTip, tvShare);
    }
    // The message carries the full resource name, so a missing tabLayout reports an entry ending
    // in id/tabLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
