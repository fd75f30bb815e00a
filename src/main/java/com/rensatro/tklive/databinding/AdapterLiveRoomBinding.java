/*
 * Gives typed access to the views of the adapter_live_room layout, whose root is a ShadowLayout.
 * inflate creates the tree from that layout and hands it to bind. bind resolves eleven ids in a
 * fixed order and builds the holder only when all of them are present; otherwise it throws with
 * the name of the first missing id. An instance holds only the references that were found.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lihang.ShadowLayout;
import com.sdyjjj.yjys.R;

public final class AdapterLiveRoomBinding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvForecast;

  @NonNull
  public final TextView tvPlatform;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvStartLive;

  @NonNull
  public final TextView tvStatistics;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so bind accepts a view of any class under this id, and callers get only
   * View methods without a cast.
   */
  @NonNull
  public final View viewDiv;

  @NonNull
  public final View viewTopInfo;

  /**
   * Private, so only bind creates instances, after each of the eleven lookups has returned a
   * non-null view.
   */
  private AdapterLiveRoomBinding(@NonNull ShadowLayout rootView, @NonNull ImageView ivArrow,
      @NonNull ImageView ivCover, @NonNull TextView tvForecast, @NonNull TextView tvPlatform,
      @NonNull TextView tvShare, @NonNull TextView tvStartLive, @NonNull TextView tvStatistics,
      @NonNull TextView tvStatus, @NonNull TextView tvTitle, @NonNull View viewDiv,
      @NonNull View viewTopInfo) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.tvForecast = tvForecast;
    this.tvPlatform = tvPlatform;
    this.tvShare = tvShare;
    this.tvStartLive = tvStartLive;
    this.tvStatistics = tvStatistics;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
    this.viewDiv = viewDiv;
    this.viewTopInfo = viewTopInfo;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the parent only supplies layout parameters, then adds the root
   * when attachToParent is true; parent must be non-null in that case or addView throws.
   */
  @NonNull
  public static AdapterLiveRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_live_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ivArrow is required like the others, so the layout must still contain it even though the
   * holder exposes no field for it.
   */
  @NonNull
  public static AdapterLiveRoomBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor call, and id names the
    // view that was not found.
    missingId: {
      id = R.id.ivArrow;
      ImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvForecast;
      TextView tvForecast = rootView.findViewById(id);
      if (tvForecast == null) {
        break missingId;
      }

      id = R.id.tvPlatform;
      TextView tvPlatform = rootView.findViewById(id);
      if (tvPlatform == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = rootView.findViewById(id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tvStartLive;
      TextView tvStartLive = rootView.findViewById(id);
      if (tvStartLive == null) {
        break missingId;
      }

      id = R.id.tvStatistics;
      TextView tvStatistics = rootView.findViewById(id);
      if (tvStatistics == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewDiv;
      View viewDiv = rootView.findViewById(id);
      if (viewDiv == null) {
        break missingId;
      }

      id = R.id.viewTopInfo;
      View viewTopInfo = rootView.findViewById(id);
      if (viewTopInfo == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ShadowLayout; a root of any other class throws
      // ClassCastException after all lookups pass.
      return new AdapterLiveRoomBinding((ShadowLayout) rootView, ivArrow, ivCover, tvForecast,
          tvPlatform, tvShare, tvStartLive, tvStatistics, tvStatus, tvTitle, viewDiv, viewTopInfo);
    }
    // The full resource name, in the form package:id/entry, goes into the exception message, for
    // example ending in id/viewDiv when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
