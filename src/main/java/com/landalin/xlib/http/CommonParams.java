package com.landalin.xlib.http;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 公共参数接口，用于给网络传递公共参数
 */
public interface CommonParams {
    /**
     * 保存参数，以备下次获取参数
     * @param params 参数
     */
    void saveParams(@NonNull Map<String, String> params);

    /**
     * 获取参数
     * @return Map
     */
    @NonNull
    Map<String, String> getParams();
}
