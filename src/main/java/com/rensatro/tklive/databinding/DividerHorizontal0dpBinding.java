/*
 * Wraps a single view without looking up any children. bind only rejects a null root with a
 * NullPointerException, and getRoot returns that same view.
 */
package com.rensatro.tklive.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

public final class DividerHorizontal0dpBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private DividerHorizontal0dpBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerHorizontal0dpBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    return new DividerHorizontal0dpBinding(rootView);
  }
}
