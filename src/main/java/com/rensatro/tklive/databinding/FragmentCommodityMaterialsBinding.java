/*
 * Binds the fragment_commodity_materials layout, whose root is a FrameLayout, to seven typed
 * fields: a RecyclerView, a SmartRefreshLayout, a LinearLayout, an ImageView and three TextViews.
 * inflate creates the tree and passes it to bind. bind checks each ID in order and throws a
 * NullPointerException naming the first one not found, so a binding is returned only when all
 * seven exist.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sdyjjj.yjys.R;

public final class FragmentCommodityMaterialsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found under btnEmpty but typed as TextView, so that layout entry may be any TextView subclass.
   */
  @NonNull
  public final TextView emptyActionText;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView emptyTitleText;

  @NonNull
  public final TextView emptySubtitleText;

  @NonNull
  public final LinearLayout emptyLayout;

  private FragmentCommodityMaterialsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView emptyActionText, @NonNull ImageView emptyImage,
      @NonNull RecyclerView recyclerView, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull TextView emptyTitleText, @NonNull TextView emptySubtitleText,
      @NonNull LinearLayout emptyLayout) {
    this.rootView = rootView;
    this.emptyActionText = emptyActionText;
    this.emptyImage = emptyImage;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.emptyTitleText = emptyTitleText;
    this.emptySubtitleText = emptySubtitleText;
    this.emptyLayout = emptyLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommodityMaterialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent for layout params. Attaching is done
    // by addView below when requested, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.fragment_commodity_materials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommodityMaterialsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a shared error exit: every null lookup breaks to the code after it
    // with id set to the failing ID. For example, an absent tvEmptyContentSub produces a message
    // ending in id/tvEmptyContentSub.
    missingId: {
      id = R.id.btnEmpty;
      TextView emptyActionText = (TextView) rootView.findViewById(id);
      if (emptyActionText == null) {
        break missingId;
      }

      id = R.id.ivEmpty;
      ImageView emptyImage = (ImageView) rootView.findViewById(id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tvEmptyContent;
      TextView emptyTitleText = (TextView) rootView.findViewById(id);
      if (emptyTitleText == null) {
        break missingId;
      }

      id = R.id.tvEmptyContentSub;
      TextView emptySubtitleText = (TextView) rootView.findViewById(id);
      if (emptySubtitleText == null) {
        break missingId;
      }

      id = R.id.viewEmpty;
      LinearLayout emptyLayout = (LinearLayout) rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentCommodityMaterialsBinding((FrameLayout) rootView, emptyActionText,
          emptyImage, recyclerView, refreshLayout, emptyTitleText, emptySubtitleText, emptyLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
