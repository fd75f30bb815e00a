/*
 * Holds the views of the dialog_task layout under a LinearLayout root: level labels, a custom
 * TaskValueBar, a RecyclerView and two container sections. inflate creates the layout and
 * delegates to bind. bind checks nine ids in order and throws on the first one missing before
 * building the holder.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rensatro.tklive.view.TaskValueBar;
import com.sdyjjj.yjys.R;

public final class DialogTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivHow;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvCurrLev;

  @NonNull
  public final TextView tvNextLev;

  @NonNull
  public final TextView tvNextVal;

  /**
   * Custom view class; bind assigns the findViewById result to this type, so a view of another
   * class under valueBar's id throws ClassCastException there.
   */
  @NonNull
  public final TaskValueBar valueBar;

  @NonNull
  public final LinearLayout viewBot;

  @NonNull
  public final ConstraintLayout viewTop;

  /**
   * Private; reached only from bind after all nine views were found.
   */
  private DialogTaskBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivHow,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvCurrLev, @NonNull TextView tvNextLev,
      @NonNull TextView tvNextVal, @NonNull TextView tvTitle1, @NonNull TaskValueBar valueBar,
      @NonNull LinearLayout viewBot, @NonNull ConstraintLayout viewTop) {
    this.rootView = rootView;
    this.ivHow = ivHow;
    this.recyclerView = recyclerView;
    this.tvCurrLev = tvCurrLev;
    this.tvNextLev = tvNextLev;
    this.tvNextVal = tvNextVal;
    this.valueBar = valueBar;
    this.viewBot = viewBot;
    this.viewTop = viewTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself, which bind requires;
    // attaching happens below if asked.
    View root = inflater.inflate(R.layout.dialog_task, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaskBinding bind(@NonNull View rootView) {
    // Outlives the labeled block so the failing id is still known after a break.
    int id;
    // A break jumps past the return to the error path; the order of steps fixes which view gets
    // reported when several are absent.
    missingId: {
      id = R.id.ivHow;
      ImageView ivHow = rootView.findViewById(id);
      if (ivHow == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvCurrLev;
      TextView tvCurrLev = rootView.findViewById(id);
      if (tvCurrLev == null) {
        break missingId;
      }

      id = R.id.tvNextLev;
      TextView tvNextLev = rootView.findViewById(id);
      if (tvNextLev == null) {
        break missingId;
      }

      id = R.id.tvNextVal;
      TextView tvNextVal = rootView.findViewById(id);
      if (tvNextVal == null) {
        break missingId;
      }

      // tvTitle1 is required: if it is missing, bind throws just as for the other views.
      id = R.id.tvTitle1;
      TextView tvTitle1 = rootView.findViewById(id);
      if (tvTitle1 == null) {
        break missingId;
      }

      id = R.id.valueBar;
      TaskValueBar valueBar = rootView.findViewById(id);
      if (valueBar == null) {
        break missingId;
      }

      id = R.id.viewBot;
      LinearLayout viewBot = rootView.findViewById(id);
      if (viewBot == null) {
        break missingId;
      }

      id = R.id.viewTop;
      ConstraintLayout viewTop = rootView.findViewById(id);
      if (viewTop == null) {
        break missingId;
      }

      // The cast makes a root of any class other than LinearLayout fail with ClassCastException.
      return new DialogTaskBinding((LinearLayout) rootView, ivHow, recyclerView, tvCurrLev,
          tvNextLev, tvNextVal, tvTitle1, valueBar, viewBot, viewTop);
    }
    // Example: if recyclerView is absent, ivHow passes, id stays R.id.recyclerView, and the
    // message ends with id/recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
