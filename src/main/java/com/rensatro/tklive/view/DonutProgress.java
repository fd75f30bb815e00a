/*
 * Ring progress view: setProgress clamps to 0-100 and redraws, and onDraw paints a translucent
 * full ring. It then adds a yellow arc of progress percent of the circle, starting at
 * startingDegree. The getProgress/setProgress pair is what a property animator named "progress"
 * calls.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度（短视频页的奖励倒计时）
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    // 进度 0~100，由属性动画 "progress" 驱动
    private float progress;
    // 起始角度（270 为正上方）
    private int startingDegree;

    public DonutProgress(Context context) {
        super(context);
        init();
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // Stroke is 3 dp, converted with the display density.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public int getStartingDegree() {
        return startingDegree;
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring stays inside the view bounds.
        ringRect.set(half, half, getWidth() - half, getHeight() - half);
        // 底环
        paint.setColor(Color.parseColor("#66FFFFFF"));
        canvas.drawOval(ringRect, paint);
        // 已完成部分
        paint.setColor(Color.parseColor("#FFFFD200"));
        // Sweep is progress as a fraction of 360; progress 25 draws a quarter circle.
        canvas.drawArc(ringRect, startingDegree, progress / 100f * 360f, false, paint);
    }
}
