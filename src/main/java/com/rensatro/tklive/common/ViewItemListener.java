/*
 * Callback for an event on a view, with its item data and position.
 */
package com.rensatro.tklive.common;

import android.view.View;

public interface ViewItemListener<T> {
    void onViewEvent(View v, T data, int index);
}
