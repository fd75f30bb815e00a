/*
 * Binds the layout with the server and key fields to typed fields, with a FrameLayout as the root.
 * inflate builds the tree and passes its root to bind, which looks up each required view by id and
 * then calls the private constructor. contentFrame is not looked up by id: it is the root itself,
 * so it and getRoot refer to the same object. Any absent view makes bind throw, naming the first
 * such id.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lihang.ShadowLayout;
import com.sdyjjj.yjys.R;

public final class ActivityObsInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A ShadowLayout container; the btnCheckCourse element must be that type or a subclass, or the
   * assignment in bind throws.
   */
  @NonNull
  public final ShadowLayout checkCourseButton;

  /**
   * Typed as EditText, so the tvKey element, and likewise tvServer for serverInput, must be an
   * EditText despite the tv prefix.
   */
  @NonNull
  public final EditText keyInput;

  @NonNull
  public final TextView keyCopyText;

  @NonNull
  public final EditText serverInput;

  @NonNull
  public final TextView serverCopyText;

  /**
   * keyView and serverView are plain View fields, so any view class with these ids passes without
   * a cast error.
   */
  @NonNull
  public final View keyView;

  /**
   * The same object as rootView, exposed under a public name since rootView is private.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final View serverView;

  private ActivityObsInfoBinding(@NonNull FrameLayout rootView,
      @NonNull ShadowLayout checkCourseButton, @NonNull EditText keyInput,
      @NonNull TextView keyCopyText, @NonNull EditText serverInput,
      @NonNull TextView serverCopyText, @NonNull TextView titleKey, @NonNull TextView titleServer,
      @NonNull View keyView, @NonNull FrameLayout contentFrame, @NonNull View serverView) {
    this.rootView = rootView;
    this.checkCourseButton = checkCourseButton;
    this.keyInput = keyInput;
    this.keyCopyText = keyCopyText;
    this.serverInput = serverInput;
    this.serverCopyText = serverCopyText;
    this.keyView = keyView;
    this.contentFrame = contentFrame;
    this.serverView = serverView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, since attachToRoot is false; attaching is a separate
    // step.
    View root = inflater.inflate(R.layout.activity_obs_info, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObsInfoBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks here with id still set to it, so only the first absent view, in this
    // order, is reported.
    missingId: {
      id = R.id.btnCheckCourse;
      ShadowLayout checkCourseButton = rootView.findViewById(id);
      if (checkCourseButton == null) {
        break missingId;
      }

      id = R.id.tvKey;
      EditText keyInput = rootView.findViewById(id);
      if (keyInput == null) {
        break missingId;
      }

      id = R.id.tvKeyCopy;
      TextView keyCopyText = rootView.findViewById(id);
      if (keyCopyText == null) {
        break missingId;
      }

      id = R.id.tvServer;
      EditText serverInput = rootView.findViewById(id);
      if (serverInput == null) {
        break missingId;
      }

      id = R.id.tvServerCopy;
      TextView serverCopyText = rootView.findViewById(id);
      if (serverCopyText == null) {
        break missingId;
      }

      id = R.id.tvTitleKey;
      TextView titleKey = rootView.findViewById(id);
      if (titleKey == null) {
        break missingId;
      }

      id = R.id.tvTitleServer;
      TextView titleServer = rootView.findViewById(id);
      if (titleServer == null) {
        break missingId;
      }

      id = R.id.viewKey;
      View keyView = rootView.findViewById(id);
      if (keyView == null) {
        break missingId;
      }

      // This cast runs between lookups, so a root that is not a FrameLayout throws
      // ClassCastException here, before viewServer is checked.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.viewServer;
      View serverView = rootView.findViewById(id);
      if (serverView == null) {
        break missingId;
      }

      // The root is cast again here; the cast above has already ensured it succeeds.
      return new ActivityObsInfoBinding((FrameLayout) rootView, checkCourseButton, keyInput,
          keyCopyText, serverInput, serverCopyText, titleKey, titleServer, keyView, contentFrame,
          serverView);
    }
    // The message gives the id's resource name, so the failing layout element can be found by
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
