/*
 * Extends PostRequest, passing the URL and Type straight to its constructor.
 */
package com.rensatro.tklive.http;

import androidx.annotation.NonNull;

import com.landalin.xlib.http2.PostRequest;

import java.lang.reflect.Type;

// 创建后可替换请求地址的请求
public class TypedParamRequest extends PostRequest {
    public TypedParamRequest(@NonNull String url, @NonNull Type type) {
        super(url, type);
    }

    public void setUrl(@NonNull String url) {
        // Overwrites the url field inherited from PostRequest and leaves the Type given at
        // construction untouched.
        this.url = url;
    }

}
