/*
 * Callback carrying an item position and an untyped payload for it.
 */
package com.rensatro.tklive.common;

public interface IndexedEventListener {
    void onIndexedEvent(int index, Object data);
}
