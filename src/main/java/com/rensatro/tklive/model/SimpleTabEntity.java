/*
 * Adapts a title and two drawable resource ids to FlycoTabLayout's CustomTabEntity, which reads
 * them back through the three getters.
 */
package com.rensatro.tklive.model;

import androidx.annotation.DrawableRes;

import com.flyco.tablayout.listener.CustomTabEntity;

public class SimpleTabEntity implements CustomTabEntity {
    private String title;
    @DrawableRes
    private int tabIcon;
    @DrawableRes
    private int tabIconUnselected;

    public SimpleTabEntity(String title, @DrawableRes int tabIcon, @DrawableRes int tabIconUnselected) {
        this.title = title;
        this.tabIcon = tabIcon;
        this.tabIconUnselected = tabIconUnselected;
    }

    /**
     * An icon that is not given becomes 0, which Android treats as no resource. For example,
     * SimpleTabEntity("Home") has 0 for both icons.
     */
    public SimpleTabEntity(String title, @DrawableRes int tabIcon) {
        this(title, tabIcon, 0);
    }

    public SimpleTabEntity(String title) {
        this(title, 0, 0);
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return tabIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return tabIconUnselected;
    }
}
