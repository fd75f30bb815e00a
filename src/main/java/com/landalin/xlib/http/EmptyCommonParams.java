/*
 * No-op CommonParams: saved parameters are discarded and each getParams call returns a new empty
 * map, so ParamInterceptor has no common parameters to insert.
 */
package com.landalin.xlib.http;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 用于屏蔽{@link ParamInterceptor}插入公共参数的功能
 */
public class EmptyCommonParams implements CommonParams {

    @Override
    public void saveParams(@NonNull Map<String, String> params) {

    }

    @NonNull
    @Override
    public Map<String, String> getParams() {
        return new ArrayMap<>();
    }
}
