/*
 * Stand-in for Android-ExpandIcon (com.github.zagum:Android-ExpandIcon, not served here):
 * an arrow that points down (more) or up (less).
 */
package com.github.zagum.expandicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExpandIconView extends ImageView {
    public ExpandIconView(Context context) {
        super(context);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
