/*
 * Holds an adjustable integer setting, with lower and upper bounds, a default and a current value.
 * It adds these to the key, title, icon and selection state kept by EffectItem.
 */
package com.rensatro.tklive.beauty;

public class BeautyTune extends EffectItem {
    /**
     * min and max are set only by the constructor, so the bounds stay fixed for the object's life.
     */
    private int min;
    private int max;
    private int defaultValue;
    private int value;

    public BeautyTune(String key, String title, int icon, int min, int max, int defaultValue, int value, boolean selected) {
        super(key, title, icon, selected);
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    /**
     * Stores the given number unchanged, with no check against min or max.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public int getType() {
        return 0;
    }
}
