package com.rensatro.tklive.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.model.VipLev;
import com.landalin.xlib.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSession {
    public static String liveId;
    public static String wid;
    public static String unid;
    public static String groupId;
    public static boolean flagE; public static boolean flagF;
    public static boolean isBroadcast;
    public static String broadcastName;
    public static boolean flagI; public static boolean flagJ;
    public static boolean flagK; public static boolean flagL;
    public static boolean flagM;
    public static List<VipLev> vipLevels;

    public static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("wid", wid);
        params.put("video_id", liveId);
        params.put("live_id", liveId);
        params.put("group_id", groupId);
        params.put("unid", unid);
        return params;
    }

    public static VipLev getVipLev(int grade) {
        if (vipLevels == null) {
            // 请求列表
            EventBus.sender(EventCodes.FETCH_VIP_LEVELS).post();
            return null;
        }
        return grade == 0 ? null : vipLevels.get(grade - 1);
    }

    public static void reset() {
        liveId = "";
        wid = "";
        unid = "";
        groupId = "";
        flagJ = flagE = flagF = false;
        isBroadcast = false;
        broadcastName = "";
        flagI = flagK = flagL = flagM = false;
    }

    public static void restore(@Nullable Bundle state) {
        if (state != null) {
            liveId = state.getString("LIVE_ID");
            wid = state.getString("WID");
            unid = state.getString("UNID");
            groupId = state.getString("GROUP_ID");
            isBroadcast = state.getBoolean("IS_BROADCAST");
            broadcastName = state.getString("BROADCAST_NAME");
        }
    }

    public static void save(@NonNull Bundle outState) {
        outState.putString("LIVE_ID", liveId);
        outState.putString("WID", wid);
        outState.putString("UNID", unid);
        outState.putString("GROUP_ID", groupId);
        outState.putBoolean("IS_BROADCAST", isBroadcast);
        outState.putString("BROADCAST_NAME", broadcastName);
    }
}
