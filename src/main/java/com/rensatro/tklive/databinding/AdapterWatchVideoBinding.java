/*
 * Implements ViewBinding by holding a CardView root and handing that instance back unchanged from
 * the getRoot override.
 */
package com.rensatro.tklive.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class AdapterWatchVideoBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
