/*
 * Connects the settings layout to code. inflate builds the layout and passes its root to bind.
 * bind looks up five FrameLayout rows and three text views by id in a fixed order and hands them
 * to the private constructor. bind throws on the first view it cannot find and names it, so every
 * field of a returned binding is non-null. The rows and texts are public final fields, and getRoot
 * returns the LinearLayout at the top.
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
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class FragmentSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flCancel;

  @NonNull
  public final FrameLayout flCheckVer;

  @NonNull
  public final FrameLayout flCleanCache;

  @NonNull
  public final FrameLayout flLiveProtocol;

  @NonNull
  public final FrameLayout flLiveProtocolYs;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvVersion;

  private FragmentSettingBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flCancel,
      @NonNull FrameLayout flCheckVer, @NonNull FrameLayout flCleanCache,
      @NonNull FrameLayout flLiveProtocol, @NonNull FrameLayout flLiveProtocolYs,
      @NonNull TextView tvCacheSize, @NonNull TextView tvLogout, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.flCancel = flCancel;
    this.flCheckVer = flCheckVer;
    this.flCleanCache = flCleanCache;
    this.flLiveProtocol = flLiveProtocol;
    this.flLiveProtocolYs = flLiveProtocolYs;
    this.tvCacheSize = tvCacheSize;
    this.tvLogout = tvLogout;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes inflate return the new root, not the parent; the addView
    // below does the attaching and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // findViewById searches rootView and all its descendants; lookups run top to bottom and the
    // first null breaks out, so later ids go unchecked, e.g. with both flCleanCache and tvVersion
    // absent only flCleanCache is reported.
    missingId: {
      id = R.id.flCancel;
      FrameLayout flCancel = rootView.findViewById(id);
      if (flCancel == null) {
        break missingId;
      }

      id = R.id.flCheckVer;
      FrameLayout flCheckVer = rootView.findViewById(id);
      if (flCheckVer == null) {
        break missingId;
      }

      id = R.id.flCleanCache;
      FrameLayout flCleanCache = rootView.findViewById(id);
      if (flCleanCache == null) {
        break missingId;
      }

      id = R.id.flLiveProtocol;
      FrameLayout flLiveProtocol = rootView.findViewById(id);
      if (flLiveProtocol == null) {
        break missingId;
      }

      id = R.id.flLiveProtocolYs;
      FrameLayout flLiveProtocolYs = rootView.findViewById(id);
      if (flLiveProtocolYs == null) {
        break missingId;
      }

      id = R.id.tvCacheSize;
      TextView tvCacheSize = rootView.findViewById(id);
      if (tvCacheSize == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = rootView.findViewById(id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = rootView.findViewById(id);
      if (tvVersion == null) {
        break missingId;
      }

      return new FragmentSettingBinding((LinearLayout) rootView, flCancel, flCheckVer, flCleanCache,
          flLiveProtocol, flLiveProtocolYs, tvCacheSize, tvLogout, tvVersion);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message names
    // the view as written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
