/*
 * Kotlin-compatible no-argument lambda that, when invoked, reads one event message twice: once as
 * a BaseResult to update the shared server time, and once as a JsonObject to set the fragment's
 * canCreate flag.
 */
package com.rensatro.tklive.fragment;

import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.util.CommonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landalin.xlib.eventbus.EventMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CanCreateCallback extends Lambda implements Function0 {
    final EventMessage event;
    final LiveRoomsFragment fragment;


    @Override
    public Object invoke() {
        updateFromEvent();
        return Unit.INSTANCE;
    }

    public final void updateFromEvent() {
        // Scales servertime by 1000, so a value of 5 is stored as 5000.
        CommonUtils.setServerTime(event.getValue(BaseResult.class).getServertime() * 1000L);
        JsonObject object = event.getValue(JsonObject.class);
        JsonElement element = object.get("can_create");
        // An absent "can_create" key yields false.
        fragment.canCreate = element != null && element.getAsBoolean();
    }

    CanCreateCallback(EventMessage event, LiveRoomsFragment fragment) {
        // Arity 0 matches Function0.
        super(0);
        this.event = event;
        this.fragment = fragment;
    }
}
