/*
 * Stand-in for ShadowLayout (com.github.lihangleo2:ShadowLayout, JitPack only, not served here).
 * The project uses it only as the root of list items in XML, with no attributes of its own:
 * a FrameLayout is what it needs.
 */
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
