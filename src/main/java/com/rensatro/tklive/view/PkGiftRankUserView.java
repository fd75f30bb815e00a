/*
 * Shows a horizontal row of up to three circular avatars for a PK gift ranking, each with a small
 * numbered badge in a lower corner. setUserList compares the incoming users with the held
 * RankItems by count and by id order, and returns early when both match. Otherwise it reuses or
 * creates items, drops surplus ones, and re-adds them all so their order follows alignment.
 * Alignment 0 puts rank 1 first with start margins; other values put rank 1 last with end margins
 * and the badge on the end side. A LayoutTransition animates additions and removals.
 */
package com.rensatro.tklive.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.rensatro.tklive.model.PkValue;
import com.bumptech.glide.Glide;
import com.sdyjjj.yjys.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PkGiftRankUserView extends LinearLayout {

    /**
     * Colour of both the avatar ring and the rank badge background.
     */
    private int borderColor;
    private int alignment;
    /**
     * Slot i holds rank i+1. Slots fill from index 0 without gaps and are null where there is no
     * user.
     */
    private PkGiftRankUserView.RankItem[] rankItems;

    public PkGiftRankUserView(Context context, @ColorInt int borderColor, int alignment) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutTransition(new LayoutTransition());
        this.borderColor = borderColor;
        this.alignment = alignment;
        // 最多展示前3名
        rankItems = new PkGiftRankUserView.RankItem[3];
    }

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Holds one avatar, its badge and the id of the user shown, so setUserList can tell whether a
     * slot still matches.
     */
    static class RankItem {
        private CircleImageView avatarView;
        private TextView rankText;
        private String userId;
        private View rootLayout;

        RankItem(Context context, float size, float borderSize, int borderColor, int alignment) {
            int sizePx = dpToPx(context, size);

            FrameLayout frameLayout = new FrameLayout(context);
            // These are the LinearLayout parameters in scope here, which setUserList later casts
            // to set margins.
            frameLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            avatarView = new CircleImageView(context);
            avatarView.setBorderWidth(dpToPx(context, borderSize));
            avatarView.setBorderColor(borderColor);
            avatarView.setBorderOverlay(true);
            frameLayout.addView(avatarView, new FrameLayout.LayoutParams(sizePx, sizePx));

            // Gap along each axis between a corner of the avatar's square and its circle at 45
            // degrees: half the side minus that half over root two. With 56 px the half is 28;
            // 28*28/2 is 392 in integer math, its root is about 19.8, so r is about 8.2.
            double r = sizePx / 2f - Math.sqrt((sizePx / 2 * (sizePx / 2)) / 2);

            rankText = new TextView(context);
            rankText.setTextColor(Color.WHITE);
            rankText.setGravity(Gravity.CENTER);
            // Text size is 1.2 times r; for r 8.2 that gives 9 px after the int cast.
            rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (r * 1.2f));

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(borderColor);
            // A corner radius of r on a 2r square makes the badge round: r 8.2 gives a 16 px
            // circle.
            shape.setCornerRadius((float) r);

            rankText.setBackground(shape);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) (r * 2), (int) (r * 2));
            // Gravity.BOTTOM alone leaves the badge at the default horizontal start.
            if (alignment == 0) {
                flp.gravity = Gravity.BOTTOM;
            } else {
                flp.gravity = Gravity.END | Gravity.BOTTOM;
            }
            frameLayout.addView(rankText, flp);

            rootLayout = frameLayout;
        }

        View getView() {
            return rootLayout;
        }

        void setUserId(String userId) {
            this.userId = userId;
        }

        void loadAvatar(String avatarUrl) {
            // Shows the default avatar while loading and on failure; dontAnimate skips the
            // crossfade.
            Glide.with(avatarView.getContext())
                    .load(avatarUrl)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into(avatarView);
        }

        void setRank(int rank) {
            rankText.setText(String.valueOf(rank));
        }
    }

    /**
     * 判断数据是否改变
     */
    private boolean isListChanged(List<PkValue.TopUser> newList) {
        // Only non-null slots count, and since slots fill from index 0 this list keeps rank order.
        List<PkGiftRankUserView.RankItem> rankList = new ArrayList<>();
        for (PkGiftRankUserView.RankItem item : rankItems) {
            if (item != null) {
                rankList.add(item);
            }
        }
        if (newList.size() != rankList.size()) {
            return true;
        }

        boolean listUserIdChanged = false;
        for (int i = 0, len = rankList.size(); i < len; i++) {
            // TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(newList.get(i).id, rankList.get(i).userId)) {
                listUserIdChanged = true;
                break;
            }
        }
        return listUserIdChanged;
    }

    /**
     * 清空数据
     */
    public void clearItems() {
        // A fresh array makes the next non-empty setUserList see a change and build new items.
        rankItems = new RankItem[3];
        removeAllViews();
    }

    /**
     * 设置数据
     */
    public void setUserList(List<PkValue.TopUser> newList) {
        // 判断数据是否改变
        if (!isListChanged(newList)) {
            return;
        }

        // Users past the third are ignored.
        int len = Math.min(newList.size(), rankItems.length);

        for (int i = 0; i < len; i++) {
            PkValue.TopUser user = newList.get(i);
            PkGiftRankUserView.RankItem item = rankItems[i];
            // The badge number is set only when an item is created, because a slot's rank never
            // changes.
            if (item == null) {
                rankItems[i] = new RankItem(getContext(), 28, 2, borderColor, alignment);
                rankItems[i].setRank(i + 1);
            }
            rankItems[i].setUserId(user.id);
            // Reloads the avatar even when the user in this slot is unchanged, since any change in
            // the list leads here.
            rankItems[i].loadAvatar(user.thumb_pic);
        }

        // Slots beyond the new count lose their view and become null, which keeps the count in
        // isListChanged correct.
        for (int i = len; i < rankItems.length; i++) {
            if (rankItems[i] != null) {
                removeView(rankItems[i].getView());
                rankItems[i] = null;
            }
        }

        // 先移除之前子View
        for (PkGiftRankUserView.RankItem item : rankItems) {
            if (item != null) {
                // addView requires a view with no parent, so each item is detached before being
                // added again.
                if (item.getView().getParent() != null) {
                    ((ViewGroup) item.getView().getParent()).removeView(item.getView());
                }

                LayoutParams lp = (LayoutParams) item.getView().getLayoutParams();
                // Appending in rank order puts rank 1 first; inserting each item at index 0
                // reverses the order, so rank 1 ends up last. The margin is set before addView so
                // that add uses it.
                if (alignment == 0) {
                    lp.setMarginStart(dpToPx(getContext(), 6));
                    addView(item.getView());
                } else {
                    lp.setMarginEnd(dpToPx(getContext(), 6));
                    addView(item.getView(), 0);
                }
            }
        }
    }
}
