/*
 * TextView that draws with the paint's fake-bold flag, so any glyphs, including ones without a
 * bold face, look bold.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 加粗显示的TextView（伪粗体，中文也能加粗）
 */
public class BoldTextView extends AppCompatTextView {
    public BoldTextView(Context context) {
        this(context, null);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor chains here, so both paths set the flag.
        getPaint().setFakeBoldText(true);
    }
}
