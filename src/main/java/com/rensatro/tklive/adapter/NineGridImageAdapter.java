/*
 * Routes taps on nine-grid images to the click listener held by the owning
 * CommodityMaterialAdapter, and does nothing if none is set.
 */
package com.rensatro.tklive.adapter;

import android.content.Context;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

public final class NineGridImageAdapter extends NineGridViewAdapter {
    final CommodityMaterialAdapter adapter;

    NineGridImageAdapter(List<? extends ImageInfo> list, CommodityMaterialAdapter adapter, Context context) {
        // The raw List cast lets a wildcard-typed list pass to the superclass constructor.
        super(context, (List) list);
        this.adapter = adapter;
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int position, List<ImageInfo> imageInfo) {
        // The listener is looked up on each click, so one set after construction still receives
        // taps.
        CommodityMaterialAdapter.OnImageClickListener listener = CommodityMaterialAdapter.getImageClickListener(adapter);
        if (listener != null) {
            listener.onImageClick(context, nineGridView, position, imageInfo);
        }
    }
}
