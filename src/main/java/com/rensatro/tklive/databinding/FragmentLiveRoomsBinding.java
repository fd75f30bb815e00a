/*
 * Binds the fragment_live_rooms layout, a LinearLayout holding a pull-to-refresh list and an
 * empty-state panel, to typed fields. inflate creates the tree and passes it to bind, which finds
 * each required view by id in order and then calls the private constructor. Callers hold on to the
 * binding and switch between the list and viewEmpty on their own, since no behaviour is attached
 * here. Any missing id makes bind throw, naming that resource.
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

/**
 * Each public field holds the view bind found under the matching id and stays non-null for as long
 * as the binding exists.
 */
public final class FragmentLiveRoomsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCreateLive;

  @NonNull
  public final TextView btnEmpty;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The SmartRefreshLayout wraps the list to give it pull-to-refresh; its listeners are not set
   * here and must be registered by the caller.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView tvEmptyContent;

  @NonNull
  public final TextView tvEmptyContentSub;

  /**
   * Typed as LinearLayout, so the empty-state group can be shown or hidden as a whole through its
   * visibility.
   */
  @NonNull
  public final LinearLayout viewEmpty;

  /**
   * Private, and fed only by bind once every lookup has returned a view.
   */
  private FragmentLiveRoomsBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCreateLive,
      @NonNull TextView btnEmpty, @NonNull ImageView ivEmpty, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull TextView tvEmptyContent,
      @NonNull TextView tvEmptyContentSub, @NonNull FrameLayout viewContent,
      @NonNull LinearLayout viewEmpty) {
    this.rootView = rootView;
    this.btnCreateLive = btnCreateLive;
    this.btnEmpty = btnEmpty;
    this.ivEmpty = ivEmpty;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.tvEmptyContent = tvEmptyContent;
    this.tvEmptyContentSub = tvEmptyContentSub;
    this.viewEmpty = viewEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent true needs a non-null parent, otherwise parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static FragmentLiveRoomsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false gives the root layout params taken from the parent without
    // attaching it, and the attach step below then adds it.
    View root = inflater.inflate(R.layout.fragment_live_rooms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants, so the ids may be nested at any depth
   * below the root.
   */
  @NonNull
  public static FragmentLiveRoomsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // A break leaves id holding the resource of the first view not found; for example, an absent
    // refreshLayout stops the search before tvEmptyContent is checked.
    missingId: {
      id = R.id.btnCreateLive;
      TextView btnCreateLive = (TextView) rootView.findViewById(id);
      if (btnCreateLive == null) {
        break missingId;
      }

      id = R.id.btnEmpty;
      TextView btnEmpty = (TextView) rootView.findViewById(id);
      if (btnEmpty == null) {
        break missingId;
      }

      id = R.id.ivEmpty;
      ImageView ivEmpty = (ImageView) rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // The cast throws a ClassCastException if the view with this id is not a SmartRefreshLayout.
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tvEmptyContent;
      TextView tvEmptyContent = (TextView) rootView.findViewById(id);
      if (tvEmptyContent == null) {
        break missingId;
      }

      id = R.id.tvEmptyContentSub;
      TextView tvEmptyContentSub = (TextView) rootView.findViewById(id);
      if (tvEmptyContentSub == null) {
        break missingId;
      }

      // viewContent is a required lookup like the rest, so bind throws if the layout does not
      // contain it.
      id = R.id.viewContent;
      FrameLayout viewContent = (FrameLayout) rootView.findViewById(id);
      if (viewContent == null) {
        break missingId;
      }

      id = R.id.viewEmpty;
      LinearLayout viewEmpty = (LinearLayout) rootView.findViewById(id);
      if (viewEmpty == null) {
        break missingId;
      }

      // The cast of rootView assumes the layout's root is a LinearLayout and throws a
      // ClassCastException otherwise.
      return new FragmentLiveRoomsBinding((LinearLayout) rootView, btnCreateLive, btnEmpty, ivEmpty,
          recyclerView, refreshLayout, tvEmptyContent, tvEmptyContentSub, viewContent, viewEmpty);
    }
    // getResourceName turns the failing id into its resource name for the exception message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
