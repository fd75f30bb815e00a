/*
 * Binds each WatchVideo row to a watched or unwatched cover and a title. The title depends on
 * whether AdManager reports a positive gold amount for the reward ad slot.
 */
package com.rensatro.tklive.adapter;

import com.rensatro.tklive.ad.AdManager;
import com.rensatro.tklive.model.WatchVideo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

public final class GoldRewardAdapter extends BaseQuickAdapter<WatchVideo, BaseViewHolder> {
    public GoldRewardAdapter() {
        super(R.layout.adapter_watch_video);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, WatchVideo watchVideo) {
        // Watched rows never show the amount: a gold value of zero or less gives "已看", and a
        // positive one gives "已领".
        if (watchVideo.getWatched()) {
            baseViewHolder.setImageResource(R.id.iv_cover, R.mipmap.icon_video_readed);
            if (AdManager.instance.getGold("YOUR_REWARD_AD_SLOT_ID") <= 0) {
                baseViewHolder.setText(R.id.tv_title, "已看");
            } else {
                baseViewHolder.setText(R.id.tv_title, "已领");
            }
        } else {
            baseViewHolder.setImageResource(R.id.iv_cover, R.mipmap.icon_video_unread);
            if (AdManager.instance.getGold("YOUR_REWARD_AD_SLOT_ID") <= 0) {
                baseViewHolder.setText(R.id.tv_title, "看视频");
            } else {
                // The gold is read again here rather than reused from the check above, so with
                // gold 50 and coin name X the title becomes "领50X".
                baseViewHolder.setText(R.id.tv_title, "领" + AdManager.instance.getGold("YOUR_REWARD_AD_SLOT_ID") + AdManager.instance.getCoinName());
            }
        }
    }
}
