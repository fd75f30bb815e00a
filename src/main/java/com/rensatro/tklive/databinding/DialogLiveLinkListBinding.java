/*
 * Binds the dialog_live_link_list layout, exposing a PK toggle text, a list, a CommonTabLayout,
 * tip and title texts, and an included search layout wrapped in LayoutSearchBinding. inflate
 * creates the tree and defers to bind. bind checks seven ids in a fixed order and only then builds
 * the binding through the private constructor. If any view is missing, bind reports the first
 * absent id by resource name and creates no binding.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.flyco.tablayout.CommonTabLayout;
import com.sdyjjj.yjys.R;

public final class DialogLiveLinkListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnPkSwitch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CommonTabLayout tabLayout;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LayoutSearchBinding searchBinding;

  private DialogLiveLinkListBinding(@NonNull LinearLayout rootView, @NonNull TextView btnPkSwitch,
      @NonNull FrameLayout flBot, @NonNull RecyclerView recyclerView,
      @NonNull CommonTabLayout tabLayout, @NonNull TextView tvTips, @NonNull TextView tvTitle,
      @NonNull LayoutSearchBinding searchBinding) {
    this.rootView = rootView;
    this.btnPkSwitch = btnPkSwitch;
    this.recyclerView = recyclerView;
    this.tabLayout = tabLayout;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
    this.searchBinding = searchBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLiveLinkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred so the inflater uses parent only for layout params. attachToParent
    // true with a null parent throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.dialog_live_link_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLiveLinkListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each null result breaks out of this block and skips the return, leaving id at the view that
    // failed.
    missingId: {
      id = R.id.btnPkSwitch;
      TextView btnPkSwitch = rootView.findViewById(id);
      if (btnPkSwitch == null) {
        break missingId;
      }

      // flBot must be present, so a layout variant without it fails the bind.
      id = R.id.flBot;
      FrameLayout flBot = rootView.findViewById(id);
      if (flBot == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      CommonTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewSearch;
      // The search include is found under the id viewSearch but exposed as searchBinding;
      // LayoutSearchBinding.bind resolves its inner views.
      View viewSearch = rootView.findViewById(id);
      if (viewSearch == null) {
        break missingId;
      }
      LayoutSearchBinding binding_searchBinding = LayoutSearchBinding.bind(viewSearch);

      // Assumes a LinearLayout root; any other root type throws ClassCastException.
      return new DialogLiveLinkListBinding((LinearLayout) rootView, btnPkSwitch, flBot,
          recyclerView, tabLayout, tvTips, tvTitle, binding_searchBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
