/*
 * Wraps a fragment update as a Kotlin no-argument function: invoking it decodes a ListModel from
 * the event message with a type token, then changes the fragment's binding views, adapter and
 * params map. Everything it touches belongs to the fragment passed in, so it must run while that
 * fragment's binding exists.
 */
package com.rensatro.tklive.fragment;

import android.view.View;

import com.rensatro.tklive.model.ListModel;
import com.landalin.xlib.eventbus.EventMessage;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Applies a loaded page of live rooms to the fragment: toggles the empty view,
 * fills or appends the adapter and stores the next offset.
 */
final class RoomListLoadAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
    final LiveRoomsFragment fragment;
    final EventMessage message;

    @Override
    public Unit invoke() {
        // The work lives in onResult; invoke only returns Unit so the object satisfies Function0.
        onResult();
        return Unit.INSTANCE;
    }

    public final void onResult() {
        ListModel listModel = (ListModel) this.message.getData(new LiveRoomListTypeToken().getType());
        // With no decodable data the fragment is left untouched, including its stored offset.
        if (listModel == null) {
            return;
        }
        LiveRoomsFragment liveRoomsFragment = this.fragment;
        // The flag passed is true exactly when the result is empty, matching the empty-view branch
        // below.
        liveRoomsFragment.updateButtonVisibility(listModel.getTotal() == 0);
        if (listModel.getTotal() == 0) {
            liveRoomsFragment.binding.viewEmpty.setVisibility(View.VISIBLE);
            liveRoomsFragment.binding.refreshLayout.setVisibility(View.GONE);
        } else {
            liveRoomsFragment.binding.viewEmpty.setVisibility(View.GONE);
            liveRoomsFragment.binding.refreshLayout.setVisibility(View.VISIBLE);
            // The first page replaces the list, later pages are appended
            if (listModel.getOffset() == 1) {
                liveRoomsFragment.adapter.replaceAll(listModel.getList());
            } else {
                liveRoomsFragment.adapter.addAll(listModel.getList());
            }
            // When hasMore is false the refresh layout is told there is no more data.
            liveRoomsFragment.binding.refreshLayout.setNoMoreData(!listModel.getHasMore());
        }
        // Runs after both branches, so an empty result still records its offset; an offset of 1 is
        // stored as the string "1".
        liveRoomsFragment.params.put("offset", String.valueOf(listModel.getOffset()));
    }

    RoomListLoadAction(EventMessage eventMessage, LiveRoomsFragment liveRoomsFragment) {
        // Arity 0 matches Function0.
        super(0);
        this.message = eventMessage;
        this.fragment = liveRoomsFragment;
    }
}
