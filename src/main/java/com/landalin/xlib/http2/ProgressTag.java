package com.landalin.xlib.http2;

public class ProgressTag {
    public static final ProgressTag EMPTY = new ProgressTag(false);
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
