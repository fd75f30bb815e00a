/*
 * Binds the views of the dialog_commodity layout to typed fields, so callers reach the button, the
 * empty-state container, the sliding tab strip and the pager without repeated lookups. inflate
 * builds the view tree from the layout resource and hands its root to bind. bind looks up each
 * child by id and then builds the binding through the private constructor. A binding holds direct
 * references to views owned by the inflated tree and does not look them up again.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.sdyjjj.yjys.R;

public final class DialogCommodityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btn;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final SlidingTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private DialogCommodityBinding(@NonNull RelativeLayout rootView, @NonNull TextView btn,
      @NonNull LinearLayout llEmpty, @NonNull SlidingTabLayout tabLayout,
      @NonNull FrameLayout top, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.btn = btn;
    this.llEmpty = llEmpty;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommodityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so parent only supplies layout params for the root. The
    // addView below attaches the root only when asked; a true flag with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.dialog_commodity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommodityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in declaration order. The first null jumps out of the labeled block with id
    // still holding that view's id, so only the first missing view is reported.
    missingId: {
      id = R.id.btn;
      TextView btn = rootView.findViewById(id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.llEmpty;
      LinearLayout llEmpty = rootView.findViewById(id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      SlidingTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.top;
      FrameLayout top = rootView.findViewById(id);
      if (top == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type fails here
      // with ClassCastException.
      return new DialogCommodityBinding((RelativeLayout) rootView, btn, llEmpty, tabLayout, top,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
