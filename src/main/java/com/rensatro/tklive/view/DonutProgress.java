package com.rensatro.tklive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度（短视频页的奖励倒计时）
 */
public class DonutProgress extends View {
    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
