package com.rensatro.tklive.beauty;

abstract class EffectItem {
    private String key;
    private String title;
    private int icon;
    private boolean flag;

    EffectItem(String key, String title, int icon, boolean flag) {
        this.key = key;
        this.title = title;
        this.icon = icon;
        this.flag = flag;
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

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public abstract int getType();
}
