package com.rensatro.tklive.network;

/**
 * 网络状态
 */
public enum NetworkState {
    /** 无网络 */
    NONE,
    WIFI,
    /** 移动数据 */
    MOBILE,
    /** 其他连接（有线、VPN 等） */
    OTHER
}
