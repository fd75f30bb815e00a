package com.sdyjjj.yjys;

import android.app.Dialog;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

/** The content view of the dialog shown last. */
final class ShadowDialogRoot {
    private ShadowDialogRoot() {
    }

    static View latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the content frame is the dialog's own layout; with no dialog shown
        // this throws.
        return ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }
}
