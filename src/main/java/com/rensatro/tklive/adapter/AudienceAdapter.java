/*
 * Fills each audience list row from a user entry: the name, the avatar with a default image as
 * placeholder and fallback, and an add icon shown only for users not yet followed. The VIP frame
 * and badge come from the user's level. A rank and total column is filled in only when rank
 * display is enabled.
 */
package com.rensatro.tklive.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.UserInfo;
import com.rensatro.tklive.model.VipLev;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

public final class AudienceAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> implements LoadMoreModule {
    private final boolean hideRank;

    public AudienceAdapter(boolean hideRank) {
        super(R.layout.adapter_audience, null);
        this.hideRank = hideRank;
        // Makes the avatar a child-click target, so the list's child-click listener fires on
        // avatar taps.
        addChildClickViewIds(R.id.ivAvatar);
    }

    @Override
    protected void convert(BaseViewHolder holder, UserInfo item) {
        Context context = holder.itemView.getContext();
        holder.setText(R.id.tvName, item.getName());
        Glide.with(context)
                .load(item.getThumb_pic())
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .dontAnimate()
                .into((ImageView) holder.getView(R.id.ivAvatar));
        // setGone(true) hides the view, so the add icon disappears once the user is followed.
        holder.setGone(R.id.ivAdd, item.is_focus());

        VipLev vipLev = LiveSession.getVipLev(item.getLevInt());
        if (vipLev != null) {
            Glide.with(context)
                    .load(vipLev.getPicture_widget())
                    .dontAnimate()
                    .into((ImageView) holder.getView(R.id.ivAvatarBorder));

            Glide.with(context)
                    .load(vipLev.getIcon())
                    .dontAnimate()
                    .into((ImageView) holder.getView(R.id.ivLevTag));
            holder.setGone(R.id.ivLevTag, false);
        } else {
            // Rows are recycled, so clearing to resource 0 stops a previous user's frame and badge
            // from staying on this row.
            holder.setImageResource(R.id.ivAvatarBorder, 0);
            holder.setImageResource(R.id.ivLevTag, 0);
        }

        if (!hideRank) {
            holder.setGone(R.id.tvRank, false);
            // A rank of 0 shows a dash instead of a number.
            holder.setText(R.id.tvRank, item.getRank() == 0 ? "－" : String.valueOf(item.getRank()));
            holder.setGone(R.id.tvValue, false);
            holder.setText(R.id.tvValue, item.getTotal());
        }
    }
}
