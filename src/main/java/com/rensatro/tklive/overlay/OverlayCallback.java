package com.rensatro.tklive.overlay;

/**
 * 向用户说明申请悬浮窗权限的原因后，继续申请或放弃
 */
public interface OverlayCallback {
    /** 继续：打开系统的悬浮窗权限设置页 */
    void execute();

    /** 放弃：按拒绝处理 */
    void cancel();
}
