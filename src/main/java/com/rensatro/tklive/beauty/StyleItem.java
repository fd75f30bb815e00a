/*
 * Describes an effect entry backed by source and path strings, shown either by an icon or by a
 * text label. Both constructors hand the selection flag to EffectItem, and only the path can
 * change later.
 */
package com.rensatro.tklive.beauty;

public class StyleItem extends EffectItem {
    private String source;
    private String path;
    private String label;

    /**
     * label is never assigned here, so getLabel returns null for entries built this way.
     */
    public StyleItem(String key, String title, int icon, String source, String path, boolean selected) {
        super(key, title, icon, selected);
        this.source = source;
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public String getSource() {
        return source;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets the icon to 0 and fills label, the reverse of the other constructor.
     */
    public StyleItem(String key, String title, String label, String source, String path, boolean selected) {
        super(key, title, 0, selected);
        this.source = source;
        this.path = path;
        this.label = label;
    }

    @Override
    public int getType() {
        return 2;
    }
}
