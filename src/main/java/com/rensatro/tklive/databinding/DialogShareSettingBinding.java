/*
 * Keeps references to the inputs, images, labels and containers of the dialog_share_setting
 * layout, plus a nested binding for its title section. inflate builds the layout and passes its
 * root to bind, and bind may also be called on an existing root. bind checks thirteen ids in a
 * fixed order and throws on the first missing one. It binds the title view last through
 * ViewBotDialogTitleBinding before creating the holder.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

public final class DialogShareSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivPic;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvContentCount;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout viewContent;

  @NonNull
  public final View viewLine;

  /**
   * Holds the nested binding rooted at the child with id viewTitle, so the title's own children
   * are reached through it rather than through this class.
   */
  @NonNull
  public final ViewBotDialogTitleBinding viewTitleBinding;

  /**
   * Private; bind calls it only once every lookup, viewTitle included, has returned a view.
   */
  private DialogShareSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSave,
      @NonNull EditText etContent, @NonNull EditText etTitle, @NonNull ImageView ivAvatar,
      @NonNull ImageView ivLogo, @NonNull ImageView ivPic, @NonNull TextView tvAppName,
      @NonNull TextView tvContent, @NonNull TextView tvContentCount, @NonNull TextView tvTitle,
      @NonNull LinearLayout viewContent, @NonNull View viewLine,
      @NonNull ViewBotDialogTitleBinding viewTitleBinding) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etContent = etContent;
    this.etTitle = etTitle;
    this.ivAvatar = ivAvatar;
    this.ivPic = ivPic;
    this.tvContent = tvContent;
    this.tvContentCount = tvContentCount;
    this.tvTitle = tvTitle;
    this.viewContent = viewContent;
    this.viewLine = viewLine;
    this.viewTitleBinding = viewTitleBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout root that bind expects;
    // parent, when given, only supplies layout params here.
    View root = inflater.inflate(R.layout.dialog_share_setting, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareSettingBinding bind(@NonNull View rootView) {
    // Kept outside the block so the id of the failed lookup survives the break for the error
    // message.
    int id;
    // Each step stores the id before searching, so whichever lookup returns null first decides the
    // reported name.
    missingId: {
      id = R.id.btnSave;
      TextView btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etContent;
      EditText etContent = rootView.findViewById(id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText etTitle = rootView.findViewById(id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      // ivLogo must be present too; its absence makes bind throw like any other required view.
      id = R.id.ivLogo;
      ImageView ivLogo = rootView.findViewById(id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ivPic;
      ImageView ivPic = rootView.findViewById(id);
      if (ivPic == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = rootView.findViewById(id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvContentCount;
      TextView tvContentCount = rootView.findViewById(id);
      if (tvContentCount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewContent;
      LinearLayout viewContent = rootView.findViewById(id);
      if (viewContent == null) {
        break missingId;
      }

      // Typed as plain View, so any view class with this id passes; only a null result fails.
      id = R.id.viewLine;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View viewTitle = rootView.findViewById(id);
      if (viewTitle == null) {
        break missingId;
      }
      // Runs only after viewTitle was found, so the nested bind always receives a non-null root.
      ViewBotDialogTitleBinding viewTitleBinding = ViewBotDialogTitleBinding.bind(viewTitle);

      // The cast requires the layout root to be a LinearLayout, matching the return type of
      // getRoot.
      return new DialogShareSettingBinding((LinearLayout) rootView, btnSave, etContent, etTitle,
          ivAvatar, ivLogo, ivPic, tvAppName, tvContent, tvContentCount, tvTitle, viewContent,
          viewLine, viewTitleBinding);
    }
    // Example: if ivPic is absent after ivAvatar and ivLogo were found, id still equals R.id.ivPic
    // and the thrown message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
