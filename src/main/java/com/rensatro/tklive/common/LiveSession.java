/*
 * Process-wide store for the current live room. Its identifiers, live state flags and feature
 * switches are static fields that any code can read and write. buildParams turns the identifiers
 * into request parameters. save and restore carry six of the fields through a Bundle. reset clears
 * the identifiers and the live state between sessions. getVipLev reads the VIP level list, and if
 * the list is not yet loaded it posts LIVE_INIT and returns null, so callers have to ask again
 * later.
 */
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
    /**
     * buildParams sends this value under both the video_id key and the live_id key.
     */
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
    /**
     * Indexed by grade minus one. It stays null until code outside this class fills it in, and
     * getVipLev takes null to mean not yet loaded.
     */
    public static List<VipLev> vipLevels;

    // 直播状态，reset() 时清除
    /** 正在推流直播 */
    public static boolean isLiving;
    /** 录屏直播（否则为摄像头直播） */
    public static boolean isScreenCapture;
    public static boolean isPking;
    /** 正在与其他主播连线 */
    public static boolean isLinking;
    /** 横屏直播 */
    public static boolean isLandscape;
    /** 打开了应用内的其他页面，直播页进入后台时不暂停推流（回到直播页时清除） */
    public static boolean isSubPageOpen;
    /** 官方主账号（live-init 的 isSysMain） */
    public static boolean isSysMain;

    // 功能开关
    public static boolean isRelayMode;
    public static boolean isPromotionMode;
    /** 更多菜单中显示"录屏直播/视频直播"切换 */
    public static boolean canSwitchCapture;
    /** 直播页进入后台时保持推流 */
    public static boolean keepAlive;
    public static boolean motionLocked;
    public static boolean motionDisabled;
    public static boolean adsHidden;
    public static boolean goodsViewDisabled;
    public static boolean hideFlux;
    public static boolean useAltPosition;
    public static boolean isBusy;
    public static boolean isOccupied;
    public static boolean isLinkPending;
    /** 把 IM 消息交给 PK、连线插件处理 */
    public static boolean pluginEnabled = true;
    /** 暖场提示（放个音乐暖暖场）随模式切换更新 */
    public static boolean musicHintEnabled = true;
    public static boolean skipMusicHint;
    /** 键盘弹出时不上移消息列表 */
    public static boolean keyboardAdjustDisabled;
    /** 开播前不显示直播方式的选择 */
    public static boolean keepLiveModeHidden;

    public static Map<String, String> buildParams() {
        // A new map on each call. Fields that were never set go in as null values, and after reset
        // they go in as empty strings.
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
            EventBus.sender(EventCodes.LIVE_INIT).post();
            return null;
        }
        // Grade 0 means no level. Grade 3 returns vipLevels.get(2), and a grade above the list
        // size throws IndexOutOfBoundsException.
        return grade == 0 ? null : vipLevels.get(grade - 1);
    }

    /**
     * Identifiers become empty strings, not null. The feature switches and vipLevels keep their
     * values.
     */
    public static void reset() {
        liveId = "";
        wid = "";
        unid = "";
        groupId = "";
        flagJ = flagE = flagF = false;
        isBroadcast = false;
        broadcastName = "";
        flagI = flagK = flagL = flagM = false;
        isLiving = isScreenCapture = isPking = isLinking = isLandscape = isSubPageOpen = isSysMain = false;
    }

    public static void restore(@Nullable Bundle state) {
        // A null bundle leaves the current values untouched.
        if (state != null) {
            // Keys must match those used in save. A missing key gives null for strings and false
            // for isBroadcast.
            liveId = state.getString("LIVE_ID");
            wid = state.getString("WID");
            unid = state.getString("UNID");
            groupId = state.getString("GROUP_ID");
            isBroadcast = state.getBoolean("IS_BROADCAST");
            broadcastName = state.getString("BROADCAST_NAME");
        }
    }

    public static void save(@NonNull Bundle outState) {
        // Only these six fields survive recreation, and the live state flags and switches are not
        // saved.
        outState.putString("LIVE_ID", liveId);
        outState.putString("WID", wid);
        outState.putString("UNID", unid);
        outState.putString("GROUP_ID", groupId);
        outState.putBoolean("IS_BROADCAST", isBroadcast);
        outState.putString("BROADCAST_NAME", broadcastName);
    }
}
