/*
 * Receives a loaded UpdateInfo; UpdateManager's implementation records hasUpdate and then opens
 * the dialog or reports no update.
 */
package com.landalin.updatemanager;

import androidx.annotation.NonNull;

import com.landalin.updatemanager.model.UpdateInfo;

/**
 * 版本信息加载完成后交给 UpdateManager 的回调
 */
public interface UpdateCallback {
    void onVersionLoaded(@NonNull UpdateInfo info);
}
