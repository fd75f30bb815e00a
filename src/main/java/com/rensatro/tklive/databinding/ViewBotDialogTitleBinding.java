/*
 * Wraps a dialog title bar view that is already inflated. bind finds a back image, a title text, a
 * right-side text and a divider view by id and hands them to the private constructor. All four
 * must exist, and the first missing one is named in the exception. Only the two texts and the
 * divider are kept as fields, and getRoot returns the FrameLayout root.
 */
package com.rensatro.tklive.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class ViewBotDialogTitleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvTitleRight;

  @NonNull
  public final View viewLine;

  private ViewBotDialogTitleBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView tvDialogTitle, @NonNull TextView tvTitleRight, @NonNull View viewLine) {
    this.rootView = rootView;
    this.tvDialogTitle = tvDialogTitle;
    this.tvTitleRight = tvTitleRight;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBotDialogTitleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The first null lookup breaks out with id naming that view, so btnBack is reported before any
    // later missing id.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleRight;
      TextView tvTitleRight = rootView.findViewById(id);
      if (tvTitleRight == null) {
        break missingId;
      }

      id = R.id.viewLine;
      // viewLine is typed as plain View, so any widget under this id satisfies the lookup.
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast requires the given view to be the FrameLayout root, not a child of it.
      return new ViewBotDialogTitleBinding((FrameLayout) rootView, btnBack, tvDialogTitle,
          tvTitleRight, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
