/*
 * Holds the views of the dialog_user_list layout, plus a nested LayoutSearchBinding for the search
 * section. The views are cancel and confirm buttons, a RecyclerView, a selection-count label and a
 * bottom bar. inflate creates the layout and passes its root to bind. bind checks six ids in
 * order, binds the search view last and throws on the first id that is missing.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class DialogUserListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvSelectCount;

  @NonNull
  public final FrameLayout viewBotBar;

  /**
   * Nested binding rooted at the child with id viewSearch; the search section's own views are
   * reached through it.
   */
  @NonNull
  public final LayoutSearchBinding searchBinding;

  /**
   * Private; bind calls it only after every lookup, viewSearch included, has returned a view.
   */
  private DialogUserListBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvSelectCount, @NonNull FrameLayout viewBotBar,
      @NonNull LayoutSearchBinding searchBinding) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.recyclerView = recyclerView;
    this.tvSelectCount = tvSelectCount;
    this.viewBotBar = viewBotBar;
    this.searchBinding = searchBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root itself for bind; attaching is done below on
    // request.
    View root = inflater.inflate(R.layout.dialog_user_list, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserListBinding bind(@NonNull View rootView) {
    // Kept outside the block so the failing id is still known after a break.
    int id;
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvSelectCount;
      TextView tvSelectCount = rootView.findViewById(id);
      if (tvSelectCount == null) {
        break missingId;
      }

      id = R.id.viewBotBar;
      FrameLayout viewBotBar = rootView.findViewById(id);
      if (viewBotBar == null) {
        break missingId;
      }

      // Looked up as plain View because it is only handed to the nested bind.
      id = R.id.viewSearch;
      View viewSearch = rootView.findViewById(id);
      if (viewSearch == null) {
        break missingId;
      }
      // Runs only once viewSearch was found, so LayoutSearchBinding.bind never receives null from
      // here.
      LayoutSearchBinding searchBinding = LayoutSearchBinding.bind(viewSearch);

      return new DialogUserListBinding((LinearLayout) rootView, btnCancel, btnConfirm, recyclerView,
          tvSelectCount, viewBotBar, searchBinding);
    }
    // Example: if tvSelectCount is absent, the first three views pass, id stays
    // R.id.tvSelectCount, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
