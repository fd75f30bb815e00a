/*
 * Builds each screen's view tree in onCreate. A subclass first runs initBinding, then fills a
 * fresh TitleBarConfig in applyConfig, then supplies content either as a ready view from
 * getContentView or as a layout id from getLayoutId. When the config asks for a title bar, the
 * content goes under a generated Toolbar, and an optional divider, in a vertical LinearLayout;
 * otherwise the content becomes the activity view directly. Added plugins receive resume, pause
 * and destroy events in the order they were added.
 */
package com.landalin.xlib.base.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.landalin.xlib.config.TitleBarConfig;
import com.landalin.xlib.plugin.BaseActivityPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类：按 TitleBarConfig 在内容上方加顶栏；内容由 getContentView 或 getLayoutId 提供，
 * initBinding 在填写顶栏配置和设置内容之前调用；功能插件随 Activity 的生命周期运行
 */
public abstract class AbsBaseActivity extends AppCompatActivity {
    /**
     * Each plugin is attached before it is stored; the list is then only iterated by the lifecycle
     * callbacks below.
     */
    private final List<BaseActivityPlugin> plugins = new ArrayList<>();
    /**
     * Stays null until createTitleBar runs, so getTitleBar returns null when the config hides the
     * bar or no content was supplied.
     */
    private TitleBar titleBar;

    /**
     * 顶栏的视图
     */
    public static class TitleBar {
        private final Toolbar toolbar;
        private final TextView toolbarTitle;
        private final View rightView;

        TitleBar(Toolbar toolbar, TextView toolbarTitle, View rightView) {
            this.toolbar = toolbar;
            this.toolbarTitle = toolbarTitle;
            this.rightView = rightView;
        }

        public Toolbar getToolbar() {
            return toolbar;
        }

        public TextView getToolbarTitle() {
            return toolbarTitle;
        }

        public View getRightView() {
            return rightView;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before applyConfig and getContentView, so a binding created here can already back
        // the content view and whatever the config reads.
        initBinding();
        TitleBarConfig config = new TitleBarConfig();
        applyConfig(config);
        View content = getContentView();
        // A view from getContentView takes precedence, and a layout id of 0 means no layout. With
        // neither, the method returns before any title bar is built or content is set.
        if (content == null && getLayoutId() != 0) {
            // Inflated without a parent, so the layout root's own layout params are dropped; the
            // params set when it is added below apply instead.
            content = getLayoutInflater().inflate(getLayoutId(), null);
        }
        if (content == null) {
            return;
        }
        if (!config.showTitleBar) {
            setContentView(content);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(config.fitsSystemWindows);
        root.addView(createTitleBar(config));
        if (config.dividerHeight > 0) {
            View divider = new View(this);
            divider.setBackgroundColor(0xFFEEEEEE);
            root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.dividerHeight));
        }
        // Height 0 with weight 1 makes the content take all the height the title bar and divider
        // leave.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * Converts dp to pixels for the current display and truncates. For example, 15 dp at density
     * 2.0 gives 30 px.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private View createTitleBar(TitleBarConfig config) {
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackground(new ColorDrawable(config.titleBarColor));
        toolbar.setContentInsetsAbsolute(0, 0);
        if (config.showBackButton || config.hasLeftIcon) {
            // A configured left icon replaces the AppCompat back arrow. Either way, a tap acts
            // like the back key.
            toolbar.setNavigationIcon(config.leftIcon != 0 ? config.leftIcon
                    : androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        toolbar.addView(title, new Toolbar.LayoutParams(Gravity.CENTER));
        View rightView;
        // The right slot is an image only when hasRightIcon is set and the resource id is
        // positive. Otherwise a text view is always made, hidden with GONE when showRightText is
        // false, so getRightView is never null once the bar exists.
        if (config.hasRightIcon && config.rightIcon > 0) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(config.rightIcon);
            rightView = icon;
        } else {
            TextView text = new TextView(this);
            text.setText(config.rightText);
            text.setTextColor(config.rightTextColor);
            text.setVisibility(config.showRightText ? View.VISIBLE : View.GONE);
            rightView = text;
        }
        rightView.setPadding(dp(15), 0, dp(15), 0);
        // Taps go to onTitleRightBtnClick, which is empty here and meant for subclasses to
        // override.
        rightView.setOnClickListener(this::onTitleRightBtnClick);
        toolbar.addView(rightView, new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
        titleBar = new TitleBar(toolbar, title, rightView);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return toolbar;
    }

    /**
     * 填写顶栏配置，在创建内容之前调用
     */
    public void applyConfig(TitleBarConfig config) {
    }

    public void onTitleRightBtnClick(View v) {
    }

    /**
     * 在填写顶栏配置和设置内容之前调用，用于创建 ViewBinding（子类在此读取启动参数）
     */
    protected void initBinding() {
    }

    protected View getContentView() {
        return null;
    }

    protected int getLayoutId() {
        return 0;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void addPlugin(BaseActivityPlugin plugin) {
        plugin.attach(this);
        plugins.add(plugin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plugins hear ON_RESUME after the framework call, but ON_PAUSE and ON_DESTROY before it,
        // so they run while the activity is still in its previous state.
        for (BaseActivityPlugin plugin : plugins) plugin.dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        for (BaseActivityPlugin plugin : plugins) plugin.dispatch(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (BaseActivityPlugin plugin : plugins) plugin.dispatch(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
