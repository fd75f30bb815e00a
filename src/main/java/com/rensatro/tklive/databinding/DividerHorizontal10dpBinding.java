/*
 * Implements ViewBinding by returning whatever View the rootView field holds from getRoot.
 */
package com.rensatro.tklive.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DividerHorizontal10dpBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
