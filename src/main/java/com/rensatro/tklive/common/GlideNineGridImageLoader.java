/*
 * Image loader for NineGridView that has Glide show each url as a 200 by 200 cropped image, with
 * the default placeholder and no fade animation.
 */
package com.rensatro.tklive.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.ninegrid.NineGridView;
import com.sdyjjj.yjys.R;

public final class GlideNineGridImageLoader implements NineGridView.ImageLoader {
    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_image)
                .centerCrop()
                .override(200, 200)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public Bitmap getCacheImage(String url) {
        return null;
    }
}
