/*
 * Connects the video list layout to code. inflate builds the layout and passes its root to bind.
 * bind looks up ten views by id: alert button, texts and frame, a DonutProgress, the empty-state
 * button and its background, the no_flux_bg frame, a RecyclerView and the redbag LinearLayout.
 * These are handed to the private constructor, and the first absent view makes bind throw with its
 * name. Nine of the views are public final fields, and getRoot returns the RelativeLayout root.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rensatro.tklive.view.DonutProgress;
import com.sdyjjj.yjys.R;

public final class FragmentVideoBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts its argument to RelativeLayout, so it fails with a
   * ClassCastException on any other root type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button alertBtn;

  @NonNull
  public final TextView alertTvDesc;

  @NonNull
  public final TextView alertTvDesc2;

  @NonNull
  public final FrameLayout alertView;

  @NonNull
  public final DonutProgress donutProgress;

  @NonNull
  public final Button emptyBtn;

  @NonNull
  public final FrameLayout emptyBtnBg;

  @NonNull
  public final FrameLayout noFluxBg;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentVideoBinding(@NonNull RelativeLayout rootView, @NonNull Button alertBtn,
      @NonNull TextView alertTvDesc, @NonNull TextView alertTvDesc2,
      @NonNull FrameLayout alertView, @NonNull DonutProgress donutProgress,
      @NonNull Button emptyBtn, @NonNull FrameLayout emptyBtnBg, @NonNull FrameLayout noFluxBg,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout redbag) {
    this.rootView = rootView;
    this.alertBtn = alertBtn;
    this.alertTvDesc = alertTvDesc;
    this.alertTvDesc2 = alertTvDesc2;
    this.alertView = alertView;
    this.donutProgress = donutProgress;
    this.emptyBtn = emptyBtn;
    this.emptyBtnBg = emptyBtnBg;
    this.noFluxBg = noFluxBg;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes inflate return the new root rather than the parent; the manual
    // addView requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups go in a fixed order and the first null breaks out to the throw, so only one missing
    // view is reported per call.
    missingId: {
      id = R.id.alertBtn;
      Button alertBtn = rootView.findViewById(id);
      if (alertBtn == null) {
        break missingId;
      }

      id = R.id.alertTvDesc;
      TextView alertTvDesc = rootView.findViewById(id);
      if (alertTvDesc == null) {
        break missingId;
      }

      id = R.id.alertTvDesc2;
      TextView alertTvDesc2 = rootView.findViewById(id);
      if (alertTvDesc2 == null) {
        break missingId;
      }

      id = R.id.alertView;
      FrameLayout alertView = rootView.findViewById(id);
      if (alertView == null) {
        break missingId;
      }

      // Several ids here use underscores while the fields are camel case (donut_progress becomes
      // donutProgress), so renaming an id in the layout means changing the R reference here, not
      // the field.
      id = R.id.donut_progress;
      DonutProgress donutProgress = rootView.findViewById(id);
      if (donutProgress == null) {
        break missingId;
      }

      id = R.id.empty_btn;
      Button emptyBtn = rootView.findViewById(id);
      if (emptyBtn == null) {
        break missingId;
      }

      id = R.id.empty_btn_bg;
      FrameLayout emptyBtnBg = rootView.findViewById(id);
      if (emptyBtnBg == null) {
        break missingId;
      }

      id = R.id.no_flux_bg;
      FrameLayout noFluxBg = rootView.findViewById(id);
      if (noFluxBg == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // redbag has no field but is still required; a layout without it makes bind throw.
      id = R.id.redbag;
      LinearLayout redbag = rootView.findViewById(id);
      if (redbag == null) {
        break missingId;
      }

      return new FragmentVideoBinding((RelativeLayout) rootView, alertBtn, alertTvDesc,
          alertTvDesc2, alertView, donutProgress, emptyBtn, emptyBtnBg, noFluxBg, recyclerView,
          redbag);
    }
    // getResourceName maps the failed id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
