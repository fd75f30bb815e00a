/*
 * ImageView that, after normal measurement, replaces one measured dimension with one computed from
 * the ratio set by setRatio. Until setRatio runs it measures like a plain ImageView.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按比例显示的ImageView，比例的写法同 ConstraintLayout 的 dimensionRatio：
 * "H,16:9" 由宽算高，"W,16:9" 由高算宽，"16:9" 等同 "H,16:9"
 */
public class RatioImageView extends AppCompatImageView {
    private boolean fromWidth = true;
    private float ratio;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any prefix other than W (case-insensitive) means height from width. Text that is not "a:b"
     * with numeric parts throws from split indexing or Float.parseFloat.
     */
    public void setRatio(String dimensionRatio) {
        String value = dimensionRatio;
        int comma = value.indexOf(',');
        if (comma > 0) {
            fromWidth = !value.substring(0, comma).trim().equalsIgnoreCase("W");
            value = value.substring(comma + 1);
        }
        String[] parts = value.split(":");
        // Ratio is width over height; "W,16:9" with height 90 gives width 160, and "16:9" with
        // width 320 gives height 180.
        ratio = Float.parseFloat(parts[0].trim()) / Float.parseFloat(parts[1].trim());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ratio is 0 until set, so the superclass measurement stands.
        if (ratio <= 0) return;
        if (fromWidth) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / ratio));
        } else {
            int height = getMeasuredHeight();
            setMeasuredDimension(Math.round(height * ratio), height);
        }
    }
}
