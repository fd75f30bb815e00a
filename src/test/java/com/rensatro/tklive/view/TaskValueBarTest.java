/*
 * Checks where TaskValueBar's progress bar ends for given values, padding and maximum. progressEnd
 * draws the bar onto a Canvas that records every rounded rect. It then returns the right edge of
 * the second one, the progress bar drawn after the track.
 */
package com.rensatro.tklive.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskValueBarTest {
    private final TaskValueBar bar = new TaskValueBar(RuntimeEnvironment.getApplication());

    /** The right end of the progress bar it draws (its second rounded rect, after the track). */
    private float progressEnd() {
        // Each rect is copied because the view may reuse one RectF for both draws.
        List<RectF> rects = new ArrayList<>();
        bar.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rects.add(new RectF(rect));
            }
        });
        return rects.get(1).right;
    }

    @Test
    public void progressMapsTheValueBetweenMinAndMaxOntoTheWidth() {
        // A 10 px padding on each side of 220 px puts the track between x = 10 and x = 210, a span
        // of 200 px.
        bar.setPadding(10, 0, 10, 0);
        bar.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 220, 40);
        bar.setProgress(0, 25);
        // 60 is a quarter of the way along the track and 110 is half.
        assertEquals(60f, progressEnd(), 0.01f);
        bar.setProgress(20, 60);
        assertEquals(110f, progressEnd(), 0.01f);
        bar.setProgress(0, 150);
        // 210 is the track's right end, so a value past the top is held there.
        assertEquals(210f, progressEnd(), 0.01f);
        bar.setMaxValue(200);
        // Changing only the maximum moves the end without a new setProgress call.
        assertEquals(110f, progressEnd(), 0.01f);
    }
}
