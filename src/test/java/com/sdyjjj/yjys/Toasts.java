package com.sdyjjj.yjys;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** The text of the latest toast, also of those AndroidUtilCode's ToastUtils shows (its own view, no text). */
public final class Toasts {
    private Toasts() {
    }

    public static String latest() {
        // Toasts posted to the main looper are shown first, so the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without its own view has its text in the shadow.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        // A toast with its own view is read from its android.R.id.message view.
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
