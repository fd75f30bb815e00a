/*
 * Lists picked image URIs for a post, with a sentinel ADD entry at index 0 that is drawn as an add
 * tile instead of an image. Adding and removing keep that tile present while the list holds fewer
 * than nine entries, and drop it when an addition would push the count past nine. Image counts and
 * URI lists skip the tile.
 */
package com.rensatro.tklive.adapter;

import android.view.View;
import android.widget.ImageView;

import com.rensatro.tklive.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

import java.util.Collection;
import java.util.List;

public final class MaterialPublishImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Sentinel value for the add tile; a real URI equal to it would be treated as the tile.
     */
    private final String addTag = "ADD";

    public MaterialPublishImageAdapter() {
        super(R.layout.adapter_material_image);
        // Delete button taps reach the host through the library's child click listener.
        addChildClickViewIds(R.id.ivDel);

        ensureAddItem();
    }

    private void ensureAddItem() {
        if (!getData().contains(addTag)) {
            super.addData(0, addTag);
        }
    }

    private void removeAddItem() {
        if (getData().contains(addTag)) {
            // Assumes the tile sits at index 0, where ensureAddItem puts it.
            super.removeAt(0);
        }
    }

    @Override
    public void removeAt(int position) {
        super.removeAt(position);
        if (getDefItemCount() < 9 && !getData().contains(addTag)) {
            ensureAddItem();
        }
    }

    @Override
    public void addData(Collection newData) {
        // Counts include the tile: the tile plus 5 images makes 6, and adding 4 more gives 10,
        // which exceeds 9, so the tile is dropped and 9 images remain.
        if (getDefItemCount() + newData.size() > 9) {
            removeAddItem();
        }
        super.addData(newData);
    }

    @Override
    protected void convert(BaseViewHolder holder, String data) {
        if(data.equals(addTag)){
            holder.getView(R.id.ivDel).setVisibility(View.GONE);
            holder.setImageResource(R.id.ivPic, R.mipmap.img_add);
        }else {
            holder.getView(R.id.ivDel).setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext())
                    .load(data)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(8)))
                    .into((ImageView) holder.getView(R.id.ivPic));
        }
    }

    public List<String> getImageUris() {
        if (getData().contains(addTag)) {
            // subList returns a view backed by the adapter data, not a copy, so later edits change
            // what the caller sees.
            return getData().subList(1, getData().size());
        } else {
            return getData();
        }
    }

    public int getImageCount() {
        int size = getDefItemCount();
        if (getData().contains(addTag)) {
            size--;
        }
        return size;
    }

    public boolean isAddItem(String item) {
        return item.equals(addTag);
    }
}
