package com.rensatro.tklive.fragment;

import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.LiveRoom;
import com.google.gson.c.a;

public final class RoomListTypeToken extends a<ListModel<LiveRoom>> {
    RoomListTypeToken() {
    }
}
