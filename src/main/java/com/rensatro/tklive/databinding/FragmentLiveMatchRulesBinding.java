/*
 * Binds the fragment_live_match_rules layout, whose root is a FrameLayout, to typed text fields.
 * inflate builds the tree and passes it to bind, which finds each required view by id in a fixed
 * order and passes them to the private constructor. A missing view stops bind with an exception
 * naming that view.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

/**
 * The fields are final and set once in the constructor, so a binding always refers to the views of
 * the single tree it was made from.
 */
public final class FragmentLiveMatchRulesBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind gets it by casting its argument to FrameLayout, so a layout with
   * another root type fails there.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as TextView, so click listeners are set on it like on any view; nothing in this class
   * attaches behaviour.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView tvRankRule;

  @NonNull
  public final TextView tvReward;

  @NonNull
  public final TextView tvStatement;

  @NonNull
  public final TextView tvStatementTitle;

  @NonNull
  public final TextView tvTime;

  /**
   * Reached only from bind after every lookup has succeeded, so each argument is non-null.
   */
  private FragmentLiveMatchRulesBinding(@NonNull FrameLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView tvRankRule, @NonNull TextView tvReward, @NonNull TextView tvStatement,
      @NonNull TextView tvStatementTitle, @NonNull TextView tvTime, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.tvRankRule = tvRankRule;
    this.tvReward = tvReward;
    this.tvStatement = tvStatement;
    this.tvStatementTitle = tvStatementTitle;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passing attachToParent true with a null parent throws at parent.addView, so callers that want
   * attachment must supply a container.
   */
  @NonNull
  public static FragmentLiveMatchRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params even though attachToRoot is false, and attachment happens
    // separately just below.
    View root = inflater.inflate(R.layout.fragment_live_match_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveMatchRulesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The break carries the current value of id out of the block, and that value names the view
    // that was not found.
    missingId: {
      id = R.id.btnBack;
      TextView btnBack = (TextView) rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.tvRankRule;
      TextView tvRankRule = (TextView) rootView.findViewById(id);
      if (tvRankRule == null) {
        break missingId;
      }

      id = R.id.tvReward;
      TextView tvReward = (TextView) rootView.findViewById(id);
      if (tvReward == null) {
        break missingId;
      }

      id = R.id.tvStatement;
      TextView tvStatement = (TextView) rootView.findViewById(id);
      if (tvStatement == null) {
        break missingId;
      }

      id = R.id.tvStatementTitle;
      TextView tvStatementTitle = (TextView) rootView.findViewById(id);
      if (tvStatementTitle == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = (TextView) rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      // tvTitle is still a required lookup, so a layout without that id fails at this point even
      // though all earlier views were found.
      id = R.id.tvTitle;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentLiveMatchRulesBinding((FrameLayout) rootView, btnBack, tvRankRule,
          tvReward, tvStatement, tvStatementTitle, tvTime, tvTitle);
    }
    // The id is turned back into a resource name so the message points to the missing view; an id
    // that does not exist in these resources throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
