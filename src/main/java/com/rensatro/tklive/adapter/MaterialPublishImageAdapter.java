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
    private final String addTag = "ADD";

    public MaterialPublishImageAdapter() {
        super(R.layout.adapter_material_image);
        e(R.id.ivDel);

        ensureAddItem();
    }

    private void ensureAddItem() {
        if (!v().contains(addTag)) {
            super.f(0, addTag);
        }
    }

    private void removeAddItem() {
        if (v().contains(addTag)) {
            super.a0(0);
        }
    }

    @Override
    public void a0(int position) {
        super.a0(position);
        if (w() < 9 && !v().contains(addTag)) {
            ensureAddItem();
        }
    }

    @Override
    public void h(Collection newData) {
        if (w() + newData.size() > 9) {
            removeAddItem();
        }
        super.h(newData);
    }

    @Override
    protected void o(BaseViewHolder holder, String data) {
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
        if (v().contains(addTag)) {
            return v().subList(1, v().size());
        } else {
            return v();
        }
    }

    public int getImageCount() {
        int size = w();
        if (v().contains(addTag)) {
            size--;
        }
        return size;
    }

    public boolean isAddItem(String item) {
        return item.equals(addTag);
    }
}
