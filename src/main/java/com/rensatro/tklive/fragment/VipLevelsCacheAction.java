/*
 * Decodes a ListModel from an event message and overwrites the static VIP level list in
 * LiveSession, which other code shares.
 */
package com.rensatro.tklive.fragment;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.ListModel;
import com.landalin.xlib.eventbus.EventMessage;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Stores the received VIP levels in the shared session.
 */
final class VipLevelsCacheAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
    final EventMessage message;

    @Override
    public Unit invoke() {
        onResult();
        return Unit.INSTANCE;
    }

    public final void onResult() {
        ListModel listModel = (ListModel) this.message.getData(new VipLevListType().getType());
        // A missing result sets the cached levels to null rather than keeping the previous list.
        LiveSession.vipLevels = listModel == null ? null : listModel.getList();
    }

    VipLevelsCacheAction(EventMessage eventMessage) {
        // Arity 0 matches Function0.
        super(0);
        this.message = eventMessage;
    }
}
