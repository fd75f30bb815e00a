/*
 * Link movement method that fires a ClickableSpan only on a quick tap. A press on a span selects
 * it and records the time, and the release clicks it only if it comes soon enough, so a long press
 * on a link does nothing. One shared instance serves every TextView that uses getInstance, so all
 * of them share one press timestamp.
 */
package com.rensatro.tklive.common;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickDebounceLinkMovementMethod extends LinkMovementMethod {
    private long lastClickTime;
    /**
     * Created lazily by getInstance and then returned to every caller.
     */
    private static ClickDebounceLinkMovementMethod instance;

    public static ClickDebounceLinkMovementMethod getInstance() {
        if (instance == null) instance = new ClickDebounceLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView view, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns the touch point from view coordinates into layout coordinates by removing the
            // padding and adding the scroll, so that it can be matched to a text offset.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();
            x += view.getScrollX();
            y += view.getScrollY();
            Layout layout = view.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // The zero-width lookup returns every ClickableSpan that covers the touched character,
            // and only the first of them is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // the span only counts as clicked when released within 500 ms of the press
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        links[0].onClick(view);
                    }
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                // Consumes both the press and the release on a span, so the superclass does not
                // also handle them.
                return true;
            } else {
                // A touch outside any span clears an earlier highlight before the default handling
                // runs.
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(view, buffer, event);
    }
}
