/*
 * Shows a single line of text that scrolls sideways, driven by a linear Scroller handed to
 * TextView, and moves between STOPPED, SCROLLING and WAITING states. onLayout and onTextChanged
 * keep textWidth current. The first onDraw where shouldScroll passes posts startRunnable after
 * startDelay. Each pass moves from scrollX to textWidth, and when the scroller finishes,
 * computeScroll starts the next pass one view width to the left until repeatLimit runs out. XML
 * attributes or setters supply speed, mode, repeat limit and delay, and setters affect only later
 * passes.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.appcompat.widget.AppCompatTextView;

import com.sdyjjj.yjys.R;

/**
 * 描述：跑马灯
 */
public class MarqueeView extends AppCompatTextView {

    /**
     * Given to TextView through setScroller, so TextView's computeScroll applies its offsets to
     * the text; LinearInterpolator keeps the pace constant.
     */
    private Scroller scroller;
    /**
     * Pixels per millisecond, capped at 1 by the constructor; startScrolling divides the distance
     * by it to get the duration.
     */
    private float speed = 0.5f;
    /**
     * 0 scrolls only when the text is wider than the space inside the padding, 2 never scrolls,
     * and any other value always scrolls.
     */
    private int mode = 0;
    /**
     * -1 repeats without end, 0 stops after the current pass, and n above 0 allows n more passes.
     */
    private int repeatLimit = -1;
    /**
     * Milliseconds before the first pass, passed to startMarquee from onDraw.
     */
    private int startDelay = 2000;

    private int state = 0;
    /**
     * Start offset of the next pass: 0 for the first pass and minus the view width for repeats, so
     * repeated text comes in from the right edge.
     */
    private int scrollX = 0;
    /**
     * Keeps its previous value when the text becomes empty.
     */
    private float textWidth;
    /**
     * Set once scrolling has been requested from onDraw and not cleared afterwards, so later draws
     * do not post startRunnable again.
     */
    private boolean started = false;

    private static final int SCROLLING = 1;
    private static final int WAITING = 2;
    private static final int STOPPED = 0;

    /**
     * Turns on horizontal scrolling and fading edges, forces START gravity, then begins the first
     * pass from offset 0.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            state = SCROLLING;
            scrollX = 0;
            setHorizontalFadingEdgeEnabled(true);
            setFadingEdgeLength(20);
            setHorizontallyScrolling(true);
            if (getGravity() != Gravity.START || getGravity() != Gravity.LEFT) {
                setGravity(Gravity.START);
            }
            startScrolling();
            invalidate();
        }
    };

    /**
     * Resumes only from WAITING, so a stop that happens after posting leaves the view stopped.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == WAITING) {
                state = SCROLLING;
                startScrolling();
            }
        }
    };

    /**
     * Measures with the view's own Paint, so text size or typeface changes count from the next
     * layout or text change.
     */
    private void measureTextWidth() {
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        Paint paint = getPaint();
        textWidth = paint.measureText(getText().toString());
    }

    /**
     * Example in mode 0: a 300 px text in a 250 px view with 10 px padding on each side scrolls,
     * because 300 > 230.
     */
    private boolean shouldScroll() {
        if (mode == 2) {
            return false;
        } else if (mode == 0) {
            return textWidth > (getWidth() - getPaddingLeft() - getPaddingRight());
        } else {
            return true;
        }
    }

    /**
     * super advances the scroller and scrolls the text. Once a pass finishes while still
     * SCROLLING, this decides whether to repeat. With repeatLimit 2, the passes end with the limit
     * at 1, then 0, then stopScrolling runs: three passes in all.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.isFinished() && state == SCROLLING) {
            if (repeatLimit == -1) {
                scrollX = -getWidth();
                startScrolling();
            } else if (repeatLimit == 0) {
                stopScrolling();
            } else {
                --repeatLimit;
                scrollX = -getWidth();
                startScrolling();
            }
        }
    }

    /**
     * Replaces any pending restart so only the latest delay counts; outside WAITING it does
     * nothing.
     */
    public void postRestart(long delayed) {
        if (state == WAITING) {
            removeCallbacks(restartRunnable);
            postDelayed(restartRunnable, delayed);
        }
    }

    /**
     * 开始滚动
     */
    public void startScrolling() {
        // Distance to the end of the text. With textWidth 300, scrollX 0 and speed 0.5, dx is 300
        // and the pass lasts 600 ms; a repeat in a 200 px view starts at -200, giving dx 500 and
        // 1000 ms.
        int dx = (int) (textWidth - scrollX);
        int duration = (int) (dx / speed);
        scroller.startScroll(scrollX, 0, dx, 0, duration);
    }

    public int getMode() {
        return mode;
    }

    public int getRepeatLimit() {
        return repeatLimit;
    }

    public float getSpeed() {
        return speed;
    }

    public int getStartDelay() {
        return startDelay;
    }

    /**
     * Mode 2 ignores the request. From STOPPED, any pending start is replaced by one posted after
     * the delay; from WAITING the call goes to postRestart; while SCROLLING nothing changes.
     */
    public void startMarquee(long delayed) {
        if (mode == 2) {
            return;
        }
        if (state == STOPPED) {
            removeCallbacks(startRunnable);
            postDelayed(startRunnable, delayed);
        } else {
            if (state == WAITING) {
                postRestart(delayed);
            }
        }
    }

    /**
     * Removing both runnables keeps a queued start or restart from reviving the view. The
     * zero-length startScroll finishes at once at offset 0, so the next computeScroll puts the
     * text back at its start, and the STOPPED state prevents a repeat.
     */
    public void stopScrolling() {
        state = STOPPED;
        removeCallbacks(startRunnable);
        removeCallbacks(restartRunnable);
        scroller.startScroll(0, 0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Checked on every draw until it first passes, so text that later grows wider than the
        // view still starts scrolling.
        if (!started) {
            if (shouldScroll()) {
                started = true;
                startMarquee(startDelay);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measureTextWidth();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        measureTextWidth();
    }

    public void setMode(int m) {
        mode = m;
    }

    public void setRepeatLimit(@IntRange(from = -1) int limit) {
        repeatLimit = limit;
    }

    public void setSpeed(@FloatRange(from = 0.0d, to = 1.0d) float s) {
        speed = s;
    }

    public void setStartDelay(int delay) {
        startDelay = delay;
    }

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute falls back to its field default when absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView, defStyleAttr, 0);
        speed = array.getFloat(R.styleable.MarqueeView_marqueeSpeed, speed);
        mode = array.getInt(R.styleable.MarqueeView_marqueeMode, mode);
        repeatLimit = array.getInt(R.styleable.MarqueeView_marqueeRepeatLimit, repeatLimit);
        startDelay = array.getInt(R.styleable.MarqueeView_marqueeStartDelay, startDelay);
        array.recycle();
        if (speed > 1) {
            speed = 1;
        }
        // A single line keeps the text on one row to scroll across.
        setLines(1);
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);
    }
}
