/*
 * Mutable holder of title bar options. By default the bar is shown with a black title on white;
 * there is no divider, back button, icon, right text or immersive mode until a field is set.
 */
package com.landalin.xlib.config;

import android.graphics.Color;

/**
 * Activity 顶栏的配置，由 AbsBaseActivity.applyConfig 填写后应用
 */
public class TitleBarConfig {
    public boolean showTitleBar = true;
    public String title;
    public int titleColor = Color.BLACK;
    public int titleBarColor = Color.WHITE;
    // 顶栏下分割线的高度（px）
    public int dividerHeight;
    public boolean showBackButton;
    // 左侧图标，0 为默认的返回图标
    public boolean hasLeftIcon;
    public int leftIcon;
    // 右侧图标，不大于 0 时不显示
    public boolean hasRightIcon;
    public int rightIcon;
    public boolean showRightText;
    public String rightText;
    public int rightTextColor = Color.BLACK;
    public boolean immersionEnabled;
    public boolean fitsSystemWindows;
}
