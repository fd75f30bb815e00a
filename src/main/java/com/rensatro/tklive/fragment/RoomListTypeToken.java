/*
 * Subclassing TypeToken keeps ListModel<LiveRoom> as a runtime type, so Gson can parse room lists.
 */
package com.rensatro.tklive.fragment;

import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.LiveRoom;
import com.google.gson.reflect.TypeToken;

public final class RoomListTypeToken extends TypeToken<ListModel<LiveRoom>> {
    RoomListTypeToken() {
    }
}
