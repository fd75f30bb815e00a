/*
 * Implements ViewBinding with a MotionLayout root type, which getRoot returns as the dialog's
 * top-level view.
 */
package com.rensatro.tklive.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogPublishMaterialMenuBinding implements ViewBinding {
  @NonNull
  private MotionLayout rootView;

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }
}
