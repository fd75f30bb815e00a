/*
 * Immutable setting for whether a task shows progress and with what text. Shared constants cover
 * the fixed cases, and of() builds a visible tag with custom text.
 */
package com.landalin.xlib.http2;

public class ProgressTag {
    /**
     * EMPTY is hidden, like LOAD_MORE, while DEFAULT is visible with null text.
     */
    public static final ProgressTag EMPTY = new ProgressTag(false);
    // 显示默认的加载提示
    public static final ProgressTag DEFAULT = new ProgressTag(true);
    // 加载更多：列表底部已有加载提示，不再弹出
    public static final ProgressTag LOAD_MORE = new ProgressTag(false);
    private boolean visible;
    private String text;

    public static ProgressTag of(String text) {
        return new ProgressTag(text);
    }

    private ProgressTag(String text) {
        this.text = text;
        visible = true;
    }

    private ProgressTag(boolean visible) {
        this.visible = visible;
    }

    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }
}
