/*
 * Binds the fragment_commodity_list layout. inflate creates the view tree, and bind finds nine
 * views by ID in turn, stopping at the first absent one with a NullPointerException that names it.
 * The viewSearch view is not stored directly; it is passed to LayoutSearchBinding.bind, and the
 * resulting nested binding is kept in searchBinding. On success the found views are stored
 * alongside the root LinearLayout returned by getRoot.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rensatro.tklive.view.BoldTextView;
import com.flyco.tablayout.CommonTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sdyjjj.yjys.R;

public final class FragmentCommodityListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView selectionList;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final CommonTabLayout tabLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final BoldTextView shopNameText;

  /**
   * Looked up as a plain View with no cast, so any widget type under viewProgress is accepted.
   */
  @NonNull
  public final View progressView;

  @NonNull
  public final LayoutSearchBinding searchBinding;

  private FragmentCommodityListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout emptyLayout, @NonNull RecyclerView recyclerView,
      @NonNull RecyclerView selectionList, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull CommonTabLayout tabLayout, @NonNull TextView emptyText,
      @NonNull BoldTextView shopNameText, @NonNull View progressView,
      @NonNull LayoutSearchBinding searchBinding) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.selectionList = selectionList;
    this.refreshLayout = refreshLayout;
    this.tabLayout = tabLayout;
    this.emptyText = emptyText;
    this.shopNameText = shopNameText;
    this.progressView = progressView;
    this.searchBinding = searchBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommodityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params. The optional
    // addView then attaches the view, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_commodity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommodityListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and id is overwritten before each one, so a break leaves id
    // naming the first missing view. If llEmpty and rvSel were both absent, only llEmpty is
    // reported.
    missingId: {
      id = R.id.llEmpty;
      LinearLayout emptyLayout = (LinearLayout) rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rvSel;
      RecyclerView selectionList = (RecyclerView) rootView.findViewById(id);
      if (selectionList == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      CommonTabLayout tabLayout = (CommonTabLayout) rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView emptyText = (TextView) rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.tvShopName;
      // Casting to BoldTextView means a plain TextView under tvShopName would throw
      // ClassCastException, not the missing-view error.
      BoldTextView shopNameText = (BoldTextView) rootView.findViewById(id);
      if (shopNameText == null) {
        break missingId;
      }

      id = R.id.viewProgress;
      View progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.viewSearch;
      View viewSearch = rootView.findViewById(id);
      if (viewSearch == null) {
        break missingId;
      }
      // Only the presence of viewSearch is checked here. The found view is then handed to
      // LayoutSearchBinding.bind, whose result becomes the searchBinding field.
      LayoutSearchBinding searchBinding = LayoutSearchBinding.bind(viewSearch);

      return new FragmentCommodityListBinding((LinearLayout) rootView, emptyLayout, recyclerView,
          selectionList, refreshLayout, tabLayout, emptyText, shopNameText, progressView,
          searchBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
