/*
 * Adapts a version-check response to the update manager's UpdateInfo. is_update answers
 * hasNewVersion, is_important answers isMust, and file_md5, content and url supply the MD5, log
 * and APK URL.
 */
package com.rensatro.tklive.model;

import androidx.annotation.Nullable;

import com.landalin.updatemanager.model.UpdateInfo;

public class VersionInfo extends BaseResult implements UpdateInfo {
    public boolean is_update;
    public boolean is_important;
    public String file_md5;
    public String title;
    public String content;
    public String time;
    public String url;
    public String version;

    @Nullable
    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean hasNewVersion() {
        return is_update;
    }

    /**
     * No size field exists here, so this method always returns null.
     */
    @Nullable
    public String getApkSize() {
        return null;
    }

    @Nullable
    @Override
    public String getApkMD5() {
        return file_md5;
    }

    @Nullable
    @Override
    public String getLog() {
        return content;
    }

    @Override
    public String getApkUrl() {
        return url;
    }

    @Override
    public boolean isMust() {
        return is_important;
    }
}
