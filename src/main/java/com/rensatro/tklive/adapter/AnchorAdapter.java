/*
 * Fills each list row with an anchor's avatar, name and room title, then sets the invite button's
 * label, colour, background and enabled state from the adapter's mode and the anchor's
 * live_status. A percentage profit tag is shown only when profit is non-empty and non-zero. Taps
 * on the invite button reach the adapter's child-click listener. Paging comes from the library's
 * load-more module.
 */
package com.rensatro.tklive.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.Anchor;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.AppContext;

import java.util.Locale;

public class AnchorAdapter extends BaseQuickAdapter<Anchor, BaseViewHolder> implements LoadMoreModule {
    /**
     * Chooses the button layout in convert: 1 shows a PK invite, 2 shows a connection request, 0
     * shows a disabled "live" label.
     */
    private int mode;

    public AnchorAdapter(int mode) {
        super(R.layout.adapter_live_anchor, null);
        this.mode = mode;
        // Registers the invite button for child clicks. The disabled states set in convert keep it
        // from responding.
        addChildClickViewIds(R.id.btnInvite);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Anchor item) {
        Glide.with(holder.itemView.getContext()).load(item.thumb_pic).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).dontAnimate().into((ImageView) holder.getView(R.id.ivAvatar));
        holder.setText(R.id.tvUserName, item.name);
        holder.setText(R.id.tvRoomName, item.title);
        // Only live_status 1 can leave the button enabled; mode 2 may still disable it when the
        // connection count is full.
        if (item.live_status == 1) {
            holder.setEnabled(R.id.btnInvite, true);
            if (mode == 1) {
                holder.setText(R.id.btnInvite, "邀请PK");
                holder.setTextColor(R.id.btnInvite, ContextCompat.getColor(holder.itemView.getContext(), R.color.text_black));
                holder.setBackgroundResource(R.id.btnInvite, R.drawable.selector_rect_border_btn_gray);
            } else if (mode == 2) {//请求主播连线
                // A count of exactly 4 marks connections as full and disables the button. Other
                // counts keep the request action.
                if (item.acc_people_num == 4) {
                    holder.setTextColor(R.id.btnInvite, ContextCompat.getColor(holder.itemView.getContext(), R.color.text_gray));
                    holder.setText(R.id.btnInvite, "连线已满");
                    holder.setBackgroundResource(R.id.btnInvite, 0);
                    holder.setEnabled(R.id.btnInvite, false);
                } else {
                    holder.setText(R.id.btnInvite, "申请连线");
                    holder.setTextColor(R.id.btnInvite, ContextCompat.getColor(holder.itemView.getContext(), R.color.text_black));
                    holder.setBackgroundResource(R.id.btnInvite, R.drawable.selector_rect_border_btn_gray);
                }
                // A non-zero count replaces the room title, e.g. 3 shows "3人连线中".
                if (item.acc_people_num == 0) {
                    holder.setText(R.id.tvRoomName, item.title);
                } else {
                    holder.setText(R.id.tvRoomName, item.acc_people_num + "人连线中");
                }
            } else if (mode == 0) {
                holder.setTextColor(R.id.btnInvite, ContextCompat.getColor(holder.itemView.getContext(), R.color.primary));
                holder.setText(R.id.btnInvite, "直播中");
                holder.setBackgroundResource(R.id.btnInvite, 0);
                holder.setEnabled(R.id.btnInvite, false);
            }
        } else if (mode == 1 || mode == 2 || item.live_status == 2) {
            holder.setText(R.id.btnInvite, "未直播");
            holder.setTextColor(R.id.btnInvite, ContextCompat.getColor(holder.itemView.getContext(), R.color.text_gray));
            holder.setBackgroundResource(R.id.btnInvite, 0);
            holder.setEnabled(R.id.btnInvite, false);
        } else if (item.live_status == 3) {
            holder.setText(R.id.btnInvite, "预告");
            holder.setTextColor(R.id.btnInvite, ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            holder.setBackgroundResource(R.id.btnInvite, 0);
            holder.setEnabled(R.id.btnInvite, false);
        }

        //显示赚利
        if (TextUtils.isEmpty(item.profit) || Float.parseFloat(item.profit) == 0) { // 赚利为空/0
            // A non-numeric profit string makes Float.parseFloat in the condition above throw
            // NumberFormatException. "0" or "0.0" hides the tag.
            holder.setGone(R.id.tvProfit, true);
        } else {
            holder.setGone(R.id.tvProfit, false);
            // The doubled percent sign prints a literal percent, so a profit of "12.5" displays as
            // "赚12.5%".
            holder.setText(R.id.tvProfit, String.format(Locale.getDefault(), "赚%s%%", item.profit));
            // The rounded background is built only while the view has none, so a recycled row
            // keeps the drawable made the first time.
            if (holder.getView(R.id.tvProfit).getBackground() == null) {
                int color = ContextCompat.getColor(AppContext.getContext(), R.color.primary);
                int roundingRadius = SizeUtils.dp2px(2);
                holder.getView(R.id.tvProfit).setBackground(CommonUtils.createRoundedDrawable(color, roundingRadius));
            }
        }

    }
}
