/*
 * Shows a pageable music list with cover, title, author, a favorite toggle and a play marker. The
 * marker is animated for an item flagged as playing or whose URL matches MusicManager's current
 * play tag, and convert records that row in playingPosition. updatePlaying flips the flags on the
 * old and new rows and relies on their rebinding to update playingPosition.
 */
package com.rensatro.tklive.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.activity.pusher.MusicManager;
import com.rensatro.tklive.model.Music;
import com.rensatro.tklive.util.CommonUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

public final class MusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> implements LoadMoreModule {

    /**
     * Adapter position of the row last bound as playing; -1 means none has been seen yet.
     */
    private int playingPosition = -1;

    public MusicAdapter() {
        super(R.layout.adapter_music);
        // Favorite icon taps are delivered through the library's child click listener.
        addChildClickViewIds(R.id.ivFavoriteTag);
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int i) {
        super.onItemViewHolderCreated(viewHolder, i);
        // Set once per holder creation rather than on every bind, since the rounded background
        // does not depend on the item.
        viewHolder.getView(R.id.viewPlayTagBg).setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#50FFFFFF"), DensityUtils.dp2px(30)));
    }

    @Override
    protected void convert(BaseViewHolder holder, Music item) {
        holder.setText(R.id.tvName, item.getTitle());
        holder.setText(R.id.tvSinger, item.getAuthor());
        Glide.with(holder.itemView)
                .load(item.getThumbnail())
                .placeholder(R.drawable.default_image)
                .centerCrop()
                .into((ImageView) holder.getView(R.id.ivCover));
        holder.setImageResource(R.id.ivFavoriteTag, item.getCollected()?R.mipmap.icon_like:R.mipmap.icon_unlike);
        // A row counts as playing if its flag is set or if its URL matches the manager's current
        // tag.
        if(item.isPlaying() || TextUtils.equals(MusicManager.companion.getCurrentPlayTag(), item.getUrl())){
            playingPosition = holder.getAdapterPosition();
            Glide.with(holder.itemView)
                    .asGif()
                    .load(R.mipmap.icon_playing)
                    .into((ImageView) holder.getView(R.id.ivPlayTag));
        }else {
            holder.setImageResource(R.id.ivPlayTag, R.mipmap.icon_play_arc);
        }
    }

    public void updatePlaying(int position) {
        // Positions at or beyond the item count are ignored, and a position equal to
        // playingPosition changes nothing.
        if (position >= getDefItemCount()) {
            return;
        }
        if (position != playingPosition) {
            // The previous row is cleared before the new one is set; setData rebinds both rows,
            // and the rebind of the new row updates playingPosition through convert.
            if (playingPosition != -1) {
                Music cacheItem = getItem(playingPosition);
                cacheItem.setPlaying(false);
                setData(playingPosition, cacheItem);
            }
            Music item = getItem(position);
            item.setPlaying(true);
            setData(position, item);
        }
    }
}
