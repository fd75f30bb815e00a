/*
 * Feeds pages of data into a BaseQuickAdapter and keeps a ListDataHolder in step with it. It then
 * sets the load-more state and the empty view from the holder's flags. isSearch chooses between
 * the normal and search flags, so one holder serves both modes. Empty views come from an
 * EmptyViewProvider; DefaultProvider, made by Builder, builds them in code with a progress bar
 * while loading, or an optional icon, text and retry click otherwise.
 */
package com.rensatro.tklive.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.rensatro.tklive.model.ListDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的数据与空状态：把一页数据交给 BaseQuickAdapter，列表为空时显示加载中、
 * 空数据或搜索无结果的视图
 */
public final class EmptyView {
    private EmptyView() {
    }

    public interface EmptyViewProvider {
        @NonNull
        View getEmptyView(boolean isLoading, boolean isSearch);
    }

    public interface EmptyClickListener {
        void onClick(View v);
    }

    /**
     * 把一页数据放入列表：list 为 null 时重新显示 holder 中已有的数据（如切换标签页），
     * 否则 holder 中没有数据时作为第一页，有数据时追加。列表为空时显示空状态视图。
     */
    @SuppressWarnings("unchecked")
    public static <T> void setData(@NonNull BaseQuickAdapter<T, ?> adapter, @NonNull ListDataHolder<T> holder,
                                   List<T> list, @NonNull EmptyViewProvider provider) {
        // On the first page, holder and adapter each get their own ArrayList copy, so later
        // changes to one list do not alter the other. An empty first page still leaves holder.list
        // non-null, so the next page is appended rather than treated as the first.
        if (list != null) {
            if (holder.list == null) {
                holder.list = new ArrayList<>(list);
                adapter.setList(new ArrayList<>(list));
            } else {
                holder.list.addAll(list);
                adapter.addData(list);
            }
        } else {
            // With a null list the adapter is refilled from the holder; if the holder has no data
            // yet, the adapter is given null.
            adapter.setList(holder.list == null ? null : new ArrayList<>(holder.list));
        }
        // A false value means the current mode has not had a reply yet; it is passed on as the
        // loading state.
        boolean requested = holder.isSearch ? holder.isSearchRequested : holder.isRequested;
        if (adapter instanceof LoadMoreModule) {
            boolean failed = holder.isSearch ? holder.isSearchRequestedErr : holder.isRequestedErr;
            boolean hasMore = holder.isSearch ? holder.searchHasMore : holder.hasMore;
            // Failure outranks hasMore: with failed and hasMore both true, the footer still shows
            // the failure. Adapters without LoadMoreModule skip this block.
            if (failed) {
                adapter.getLoadMoreModule().loadMoreFail();
            } else if (hasMore) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd(true);
            }
        }
        // The empty view is set only when the adapter has no rows. For example, in search mode
        // before any search reply, isLoading is true and the loading view appears.
        if (adapter.getData().isEmpty()) {
            adapter.setEmptyView(provider.getEmptyView(!requested, holder.isSearch));
        }
    }

    /**
     * 默认的空状态视图：加载中显示进度，否则显示图标和文字，点击可重试
     */
    public static class DefaultProvider implements EmptyViewProvider {
        private final Context context;
        private final String emptyText;
        private final int icon;
        private final EmptyClickListener listener;

        /**
         * Package-private; outside this package, providers come from Builder.build.
         */
        DefaultProvider(Builder builder) {
            context = builder.context;
            emptyText = builder.emptyText;
            icon = builder.icon;
            listener = builder.listener;
        }

        @NonNull
        @Override
        public View getEmptyView(boolean isLoading, boolean isSearch) {
            // A new view is built on each call. The text is added last, so it sits below the
            // progress bar or icon.
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView text = new TextView(context);
            text.setTextColor(Color.parseColor("#999999"));
            if (isLoading) {
                layout.addView(new ProgressBar(context));
                text.setText("加载中...");
            } else {
                // An icon of 0 means no image view is added.
                if (icon != 0) {
                    ImageView image = new ImageView(context);
                    image.setImageResource(icon);
                    layout.addView(image);
                }
                text.setText(isSearch ? "无搜索结果" : emptyText);
                // Retry clicks are attached only to the non-loading view, so taps during loading
                // do nothing.
                if (listener != null) {
                    layout.setOnClickListener(listener::onClick);
                }
            }
            layout.addView(text);
            return layout;
        }
    }

    /**
     * Starts with the built-in empty text and no icon. setEmptyText changes only the text, while
     * setEmpty sets the text and icon together.
     */
    public static class Builder {
        private final Context context;
        private String emptyText = "暂无数据";
        private int icon;
        private EmptyClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEmptyText(String text) {
            emptyText = text;
            return this;
        }

        public Builder setEmpty(String text, int icon) {
            emptyText = text;
            this.icon = icon;
            return this;
        }

        public Builder setOnRetryClickListener(EmptyClickListener listener) {
            this.listener = listener;
            return this;
        }

        public DefaultProvider build() {
            return new DefaultProvider(this);
        }
    }
}
