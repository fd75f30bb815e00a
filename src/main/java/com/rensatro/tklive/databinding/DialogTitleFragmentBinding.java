/*
 * Wraps the dialog_title_fragment layout under a LinearLayout root: back and right-side buttons, a
 * title label, a split line and a FrameLayout container. inflate builds the layout and hands its
 * root to bind. bind checks six ids in order and throws for the first missing one.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class DialogTitleFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnRightImg;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewSplitLine;

  /**
   * Private; bind passes it views it has already checked for null.
   */
  private DialogTitleFragmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnRightImg, @NonNull TextView btnRightText,
      @NonNull FrameLayout fragmentContainer, @NonNull TextView tvTitle, @NonNull View viewSplitLine) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRightImg = btnRightImg;
    this.fragmentContainer = fragmentContainer;
    this.tvTitle = tvTitle;
    this.viewSplitLine = viewSplitLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTitleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout root, not parent, is returned and can be bound.
    View root = inflater.inflate(R.layout.dialog_title_fragment, parent, false);
    // parent must be non-null here, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTitleFragmentBinding bind(@NonNull View rootView) {
    // Declared before the block so the failing id remains available once a break leaves it.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRightImg;
      ImageView btnRightImg = rootView.findViewById(id);
      if (btnRightImg == null) {
        break missingId;
      }

      // btnRightText must exist in the layout for bind to succeed, like every other id checked
      // here.
      id = R.id.btnRightText;
      TextView btnRightText = rootView.findViewById(id);
      if (btnRightText == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Plain View type: any view class with this id passes the check.
      id = R.id.viewSplitLine;
      View viewSplitLine = rootView.findViewById(id);
      if (viewSplitLine == null) {
        break missingId;
      }

      return new DialogTitleFragmentBinding((LinearLayout) rootView, btnBack, btnRightImg,
          btnRightText, fragmentContainer, tvTitle, viewSplitLine);
    }
    // Example: if fragmentContainer is absent, id holds R.id.fragmentContainer and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
