package com.rensatro.tklive.fragment;

import com.rensatro.tklive.model.ListModel;
import com.landalin.xlib.eventbus.EventMessage;

import g.d0.d.m;
import g.w;

/**
 * Applies a loaded page of live rooms to the fragment: toggles the empty view,
 * fills or appends the adapter and stores the next offset.
 */
final class RoomListLoadAction extends m implements g.d0.c.a<w> {
    final LiveRoomsFragment fragment;
    final EventMessage message;

    @Override
    public w invoke() {
        onResult();
        return w.a;
    }

    public final void onResult() {
        ListModel listModel = (ListModel) this.message.getData(new LiveRoomListTypeToken().getType());
        if (listModel == null) {
            return;
        }
        LiveRoomsFragment liveRoomsFragment = this.fragment;
        LiveRoomsFragment.updateCreateVisibility(liveRoomsFragment, listModel.getTotal() == 0);
        if (listModel.getTotal() == 0) {
            LiveRoomsFragment.getBinding(liveRoomsFragment).emptyView.setVisibility(0);
            LiveRoomsFragment.getBinding(liveRoomsFragment).refreshLayout.setVisibility(8);
        } else {
            LiveRoomsFragment.getBinding(liveRoomsFragment).emptyView.setVisibility(8);
            LiveRoomsFragment.getBinding(liveRoomsFragment).refreshLayout.setVisibility(0);
            // The first page replaces the list, later pages are appended
            if (listModel.getOffset() == 1) {
                LiveRoomsFragment.getAdapter(liveRoomsFragment).setNewData(listModel.getList());
            } else {
                LiveRoomsFragment.getAdapter(liveRoomsFragment).addData(listModel.getList());
            }
            LiveRoomsFragment.getBinding(liveRoomsFragment).refreshLayout.setNoMoreData(!listModel.getHasMore());
        }
        LiveRoomsFragment.getParams(liveRoomsFragment).put("offset", String.valueOf(listModel.getOffset()));
    }

    RoomListLoadAction(EventMessage eventMessage, LiveRoomsFragment liveRoomsFragment) {
        super(0);
        this.message = eventMessage;
        this.fragment = liveRoomsFragment;
    }
}
