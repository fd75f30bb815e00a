/*
 * Vertical LinearLayout whose release removes every child view at once.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 礼物横幅的容器，release 时移除所有横幅
 */
public class RewardLayout extends LinearLayout {
    public RewardLayout(Context context) {
        this(context, null);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void release() {
        removeAllViews();
    }
}
