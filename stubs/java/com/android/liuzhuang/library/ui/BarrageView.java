/*
 * Stand-in for the view of Barrage (com.liuzhuang.opensource:barrage, jcenter only, not served here):
 * the surface the falling coins of the reward animation are drawn on.
 */
package com.android.liuzhuang.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarrageView extends View {
    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
