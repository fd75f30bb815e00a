/*
 * One entry in a live-video function list: type, icon, title, and optional checked-state display
 * values. An item starts non-checkable. configCheckedInfo switches it to checkable and sets the
 * checked icon, color and name.
 */
package com.rensatro.tklive.model;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * 模块：视频直播
 * 功能说明：功能列表项数据
 */
public class MoreItem {
    /**
     * 自定义的类型
     */
    public int type;
    /**
     * 图标
     */
	public int icon;
    /**
     * 标题
     */
    public String name;

    /*================描述是否可选中================*/
    /**
     * 是否可选中
     */
    public boolean isCheckable;
    /**
     * 选中状态下的图标
     */
    @DrawableRes
    public int checkedIcon;
    /**
     * 是否处于选中
     */
    public boolean isChecked;
    /**
     * 选中状态下字体的颜色
     */
    @ColorInt
    public int checkedColor;
    /**
     * 选中状态下的字体
     */
    public String checkedName;

    /**
     * 创建
     * @param type 自定义的类型
     * @param icon 图标
     * @param name 标题名
     */
    public MoreItem(int type, int icon, String name) {
        this.type = type;
        this.icon = icon;
        this.name = name;
    }

    /**
     * Marks the item checkable and records its checked-state values, returning this so calls
     * chain. For example, new MoreItem(type, icon, name).configCheckedInfo(true, res, color,
     * label) builds a checkable item that starts checked. Without this call, isCheckable stays
     * false and the checked fields stay 0 or null.
     */
    public MoreItem configCheckedInfo(boolean checked, @DrawableRes int checkedIcon,
                                      @ColorInt int checkedColor, String checkedName){
        this.isCheckable = true;
        this.checkedIcon = checkedIcon;
        this.isChecked = checked;
        this.checkedColor = checkedColor;
        this.checkedName = checkedName;
        return this;
    }
}
