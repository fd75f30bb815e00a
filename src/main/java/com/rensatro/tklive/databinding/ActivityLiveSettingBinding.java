/*
 * Binds the live-setting layout's views to typed fields. Either inflate method builds the view
 * tree and passes its root to bind. bind looks up each required child by id, in a fixed order, and
 * only after every lookup succeeds does it call the private constructor. bind is the only place
 * that creates an instance, so every field is set once and points into the tree returned by
 * getRoot. If any lookup fails, bind throws instead of returning a partial binding.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class ActivityLiveSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat switchAdminMsg;

  @NonNull
  public final SwitchCompat switchVisitorMsg;

  @NonNull
  public final TextView broadcastName;

  @NonNull
  public final TextView definition;

  @NonNull
  public final TextView leftFlux;

  @NonNull
  public final TextView leftFluxTip;

  @NonNull
  public final TextView msgListSize;

  @NonNull
  public final RelativeLayout viewAdminMsg;

  @NonNull
  public final FrameLayout viewAdministrator;

  @NonNull
  public final FrameLayout viewBroadcast;

  @NonNull
  public final FrameLayout viewDefinition;

  @NonNull
  public final LinearLayout viewLeftFlux;

  @NonNull
  public final FrameLayout viewMsgListSize;

  @NonNull
  public final FrameLayout viewObsInfo;

  @NonNull
  public final RelativeLayout viewVisitorMsg;

  /**
   * Private, so instances come only from bind after all lookups have passed; it only assigns
   * fields and does no checks of its own.
   */
  private ActivityLiveSettingBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat switchAdminMsg, @NonNull SwitchCompat switchVisitorMsg,
      @NonNull TextView adminMsgText, @NonNull TextView broadcastName, @NonNull TextView definition,
      @NonNull TextView leftFlux, @NonNull TextView leftFluxTip, @NonNull TextView msgListSize,
      @NonNull TextView visitorMsgText, @NonNull RelativeLayout viewAdminMsg,
      @NonNull FrameLayout viewAdministrator, @NonNull FrameLayout viewBroadcast,
      @NonNull FrameLayout viewDefinition, @NonNull LinearLayout viewLeftFlux,
      @NonNull FrameLayout viewMsgListSize, @NonNull FrameLayout viewObsInfo,
      @NonNull RelativeLayout viewVisitorMsg) {
    this.rootView = rootView;
    this.switchAdminMsg = switchAdminMsg;
    this.switchVisitorMsg = switchVisitorMsg;
    this.broadcastName = broadcastName;
    this.definition = definition;
    this.leftFlux = leftFlux;
    this.leftFluxTip = leftFluxTip;
    this.msgListSize = msgListSize;
    this.viewAdminMsg = viewAdminMsg;
    this.viewAdministrator = viewAdministrator;
    this.viewBroadcast = viewBroadcast;
    this.viewDefinition = viewDefinition;
    this.viewLeftFlux = viewLeftFlux;
    this.viewMsgListSize = viewMsgListSize;
    this.viewObsInfo = viewObsInfo;
    this.viewVisitorMsg = viewVisitorMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout params from, so the layout's root
    // layout_ attributes are not applied and the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: the parent only supplies layout params, and attaching is
    // done separately below so the inflated root itself is what gets bound.
    View root = inflater.inflate(R.layout.activity_live_setting, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    // bind runs after addView, so if a lookup throws, the root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityLiveSettingBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // Any break out of this labeled block skips the constructor and lands on the error path with
    // id still holding the lookup that failed. Lookups run in this order, so only the first absent
    // view is reported; e.g. if both tvDefinition and viewObsInfo were absent, the message names
    // tvDefinition.
    missingId: {
      id = R.id.switchAdminMsg;
      // findViewById searches rootView and all its descendants, and the assignment casts the
      // result, so a view with this id but another class throws ClassCastException here instead of
      // taking the missing-view path.
      SwitchCompat switchAdminMsg = rootView.findViewById(id);
      if (switchAdminMsg == null) {
        break missingId;
      }

      id = R.id.switchVisitorMsg;
      SwitchCompat switchVisitorMsg = rootView.findViewById(id);
      if (switchVisitorMsg == null) {
        break missingId;
      }

      id = R.id.tvAdminMsg;
      TextView adminMsgText = rootView.findViewById(id);
      if (adminMsgText == null) {
        break missingId;
      }

      id = R.id.tvBroadcastName;
      TextView broadcastName = rootView.findViewById(id);
      if (broadcastName == null) {
        break missingId;
      }

      id = R.id.tvDefinition;
      TextView definition = rootView.findViewById(id);
      if (definition == null) {
        break missingId;
      }

      id = R.id.tvLeftFlux;
      TextView leftFlux = rootView.findViewById(id);
      if (leftFlux == null) {
        break missingId;
      }

      id = R.id.tvLeftFluxTip;
      TextView leftFluxTip = rootView.findViewById(id);
      if (leftFluxTip == null) {
        break missingId;
      }

      id = R.id.tvMsgListSize;
      TextView msgListSize = rootView.findViewById(id);
      if (msgListSize == null) {
        break missingId;
      }

      id = R.id.tvVisitorMsg;
      TextView visitorMsgText = rootView.findViewById(id);
      if (visitorMsgText == null) {
        break missingId;
      }

      id = R.id.viewAdminMsg;
      RelativeLayout viewAdminMsg = rootView.findViewById(id);
      if (viewAdminMsg == null) {
        break missingId;
      }

      id = R.id.viewAdministrator;
      FrameLayout viewAdministrator = rootView.findViewById(id);
      if (viewAdministrator == null) {
        break missingId;
      }

      id = R.id.viewBroadcast;
      FrameLayout viewBroadcast = rootView.findViewById(id);
      if (viewBroadcast == null) {
        break missingId;
      }

      id = R.id.viewDefinition;
      FrameLayout viewDefinition = rootView.findViewById(id);
      if (viewDefinition == null) {
        break missingId;
      }

      id = R.id.viewLeftFlux;
      LinearLayout viewLeftFlux = rootView.findViewById(id);
      if (viewLeftFlux == null) {
        break missingId;
      }

      id = R.id.viewMsgListSize;
      FrameLayout viewMsgListSize = rootView.findViewById(id);
      if (viewMsgListSize == null) {
        break missingId;
      }

      id = R.id.viewObsInfo;
      FrameLayout viewObsInfo = rootView.findViewById(id);
      if (viewObsInfo == null) {
        break missingId;
      }

      id = R.id.viewVisitorMsg;
      RelativeLayout viewVisitorMsg = rootView.findViewById(id);
      if (viewVisitorMsg == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so a root of any other type throws ClassCastException
      // even after every child was found.
      return new ActivityLiveSettingBinding((LinearLayout) rootView, switchAdminMsg,
          switchVisitorMsg, adminMsgText, broadcastName, definition, leftFlux, leftFluxTip,
          msgListSize, visitorMsgText, viewAdminMsg, viewAdministrator, viewBroadcast,
          viewDefinition, viewLeftFlux, viewMsgListSize, viewObsInfo, viewVisitorMsg);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message ends
    // in something like id/switchAdminMsg, which is searchable in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the NonNull contract: bind either returns a complete binding or fails here,
    // never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
