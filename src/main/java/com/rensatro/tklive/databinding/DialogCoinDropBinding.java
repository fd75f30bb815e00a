/*
 * Binds the dialog_coin_drop layout: a LinearLayout root holding one BarrageView under the id
 * fall_view. inflate creates the tree and passes it to bind, which builds the holder only when
 * that view is found and throws otherwise.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.liuzhuang.library.ui.BarrageView;
import com.sdyjjj.yjys.R;

public final class DialogCoinDropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by R.id.fall_view, so renaming that id in the layout requires changing the lookup in
   * bind.
   */
  @NonNull
  public final BarrageView fallView;

  private DialogCoinDropBinding(@NonNull LinearLayout rootView, @NonNull BarrageView fallView) {
    this.rootView = rootView;
    this.fallView = fallView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so parent only supplies layout parameters, then attaches by hand
   * when asked; parent must be non-null in that case.
   */
  @NonNull
  public static DialogCoinDropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_coin_drop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCoinDropBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    missingId: {
      id = R.id.fall_view;
      BarrageView fallView = rootView.findViewById(id);
      if (fallView == null) {
        break missingId;
      }

      // Reached only if fall_view was found; the cast requires the layout root to be a
      // LinearLayout.
      return new DialogCoinDropBinding((LinearLayout) rootView, fallView);
    }
    // With a single lookup, the message can only name fall_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
