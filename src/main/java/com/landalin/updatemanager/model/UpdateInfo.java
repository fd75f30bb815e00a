/*
 * Version check result that UpdateManager reads to decide on and fill its update dialog.
 */
package com.landalin.updatemanager.model;

/**
 * 新版本信息，由服务器的版本检查结果提供
 */
public interface UpdateInfo {
    String getVersion();

    boolean hasNewVersion();

    String getApkMD5();

    String getLog();

    String getApkUrl();

    boolean isMust();
}
