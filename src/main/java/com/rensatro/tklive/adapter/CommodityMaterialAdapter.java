/*
 * Shows material posts in a BaseQuickAdapter list: author avatar, name and time, text content, a
 * nine-image grid and, optionally, the linked product with its price and income. Three flags shape
 * each row: hideUser removes the author views, showCommodity swaps the product block and forward
 * button against the download and copy buttons, and showManager reveals the manager button. Button
 * clicks are registered as child-click ids in the constructor, and the image listener is read back
 * through a static accessor.
 */
package com.rensatro.tklive.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.rensatro.tklive.model.CommodityMaterial;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

public final class CommodityMaterialAdapter extends BaseQuickAdapter<CommodityMaterial, BaseViewHolder> {
    private CommodityMaterialAdapter.OnImageClickListener imageClickListener;
    private final boolean showManager;
    private final boolean hideUser;
    /**
     * Starts as true in the constructor and, unlike the other two flags, can change later.
     */
    private boolean showCommodity;

    public interface OnImageClickListener {
        void onImageClick(Context context, NineGridView nineGridView, int position, List<ImageInfo> list);
    }

    public final void setShowCommodity(boolean showCommodity) {
        this.showCommodity = showCommodity;
    }

    public final void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    /**
     * Visibility is set once per created holder, so a later setShowCommodity call only reaches
     * holders created afterwards, while convert reads the flag on every bind.
     */
    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        if (hideUser) {
            viewHolder.setGone(R.id.ivAvatar, true);
            viewHolder.setGone(R.id.tvName, true);
            viewHolder.setGone(R.id.tvTime, true);
        }
        if (showCommodity) {
            viewHolder.setGone(R.id.groupCommodity, false);
            viewHolder.setGone(R.id.btnForward, false);
            viewHolder.setGone(R.id.btnDownload, true);
            viewHolder.setGone(R.id.btnCopyText, true);
        } else {
            viewHolder.setGone(R.id.groupCommodity, true);
            viewHolder.setGone(R.id.btnForward, true);
            viewHolder.setGone(R.id.btnDownload, false);
            viewHolder.setGone(R.id.btnCopyText, false);
        }
        // When showManager is false the manager button keeps the layout's own visibility.
        if (showManager) {
            viewHolder.setGone(R.id.btnManager, false);
        }
    }

    /**
     * Each picture URL serves as both thumbnail and full image; an item with no pictures gives an
     * empty list.
     */
    private final List<ImageInfo> buildImageInfos(CommodityMaterial item) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        for (String str : item.getPictures()) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.thumbnailUrl = str;
            imageInfo.bigImageUrl = str;
            list.add(imageInfo);
        }
        return list;
    }

    /**
     * Author views are filled only when shown, and the grid gets a new adapter on every bind, with
     * this adapter passed in.
     */
    @Override
    protected void convert(BaseViewHolder holder, CommodityMaterial item) {
        if (!hideUser) {
            Glide.with(holder.itemView)
                    .load(item.getLogo())
                    .placeholder(R.mipmap.default_avatar)
                    .centerCrop()
                    .into((ImageView) holder.getView(R.id.ivAvatar));
            holder.setText(R.id.tvName, item.getName());
            holder.setText(R.id.tvTime, item.getCreated_at());
        }
        holder.setText(R.id.tvContent, item.getContent());
        List<ImageInfo> infos = buildImageInfos(item);
        ((NineGridView) holder.getView(R.id.viewImages)).setAdapter(new NineGridImageAdapter(infos, this, getContext()));
        if (showCommodity) {
            Glide.with(holder.itemView)
                    .load(item.getProduct().pic)
                    .placeholder(R.drawable.default_image)
                    .into((ImageView) holder.getView(R.id.ivCommodityPic));
            holder.setText(R.id.tvCommodityName, item.getProduct().name);
            holder.setText(R.id.tvCommodityPrice, "￥" + item.getProduct().price);
            holder.setText(R.id.tvCommodityIncome, "￥" + item.getProduct().income);
        }
    }

    /**
     * The listed ids are registered so taps on them are delivered through the base adapter's
     * child-click callback.
     */
    public CommodityMaterialAdapter(boolean showManager, boolean hideUser) {
        super(R.layout.adapter_commodity_material);
        this.showManager = showManager;
        this.hideUser = hideUser;
        this.showCommodity = true;
        addChildClickViewIds(R.id.btnForward, R.id.btnDownload, R.id.btnCopyText, R.id.btnManager, R.id.ivAvatar, R.id.tvName);
    }

    public static final OnImageClickListener getImageClickListener(CommodityMaterialAdapter adapter) {
        return adapter.imageClickListener;
    }
}
