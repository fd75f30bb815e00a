/*
 * Supplies a styled load-more footer for a BRVAH adapter: getRootView inflates one layout
 * containing loading, end, fail and complete views. Each state getter finds its view in the
 * holder, styles the text inside it through textInit, and returns that view. Text, size and color
 * set through the chained setters are applied on each getter call, so they only reach views bound
 * afterwards.
 */
package com.rensatro.tklive.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

public class LoadMoreStyleView extends BaseLoadMoreView {

    private String loadingText, loadEndText, loadFailText, loadCompleteText;
    @ColorInt
    private int textColor;
    /**
     * Zero means no size was set, because textInit only applies a size when this is non-zero.
     */
    private float textSize;
    /**
     * A separate flag is needed because every int, including 0, is a valid color.
     */
    private boolean hasTextColor;

    public LoadMoreStyleView setLoadEndText(String text) {
        this.loadEndText = text;
        return this;
    }

    public LoadMoreStyleView setTextColor(@ColorInt int color) {
        this.textColor = color;
        this.hasTextColor = true;
        return this;
    }

    public LoadMoreStyleView setTextSize(float textSize){
        this.textSize = textSize;
        return this;
    }

    @NonNull @Override public View getLoadEndView(@NonNull BaseViewHolder viewHolder) {
        ViewGroup v = viewHolder.getView(R.id.load_more_load_end_view);
        // The cast requires the first child of the container to be a TextView.
        TextView textView = (TextView) v.getChildAt(0);
        textInit(textView, this.loadEndText);
        return v;
    }

    @NonNull @Override public View getLoadingView(@NonNull BaseViewHolder viewHolder) {
        TextView textView = viewHolder.getView(R.id.loading_text);
        textInit(textView, this.loadingText);
        // Only the inner text is styled, but the whole loading container is returned for display.
        return viewHolder.getView(R.id.load_more_loading_view);
    }

    @NonNull @Override public View getLoadFailView(@NonNull BaseViewHolder viewHolder) {
        ViewGroup v = viewHolder.getView(R.id.load_more_load_fail_view);
        TextView textView = (TextView) v.getChildAt(0);
        textInit(textView, this.loadFailText);
        return v;
    }

    @NonNull @Override public View getLoadComplete(@NonNull BaseViewHolder viewHolder) {
        ViewGroup v = viewHolder.getView(R.id.load_more_load_complete_view);
        TextView textView = (TextView) v.getChildAt(0);
        textInit(textView, this.loadCompleteText);
        return v;
    }

    @NonNull @Override public View getRootView(@NonNull ViewGroup parent) {
        // The attachToRoot argument is false because the adapter attaches the returned view
        // itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout
                .brvah_quick_view_load_more, parent, false);
    }

    private void textInit(TextView tv, String text) {
        if (this.textSize != 0) {
            tv.setTextSize(textSize);
        }
        if (hasTextColor)
            tv.setTextColor(textColor);
        // A null or empty text keeps the text defined in the layout.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

}
