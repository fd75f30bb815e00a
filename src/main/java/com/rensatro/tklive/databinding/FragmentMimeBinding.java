/*
 * Binds the views of the fragment_mime layout, whose root is a LinearLayout, to typed fields.
 * These are four FrameLayouts, two image views, a LinearLayout, a RecyclerView, seven texts and a
 * second LinearLayout. inflate creates the layout and hands the root to bind, which finds sixteen
 * views by id in a fixed order and builds the binding only if none is missing. Every field is
 * therefore non-null, and a missing view raises a NullPointerException naming the first absent id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentMimeBinding implements ViewBinding {
  /**
   * Unlike the live-view bindings, the root here is a LinearLayout; bind casts to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout spscFrame;

  @NonNull
  public final FrameLayout syFrame;

  @NonNull
  public final FrameLayout szFrame;

  @NonNull
  public final FrameLayout yysFrame;

  @NonNull
  public final ImageView nextImage;

  /**
   * A CircleImageView; bind throws ClassCastException if the view under ivDrawerAvatar is of
   * another class.
   */
  @NonNull
  public final CircleImageView drawerAvatar;

  @NonNull
  public final LinearLayout mrflLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView gettingText;

  @NonNull
  public final TextView goldText;

  @NonNull
  public final TextView gotText;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final TextView vipExpiresText;

  @NonNull
  public final TextView vipNameText;

  /**
   * Typed as LinearLayout, not FrameLayout like the other frame fields, matching the type bind
   * looks it up as.
   */
  @NonNull
  public final LinearLayout vipFrame;

  private FragmentMimeBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout spscFrame,
      @NonNull FrameLayout syFrame, @NonNull FrameLayout szFrame, @NonNull FrameLayout yysFrame,
      @NonNull ImageView nextImage, @NonNull CircleImageView drawerAvatar,
      @NonNull LinearLayout mrflLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView detailText, @NonNull TextView gettingText, @NonNull TextView goldText,
      @NonNull TextView gotText, @NonNull TextView userNameText, @NonNull TextView vipExpiresText,
      @NonNull TextView vipNameText, @NonNull LinearLayout vipFrame) {
    this.rootView = rootView;
    this.spscFrame = spscFrame;
    this.syFrame = syFrame;
    this.szFrame = szFrame;
    this.yysFrame = yysFrame;
    this.nextImage = nextImage;
    this.drawerAvatar = drawerAvatar;
    this.mrflLayout = mrflLayout;
    this.recyclerView = recyclerView;
    this.detailText = detailText;
    this.gettingText = gettingText;
    this.goldText = goldText;
    this.gotText = gotText;
    this.userNameText = userNameText;
    this.vipExpiresText = vipExpiresText;
    this.vipNameText = vipNameText;
    this.vipFrame = vipFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is then called on it.
   */
  @NonNull
  public static FragmentMimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root layout params from parent;
    // attaching follows by hand.
    View root = inflater.inflate(R.layout.fragment_mime, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMimeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The layout uses camelCase ids such as flSpsc alongside underscored ones such as imgv_next
    // and tv_gold. Each must match the layout exactly, or findViewById returns null and bind
    // throws.
    missingId: {
      id = R.id.flSpsc;
      FrameLayout spscFrame = rootView.findViewById(id);
      if (spscFrame == null) {
        break missingId;
      }

      id = R.id.flSy;
      FrameLayout syFrame = rootView.findViewById(id);
      if (syFrame == null) {
        break missingId;
      }

      id = R.id.flSz;
      FrameLayout szFrame = rootView.findViewById(id);
      if (szFrame == null) {
        break missingId;
      }

      id = R.id.flYys;
      FrameLayout yysFrame = rootView.findViewById(id);
      if (yysFrame == null) {
        break missingId;
      }

      id = R.id.imgv_next;
      ImageView nextImage = rootView.findViewById(id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.ivDrawerAvatar;
      CircleImageView drawerAvatar = rootView.findViewById(id);
      if (drawerAvatar == null) {
        break missingId;
      }

      id = R.id.mrfl;
      LinearLayout mrflLayout = rootView.findViewById(id);
      if (mrflLayout == null) {
        break missingId;
      }

      // The search covers only this root and its descendants, so a view with the same id elsewhere
      // on screen does not satisfy it.
      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvDetail;
      TextView detailText = rootView.findViewById(id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.tvGetting;
      TextView gettingText = rootView.findViewById(id);
      if (gettingText == null) {
        break missingId;
      }

      id = R.id.tv_gold;
      TextView goldText = rootView.findViewById(id);
      if (goldText == null) {
        break missingId;
      }

      id = R.id.tvGot;
      TextView gotText = rootView.findViewById(id);
      if (gotText == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView userNameText = rootView.findViewById(id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.tvVipExpires;
      TextView vipExpiresText = rootView.findViewById(id);
      if (vipExpiresText == null) {
        break missingId;
      }

      id = R.id.tvVipName;
      TextView vipNameText = rootView.findViewById(id);
      if (vipNameText == null) {
        break missingId;
      }

      id = R.id.vipFrame;
      LinearLayout vipFrame = rootView.findViewById(id);
      if (vipFrame == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; the cast fails if the root is not a
      // LinearLayout.
      return new FragmentMimeBinding((LinearLayout) rootView, spscFrame, syFrame, szFrame,
          yysFrame, nextImage, drawerAvatar, mrflLayout, recyclerView, detailText, gettingText,
          goldText, gotText, userNameText, vipExpiresText, vipNameText, vipFrame);
    }
    // If only tv_gold is missing, id holds R.id.tv_gold here and the message ends with id/tv_gold.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
