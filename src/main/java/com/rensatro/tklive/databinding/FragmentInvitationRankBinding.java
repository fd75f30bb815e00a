/*
 * Holds typed references to the views of the invitation-rank layout so callers avoid repeated id
 * lookups. inflate builds the view tree from the layout resource, adds it to the parent when
 * asked, and passes it to bind. bind finds each required child by id and builds the binding only
 * when all ten are present; otherwise it throws, naming the first absent id. The root view must be
 * a LinearLayout, because bind casts it to one.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.flyco.tablayout.SegmentTabLayout;
import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentInvitationRankBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, unlike the child views, which are public
   * final fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnInvite;

  @NonNull
  public final View guideLine;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlMyRank;

  @NonNull
  public final SegmentTabLayout tabLayout;

  @NonNull
  public final TextView tvInvitationInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRank;

  @NonNull
  public final TextView tvRankType;

  private FragmentInvitationRankBinding(@NonNull LinearLayout rootView, @NonNull TextView btnInvite,
      @NonNull View guideLine, @NonNull CircleImageView ivAvatar, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout rlMyRank, @NonNull SegmentTabLayout tabLayout,
      @NonNull TextView tvInvitationInfo, @NonNull TextView tvName, @NonNull TextView tvRank,
      @NonNull TextView tvRankType) {
    this.rootView = rootView;
    this.btnInvite = btnInvite;
    this.guideLine = guideLine;
    this.ivAvatar = ivAvatar;
    this.recyclerView = recyclerView;
    this.rlMyRank = rlMyRank;
    this.tabLayout = tabLayout;
    this.tvInvitationInfo = tvInvitationInfo;
    this.tvName = tvName;
    this.tvRank = tvRank;
    this.tvRankType = tvRankType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInvitationRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand afterwards, so that bind always
    // receives the layout's own root rather than the parent. When attachToParent is true, parent
    // must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_invitation_rank, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInvitationRankBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The checks run in field order, so if both tvName and tvRank are absent, the error names
    // tvName.
    missingId: {
      id = R.id.btnInvite;
      // A view that has this id but a different class fails the cast with a ClassCastException
      // instead of reaching the missing-view error.
      TextView btnInvite = (TextView) rootView.findViewById(id);
      if (btnInvite == null) {
        break missingId;
      }

      id = R.id.guideLine;
      View guideLine = rootView.findViewById(id);
      if (guideLine == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = (CircleImageView) rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rlMyRank;
      RelativeLayout rlMyRank = (RelativeLayout) rootView.findViewById(id);
      if (rlMyRank == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      SegmentTabLayout tabLayout = (SegmentTabLayout) rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvInvitationInfo;
      TextView tvInvitationInfo = (TextView) rootView.findViewById(id);
      if (tvInvitationInfo == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = (TextView) rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvRank;
      TextView tvRank = (TextView) rootView.findViewById(id);
      if (tvRank == null) {
        break missingId;
      }

      id = R.id.tvRankType;
      TextView tvRankType = (TextView) rootView.findViewById(id);
      if (tvRankType == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views.
      return new FragmentInvitationRankBinding((LinearLayout) rootView, btnInvite, guideLine,
          ivAvatar, recyclerView, rlMyRank, tabLayout, tvInvitationInfo, tvName, tvRank, tvRankType
          );
    }
    // Turns the integer id into its full resource name so the message shows a readable identifier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
