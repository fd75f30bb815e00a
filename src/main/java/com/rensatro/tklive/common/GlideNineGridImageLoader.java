package com.rensatro.tklive.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.ninegrid.NineGridView;
import com.sdyjjj.yjys.R;

public final class GlideNineGridImageLoader implements NineGridView.b {
    @Override
    public void a(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .W(R.drawable.default_image)
                .d()
                .override(200, 200)
                .i()
                .into(imageView);
    }

    @Override
    public Bitmap b(String url) {
        return null;
    }
}
