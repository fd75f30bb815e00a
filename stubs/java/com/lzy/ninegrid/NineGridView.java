/*
 * Stand-in for NineGridView (com.lzy.widget:ninegridview:0.2.1, jcenter only and built on the support
 * library, not served here): a grid of up to 9 square thumbnails loaded through the global ImageLoader:
 * 3 columns (2 for exactly 4 images), one larger square for a single image; a tap on a thumbnail goes
 * to the adapter's onImageItemClick.
 */
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Lists longer than nine are cut to their first nine images with nothing to show the rest, unlike
 * NineGridView, which overlays the last cell with the number of images left over.
 */
public class NineGridView extends ViewGroup {
    private static ImageLoader imageLoader;
    private NineGridViewAdapter adapter;
    private final int spacing = (int) (3 * getResources().getDisplayMetrics().density);
    private final int singleSize = (int) (250 * getResources().getDisplayMetrics().density);
    private int columns = 3;
    private int cellSize;

    public NineGridView(Context context) {
        super(context);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        List<ImageInfo> infos = adapter == null ? null : adapter.getImageInfo();
        int count = infos == null ? 0 : Math.min(infos.size(), 9);
        columns = count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int index = i;
            image.setOnClickListener(v -> adapter.onImageItemClick(getContext(), this, index, adapter.getImageInfo()));
            addView(image);
            if (imageLoader != null) imageLoader.onDisplayImage(getContext(), image, infos.get(i).thumbnailUrl);
        }
        setVisibility(count == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        width -= getPaddingLeft() + getPaddingRight();
        int count = getChildCount();
        int rows = (count + columns - 1) / columns;
        cellSize = Math.max(0, count == 1 ? Math.min(width, singleSize) : (width - 2 * spacing) / 3);
        int used = count == 0 ? 0 : count == 1 ? cellSize : Math.min(count, columns) * (cellSize + spacing) - spacing;
        for (int i = 0; i < count; i++) {
            int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            getChildAt(i).measure(spec, spec);
        }
        int height = rows == 0 ? 0 : rows * (cellSize + spacing) - spacing;
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                        : used + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cellSize + spacing);
            int top = getPaddingTop() + (i / columns) * (cellSize + spacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }
}
