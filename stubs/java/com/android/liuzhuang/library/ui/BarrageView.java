/*
 * Stand-in for the view of Barrage (com.liuzhuang.opensource:barrage, jcenter only, not served here):
 * the surface the falling coins of the reward animation are drawn on. Each item falls from above the
 * top edge after its delay, with its starting speed and acceleration, until it is below the bottom edge.
 * Left at wrap_content, it takes all the room it is given.
 */
package com.android.liuzhuang.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.android.liuzhuang.library.model.BarrageDo;

import java.util.ArrayList;
import java.util.List;

public class BarrageView extends View {
    private static final float FRAME_MS = 16f;
    private final List<Falling> items = new ArrayList<>();
    private final Rect dst = new Rect();

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts {@code more} falling now, along with any items still falling. */
    public void play(List<BarrageDo> more) {
        long now = SystemClock.uptimeMillis();
        for (BarrageDo item : more) {
            if (item.image != null) items.add(new Falling(item, now + item.delay));
        }
        postInvalidateOnAnimation();
    }

    public void stop() {
        items.clear();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(fill(widthMeasureSpec), fill(heightMeasureSpec));
    }

    private static int fill(int spec) {
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(spec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        items.removeIf(falling -> falling.draw(canvas, now, density));
        if (!items.isEmpty()) postInvalidateOnAnimation();
    }

    private final class Falling {
        final BarrageDo item;
        final long start;

        Falling(BarrageDo item, long start) {
            this.item = item;
            this.start = start;
        }

        /** Draws the item where it is at {@code now}; true once it has fallen out of sight. */
        boolean draw(Canvas canvas, long now, float density) {
            if (now < start) return false;
            BarrageDo.ImageConfig config = item.imageConfig;
            int w = config != null ? config.width : item.image.getWidth();
            int h = config != null ? config.height : item.image.getHeight();
            float frames = (now - start) / FRAME_MS;
            float y = -h - item.offsetY * density
                    + density * (item.speed * frames + item.acceleration / (1000 / FRAME_MS) * frames * frames / 2);
            if (y >= getHeight()) return true;
            int left = item.offsetX + (config != null ? config.marginLeft : 0);
            int top = (int) y + (config != null ? config.marginTop : 0);
            dst.set(left, top, left + w, top + h);
            canvas.save();
            if (item.rotateImage) canvas.rotate(frames * 6 % 360, dst.exactCenterX(), dst.exactCenterY());
            canvas.drawBitmap(item.image, null, dst, null);
            canvas.restore();
            return false;
        }
    }
}
