/*
 * Gives typed access to the activity_set_administrator layout. inflate builds the view tree and
 * passes its root to bind, which finds btnSave, recyclerView and viewAddAdmin and wraps them
 * together with the LinearLayout root. If any of the three is absent, bind throws, naming the
 * first missing one in that lookup order.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class ActivitySetAdministratorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Looked up as a LinearLayout, so the layout must declare this view with that class or a
   * subclass; any other class throws ClassCastException in bind.
   */
  @NonNull
  public final LinearLayout viewAddAdmin;

  private ActivitySetAdministratorBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSave,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout viewAddAdmin) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.recyclerView = recyclerView;
    this.viewAddAdmin = viewAddAdmin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetAdministratorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetAdministratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached but with parent, so LayoutParams come from parent, then attaches by hand.
    // If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_set_administrator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetAdministratorBinding bind(@NonNull View rootView) {
    // Every view is required; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnSave;
      TextView btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.viewAddAdmin;
      LinearLayout viewAddAdmin = rootView.findViewById(id);
      if (viewAddAdmin == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast to succeed.
      return new ActivitySetAdministratorBinding((LinearLayout) rootView, btnSave, recyclerView,
          viewAddAdmin);
    }
    // id still holds the lookup that broke out of the block, for example R.id.recyclerView when
    // only the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
