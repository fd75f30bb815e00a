/*
 * Base for selectable effect entries: holds a key, a title, an int icon and a selected flag. Only
 * the selection can change after construction, and subclasses supply a type code.
 */
package com.rensatro.tklive.beauty;

abstract class EffectItem {
    private String key;
    private String title;
    private int icon;
    private boolean selected;

    EffectItem(String key, String title, int icon, boolean selected) {
        this.key = key;
        this.title = title;
        this.icon = icon;
        this.selected = selected;
    }

    public int getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Each subclass returns a constant here: BeautyTune 0, StyleItem 2.
     */
    public abstract int getType();
}
