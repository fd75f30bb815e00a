/*
 * Callback that hands a DialogFragment back to its listener when the dialog reports an event.
 */
package com.rensatro.tklive.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public interface DialogFragmentListener {
    void onDialogEvent(@NonNull DialogFragment dialog);
}
