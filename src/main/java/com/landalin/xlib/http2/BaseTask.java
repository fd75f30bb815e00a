/*
 * Base for event tasks that wrap each run in a progress dialog, controlled by the ProgressTag
 * carried in the message. execute shows progress, calls the subclass's doExecute, then hides
 * progress. Two helpers pick Map and Pair arguments out of a parameter array.
 */
package com.landalin.xlib.http2;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventTask;
import com.landalin.xlib.progress.ProgressManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseTask implements EventTask {
    @Override
    public final void execute(@NonNull EventMessage message) throws Exception {
        ProgressTag tag = message.getValue(ProgressTag.class);
        showProgress(tag);
        try {
            doExecute(message);
        } finally {
            hideProgress(tag);
        }
    }

    protected void hideProgress(ProgressTag progress) {
        // Without a tag the progress is shown by default
        boolean visible = progress == null || progress.isVisible();
        if (visible) {
            ProgressManager.getInstance().dismiss();
        }
    }

    protected void showProgress(ProgressTag progress) {
        // Uses the same visibility rule as hideProgress, so the dismiss matches the show. A null
        // tag shows a dialog with no text.
        boolean visible = progress == null || progress.isVisible();
        String text = progress == null ? null : progress.getText();
        if (visible) {
            ProgressManager.getInstance().showMessage(text);
        }
    }

    protected abstract void doExecute(@NonNull EventMessage message) throws Exception;


    // Returns the first Map among the params, or an empty map
    protected static Map<String, Object> extractMap(Object[] data) {
        // The cast is unchecked. When no Map is present, a fresh empty map is returned, so writes
        // to it do not reach data.
        for (Object param : data) {
            if (param instanceof Map) {
                return (Map) param;
            }
        }
        return new ArrayMap<>();
    }

    protected static List<Pair<String, Object>> extractPairs(Object[] data) {
        // Collects every Pair in array order without checking its type arguments.
        List<Pair<String, Object>> pairs = new ArrayList<>();
        for (Object param : data) {
            if (param instanceof Pair) {
                pairs.add((Pair<String, Object>) param);
            }
        }
        return pairs;
    }

}
