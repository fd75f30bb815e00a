/*
 * Keeps rows in a mutable list and pairs each list change with the matching RecyclerView
 * notification. Subclasses read rows through getItem and supply holder creation and binding.
 */
package com.rensatro.tklive.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.ViewItemListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RVBaseAdapter<VH extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<VH> {
    protected List<E> items = new ArrayList<>();
    protected ViewItemListener<E> itemClickListener;

    public <T extends E> void replaceAll(@Nullable Collection<T> collection) {
        items.clear();
        if (collection != null) {
            // A null collection just empties the list.
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    public <T extends E> void addAll(@Nullable Collection<T> collection) {
        if (collection != null) {
            items.addAll(collection);
            // The start index is taken after adding: 3 existing rows plus 2 new ones gives start 3
            // and count 2.
            notifyItemRangeInserted(items.size() - collection.size(), collection.size());
        }
    }

    public <T extends E> void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * 返回数据
     */
    public List<E> getItems() {
        // Returns the live list, so outside edits bypass the notifications.
        return items;
    }

    /**
     * 移除某一项
     */
    public void removeAt(int position) {
        // Out-of-range positions are ignored and send no notification.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * 移除某一项
     */
    public void removeItem(E item) {
        // indexOf matches by equals, so only the first equal entry is removed.
        int index = items.indexOf(item);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public E getItem(int position) {
        // Yields null instead of throwing for positions outside the list.
        return position >= items.size() || position < 0 ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ViewItemListener<E> listener) {
        this.itemClickListener = listener;
    }
}
