/*
 * Contract for showing, replacing, dismissing and querying a single progress message.
 */
package com.landalin.xlib.progress;

import android.content.Context;

public interface ProgressDisplay {
    void showMessageIn(Context context, CharSequence msg);

    void showMessage(CharSequence msg);

    void dismiss();

    boolean isShowing();
}
