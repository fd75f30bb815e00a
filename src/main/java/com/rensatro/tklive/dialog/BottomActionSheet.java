/*
 * Shows a bottom sheet holding a vertical list of tappable text rows with a cancel button. Callers
 * use Builder to fill a Config, then call build and showSheet. When the view is created,
 * onViewCreated fills the container with one row per item, placing a divider between each pair of
 * rows. All taps go through one shared click handler, which reports either the item's position or
 * -1 for cancel. The Config lives only in a field, so a sheet rebuilt by the system finds it null
 * and closes itself.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

public class BottomActionSheet extends BaseBottomSheetDialogFragment {
    private Config config;
    private LinearLayout container;

    /**
     * One handler serves both the cancel button and every item row. It never dismisses the sheet
     * itself; the listener gets the sheet so it can do that. If no listener is set, taps do
     * nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (config.listener == null) {
                return;
            }
            if (v.getId() == R.id.btnCancel) {
                config.listener.onItemClick(BottomActionSheet.this, -1);
            } else {
                OnItemClickListener listener = config.listener;
                // Rows sit at even child indexes and dividers at odd ones. So (index + 1) / 2
                // gives the item position: child 0 maps to 0, child 2 to 1 (3/2), and child 4 to 2
                // (5/2).
                listener.onItemClick(BottomActionSheet.this, (container.indexOfChild(v) + 1) / 2);
            }
        }
    };

    private void addItems() {
        int i = 0;
        for (ActionItem item : this.config.items) {
            View itemView;
            // While selectedIndex is -1, a row counts as selected when selectedText is non-empty
            // and equals the item's extra. Otherwise only the row whose position equals
            // selectedIndex is selected.
            boolean b = this.config.selectedIndex == -1
                    ? !TextUtils.isEmpty(this.config.selectedText) && TextUtils.equals(this.config.selectedText, item.extra)
                    : i == this.config.selectedIndex;

            itemView = createItemView(item, b);
            itemView.setOnClickListener(this.itemClickListener);

            this.container.addView(itemView);
            i++;
            // A divider is added only after a row that is not the last. This keeps the row,
            // divider, row pattern that the click position formula relies on.
            if (i < this.config.items.size()) {
                this.container.addView(createDivider());
            }
        }
    }

    private View createIconView(int resId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        return imageView;
    }

    private View createSubtitleView(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(11f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    private View createTitleView(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(14f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Each row is centred: the title comes first, the optional subtitle goes below it, and the
     * selected mark goes beside it. A generated view id on the title lets the other views anchor
     * to it.
     */
    private View createItemView(ActionItem item, boolean selected) {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setPadding(0, dpToPx(getContext(), 12), 0, dpToPx(getContext(), 12));

        View titleView = createTitleView(item.getTitle());
        titleView.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(titleView, titleLp);

        if (item.getSubtitle() != null) {
            View subtitleView = createSubtitleView(item.getSubtitle());
            RelativeLayout.LayoutParams subLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subLp.addRule(RelativeLayout.BELOW, titleView.getId());
            subLp.topMargin = dpToPx(getContext(), 4);
            layout.addView(subtitleView, subLp);
        }
        if (selected) {
            View iconView = createIconView(config.iconRes);
            iconView.setPadding(0, dpToPx(getContext(), 3), 0, dpToPx(getContext(), 3));
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconLp.setMarginStart(dpToPx(getContext(), 10));
            // The mark sits just after the title and is stretched to the title's top and bottom
            // edges, so it scales with the title's height.
            iconLp.addRule(RelativeLayout.END_OF, titleView.getId());
            iconLp.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            iconLp.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());
            layout.addView(iconView, iconLp);
        }
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackground(BottomActionSheet.getSelectableBackground(getContext()));
        return layout;
    }

    private View createDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#e7e7e7"));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    /**
     * The cast truncates toward zero. For example, 4dp at density 2.625 is 10.5px and becomes
     * 10px.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Resolves the theme's selectableItemBackground attribute into a drawable, giving each row the
     * standard touch feedback.
     */
    private static Drawable getSelectableBackground(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
        return typedArray.getDrawable(0);
    }

    /**
     * The config is set only on this instance and not in the fragment arguments, so it does not
     * survive when the system recreates the fragment.
     */
    private void setConfig(Config config) {
        this.config = config;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.view_bottom_action_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 系统恢复的弹窗没有选项和监听，直接关闭
        if (config == null) {
            dismissAllowingStateLoss();
            return;
        }
        TextView cancelBtn = view.findViewById(R.id.btnCancel);
        container = view.findViewById(R.id.viewContainer);
        cancelBtn.setOnClickListener(itemClickListener);
        addItems();
    }

    @Override
    protected float getDimAmount() {
        // Dimming is on by default (dimBackground starts as true). A missing config counts as no
        // dimming.
        return config != null && config.dimBackground ? 0.6f : 0f;
    }

    public void showSheet(FragmentManager fragmentManager) {
        // A sheet with no config or no items is never shown, so the row and divider list is never
        // empty while the sheet is visible.
        if (config == null || config.items == null || config.items.size() == 0) {
            return;
        }
        this.show(fragmentManager, "BottomActionSheet");
    }

    public static class Builder {
        private Config config;

        public Builder() {
            config = new Config();
        }

        /**
         * Wraps each title in an ActionItem with no subtitle and no extra. Each call replaces any
         * earlier list.
         */
        public Builder setItems(CharSequence... titles) {
            List<ActionItem> items = new ArrayList<>();
            for (CharSequence title : titles) {
                items.add(new ActionItem(title));
            }
            config.items = items;
            return this;
        }

        public Builder setDimBackground(boolean dimBackground) {
            config.dimBackground = dimBackground;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * Every build shares this Builder's one Config, so sheets built from the same Builder see
         * each other's later changes.
         */
        public BottomActionSheet build() {
            BottomActionSheet dialog = new BottomActionSheet();
            dialog.setConfig(config);
            return dialog;
        }
    }

    public static class ActionItem {
        private String extra;

        private CharSequence title;
        private CharSequence subtitle;

        public ActionItem(@NonNull CharSequence title) {
            this.title = title;
        }

        public CharSequence getSubtitle() {
            return subtitle;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    /**
     * Fields are read directly by the sheet; iconRes is the image shown beside the selected row.
     */
    static class Config {
        List<ActionItem> items;
        int iconRes;
        boolean dimBackground = true;
        int selectedIndex = -1;
        String selectedText;
        OnItemClickListener listener;
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull BottomActionSheet dialog, int position);
    }
}
