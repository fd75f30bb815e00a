package com.rensatro.tklive.fragment;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.ListModel;
import com.landalin.xlib.eventbus.EventMessage;

import g.d0.d.m;
import g.w;

/**
 * Stores the received live room list in the shared session.
 */
final class RoomListCacheAction extends m implements g.d0.c.a<w> {
    final EventMessage message;

    @Override
    public w invoke() {
        onResult();
        return w.a;
    }

    public final void onResult() {
        ListModel listModel = (ListModel) this.message.getData(new RoomListTypeToken().getType());
        LiveSession.vipLevels = listModel == null ? null : listModel.getList();
    }

    RoomListCacheAction(EventMessage eventMessage) {
        super(0);
        this.message = eventMessage;
    }
}
