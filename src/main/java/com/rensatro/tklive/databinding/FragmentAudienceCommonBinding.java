/*
 * Wraps an inflated audience layout whose root is a LinearLayout and holds an avatar, a list, four
 * text views and an info frame in typed fields. inflate builds the view tree and passes it to
 * bind. bind looks up each required child by ID, in field order. If every lookup succeeds, it
 * builds the binding. The first child that is missing stops the lookups and makes bind throw an
 * error that names that ID.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentAudienceCommonBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; bind casts the given view to LinearLayout before storing it
   * here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView rankText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final FrameLayout infoView;

  private FragmentAudienceCommonBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView avatarImage, @NonNull RecyclerView recyclerView,
      @NonNull TextView countText, @NonNull TextView nameText, @NonNull TextView rankText,
      @NonNull TextView valueText, @NonNull FrameLayout infoView) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.recyclerView = recyclerView;
    this.countText = countText;
    this.nameText = nameText;
    this.rankText = rankText;
    this.valueText = valueText;
    this.infoView = infoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudienceCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attaching can be done separately below; when
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_audience_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudienceCommonBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that after a break it still names the child that was not
    // found.
    int id;
    // Any null lookup breaks out of this labeled block to the throw below; only a view where all
    // seven children are found reaches the return.
    missingId: {
      id = R.id.ivAvatar;
      CircleImageView avatarImage = (CircleImageView) rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView countText = (TextView) rootView.findViewById(id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView nameText = (TextView) rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tvRank;
      TextView rankText = (TextView) rootView.findViewById(id);
      if (rankText == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView valueText = (TextView) rootView.findViewById(id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.viewInfo;
      FrameLayout infoView = (FrameLayout) rootView.findViewById(id);
      if (infoView == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentAudienceCommonBinding((LinearLayout) rootView, avatarImage, recyclerView,
          countText, nameText, rankText, valueText, infoView);
    }
    // Turns the numeric ID into its resource name so the error message says which child is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
