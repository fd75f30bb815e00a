/*
 * Holds the fixed int event codes used as EventBus keys and hands out more codes at runtime. The
 * bus compares codes only for equality, so their values need only be distinct.
 */
package com.rensatro.tklive;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * EventBus 的事件代码，各不相同；newCode 在运行时分配新的代码
 */
public final class EventCodes {
    /**
     * Fixed codes lie between 1 and 102 with unused numbers between them; a new constant must take
     * a number not already listed.
     */
    public static final int ACC_ANCHOR_LIST = 1;
    public static final int ACC_LIST = 2;
    public static final int ACC_REFUSE = 4;
    public static final int ACC_SET_NEVER_RECEIVE = 5;
    public static final int ACC_START = 6;
    public static final int ACC_STOP = 7;
    public static final int AD_DISPLAY_STATE = 8;
    public static final int AUXILIARY_DEFINE = 12;
    public static final int AUXILIARY_FUNC = 13;
    public static final int AUX_LIVE_POSITION = 16;
    public static final int AUX_PRO_POSITION = 17;
    public static final int BOTTOM_MENU_CLICK = 19;
    public static final int CANCEL_PRODUCT = 20;
    public static final int CLOSE_LINK_LIST = 21;
    public static final int CLOSE_LINK_LIST_DIALOG = 22;
    public static final int COMMODITY_SELECTED = 27;
    public static final int COMMUNITY_MERCHANT_CHANGED = 29;
    public static final int DISMISS_AD_DIALOG = 30;
    public static final int DISMISS_CATEGORY_DIALOG = 31;
    public static final int EAR_MONITORING_CHANGED = 33;
    public static final int EXPLAIN_COMMODITY = 36;
    public static final int EXPLAIN_START = 37;
    public static final int EXPLAIN_STARTED = 38;
    public static final int FOCUS_CHANGED = 40;
    public static final int INVITATION_RANK_CLOSED = 42;
    public static final int INVITATION_RANK_SELECTED = 43;
    public static final int LIVE_CAN = 45;
    public static final int LIVE_INIT = 46;
    public static final int LIVE_MEMBER_LIST = 47;
    public static final int LIVE_ROOM_LIST = 49;
    public static final int LIVE_SETTING_CHANGED = 50;
    public static final int LOAD_PRODUCT_SELECTION = 51;
    public static final int MATERIAL_ADDED = 52;
    public static final int MATERIAL_DELETED = 53;
    public static final int MATERIAL_PUBLISHED = 54;
    public static final int MUSIC_COLLECT = 55;
    public static final int MUSIC_PLAY = 57;
    public static final int MUSIC_PLAY_INDEX = 58;
    public static final int PAY_RESULT = 61;
    public static final int PIN_PRODUCT = 62;
    public static final int PK_ANCHOR_LIST = 63;
    public static final int PK_INTERRUPT = 64;
    public static final int PK_RECEIVE_CONTINUE = 67;
    public static final int PK_REFUSE = 68;
    public static final int PK_SET_NEVER_RECEIVE = 69;
    public static final int PK_SET_VOICE = 70;
    public static final int PK_START = 71;
    public static final int PK_STOP = 72;
    public static final int PK_SYNC_STATUS = 73;
    public static final int PRODUCT_TOGGLED = 76;
    public static final int PUBLISH_MATERIAL = 77;
    public static final int SCREEN_CAPTURE_MODE_CHANGED = 81;
    public static final int SELECT_ANCHOR = 82;
    public static final int SERVER_STATUS = 85;
    public static final int SHARE = 86;
    public static final int SHOW_PRODUCT = 88;
    public static final int START_LIVE = 89;
    public static final int TRANS_LIST = 94;
    public static final int TRANS_LIVE_CHANGED = 95;
    public static final int UPDATE_LIVE_PRODUCTS = 98;
    public static final int USER_INFO = 99;
    public static final int VIDEO_PLAY_STATE = 100;
    public static final int VISITOR_MANAGER_SPEAK_CHANGED = 101;
    public static final int VISITOR_SPEAK_CHANGED = 102;

    /**
     * Runtime codes start above every fixed code: the first newCode call returns 10001, then
     * 10002. They cannot clash with the constants as long as those stay below 10001.
     */
    private static final AtomicInteger next = new AtomicInteger(10000);

    /**
     * incrementAndGet gives every caller, on any thread, a distinct code. Codes are not reused and
     * start again from 10001 in each process, so they are not stable across runs.
     */
    public static int newCode() {
        return next.incrementAndGet();
    }

    /**
     * No instances; everything here is used statically.
     */
    private EventCodes() {
    }
}
