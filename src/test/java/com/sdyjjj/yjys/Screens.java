package com.sdyjjj.yjys;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows: the texts and input hints of its visible views, and of the dialogs over it. */
public final class Screens {
    private Screens() {
    }

    /**
     * Depth-first, in child order, e.g. a row's title before its subtitle.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        // An empty EditText reports its hint in brackets, as "[hint]"; a filled one falls through
        // to the TextView branch with its text.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            CharSequence hint = ((EditText) view).getHint();
            if (hint != null && hint.length() > 0) out.add("[" + hint + "]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and kept ones are trimmed.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Clicks the nearest clickable view around the visible text that contains {@code text}; false when none shows it. */
    public static boolean click(View root, String text) {
        View found = find(root, text);
        while (found != null && !found.isClickable()) {
            // The climb stops at the top of the tree, whose parent is not a View.
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        return found != null && found.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Why a user could not see, read or tap the view, or null when they can: it must be shown (it and its
     * parents visible), laid out at least 8dp each way, at least partly inside its window, and a text must
     * not be blank nor cut by a box too small for it.
     */
    public static String unusable(View view) {
        // App and framework resource ids carry a nonzero top byte; looking up a name for any other
        // id would throw.
        String name = view.getId() == View.NO_ID || view.getId() >>> 24 == 0    // no id, or one of View.generateViewId()
                ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown()) return name + " is not shown";
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return name + " is " + view.getWidth() + "x" + view.getHeight();
        // 8 dp in pixels: at density 2.0 that is 16 px.
        int least = Math.round(8 * view.getResources().getDisplayMetrics().density);
        if (view.getWidth() < least || view.getHeight() < least) return name + " is only " + view.getWidth() + "x" + view.getHeight();
        // False when the view is wholly clipped away or off the window.
        if (!view.getGlobalVisibleRect(new Rect())) return name + " lies outside its window";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText is judged by its hint; EditTexts may have neither text nor hint.
            CharSequence shown = text instanceof EditText && text.getText().length() == 0 ? text.getHint() : text.getText();
            if (!(text instanceof EditText) && (shown == null || shown.toString().trim().isEmpty())) return name + " shows no text";
            int room = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
            // One pixel of slack absorbs rounding between measured and laid-out widths.
            if (text instanceof EditText && shown != null && text.getPaint().measureText(shown.toString()) > room + 1) {
                return name + " cuts its hint \"" + shown + "\" (" + text.getWidth() + "x" + text.getHeight() + ")";
            }
            // No layout yet means the cut check is skipped; a laid-out text taller than its inner
            // box by more than a pixel has lines cut off.
            if (text.getLayout() != null && text.getLayout().getHeight() > text.getHeight() - text.getTotalPaddingTop()
                    - text.getTotalPaddingBottom() + 1) {
                return name + " cuts its text \"" + shown + "\" (" + text.getWidth() + "x" + text.getHeight() + ")";
            }
        }
        return null;
    }

    /** Fails naming each view a user could not see, read or tap (see {@link #unusable}). */
    public static void assertUsable(View... views) {
        // Every view is checked before failing, so one failure names all the problems at once.
        StringBuilder problems = new StringBuilder();
        for (View view : views) {
            String problem = unusable(view);
            if (problem != null) problems.append(problem).append("; ");
        }
        if (problems.length() > 0) Assert.fail(problems.toString());
    }

    /**
     * A dump of the screen and of each dialog still showing, for failure messages.
     */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + ": "
                + texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                sb.append("\n   dialog: ").append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }
}
