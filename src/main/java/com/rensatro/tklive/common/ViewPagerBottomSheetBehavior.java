/*
 * Keeps a bottom sheet's nested-scroll target pointed at the list on the pager's current page.
 * After each layout, and whenever updateScrollingChild is called, it walks the sheet's view tree
 * with findScrollingChild, entering a ViewPager2 or ViewPager only through its current page. It
 * then writes the result into BottomSheetBehavior's own nested-scroll reference by reflection. The
 * sheet is held weakly so the behavior does not keep it alive, and before the first layout
 * updateScrollingChild does nothing.
 */
package com.rensatro.tklive.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 内含 ViewPager / ViewPager2 的底部弹窗：嵌套滚动跟随当前页的列表。
 * BottomSheetBehavior 只认布局时找到的第一个可嵌套滚动的子 View，翻页后需调用 updateScrollingChild()
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private WeakReference<V> sheetRef;

    public ViewPagerBottomSheetBehavior() {
    }

    public ViewPagerBottomSheetBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        // This runs after super.onLayoutChild, which picks its own scrolling child during layout,
        // so the current page's child overwrites that choice on every layout pass.
        sheetRef = new WeakReference<>(child);
        updateScrollingChild();
        return handled;
    }

    /**
     * 重新查找当前页中可嵌套滚动的子 View，交给 BottomSheetBehavior
     */
    public void updateScrollingChild() {
        V sheet = sheetRef == null ? null : sheetRef.get();
        if (sheet == null) return;
        setNestedScrollingChild(findScrollingChild(sheet));
    }

    @Nullable
    private static View findScrollingChild(View view) {
        // Search order: nulls and views that are not visible end the branch; a pager yields only
        // what its current page contains; a view with nested scrolling enabled is the answer;
        // otherwise children are searched depth-first in index order and the first match wins.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewPager2) {
            ViewPager2 pager = (ViewPager2) view;
            // A ViewPager2's first child is its internal RecyclerView, so the current page is the
            // view its layout manager holds for getCurrentItem(); a page that is not laid out yet
            // yields null.
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            RecyclerView.LayoutManager manager = pages.getLayoutManager();
            return manager == null ? null : findScrollingChild(manager.findViewByPosition(pager.getCurrentItem()));
        }
        if (view instanceof ViewPager) {
            return findScrollingChild(currentPage((ViewPager) view));
        }
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = findScrollingChild(group.getChildAt(i));
                if (child != null) return child;
            }
        }
        return null;
    }

    /**
     * ViewPager 子 View 的顺序与页序无关，按位置找出当前页（页宽为整页时第 n 页的左边为 n × (页宽 + 页间距)）
     */
    @Nullable
    private static View currentPage(ViewPager pager) {
        int pageWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        int left = pager.getPaddingLeft() + pager.getCurrentItem() * (pageWidth + pager.getPageMargin());
        View page = null;
        int minDistance = Integer.MAX_VALUE;
        // Example: width 1080, no padding, page margin 20 and current item 2 give an expected left
        // of 2200. The non-decor child whose left edge is nearest 2200 wins, so a page offset
        // during a scroll still resolves.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) continue;
            int distance = Math.abs(child.getLeft() - left);
            if (distance < minDistance) {
                minDistance = distance;
                page = child;
            }
        }
        return page;
    }

    // material 1.4.0 的 BottomSheetBehavior 把嵌套滚动的子 View 放在包内可见的字段 nestedScrollingChildRef 中
    private void setNestedScrollingChild(@Nullable View child) {
        try {
            Field field = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
            field.setAccessible(true);
            // A null child is stored as an empty weak reference, which clears the previous target;
            // if the lookup or write fails, the stack trace is printed and the old target remains.
            field.set(this, new WeakReference<>(child));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
