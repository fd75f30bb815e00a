/*
 * Exposes a single TextView as the whole binding root, and getRoot returns the rootView field as
 * it is.
 */
package com.rensatro.tklive.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AdapterLiveMoreItemBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
