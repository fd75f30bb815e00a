/*
 * Response bodies implement this; a false isSuccess makes ResponseObserver report a
 * ServerException built from getCode and getMessage.
 */
package com.landalin.xlib.http;

/**
 * http请求返回数据的接口，ResponseObserver据此判断请求是否成功
 */
public interface BaseResponse {
    boolean isSuccess();
    int getCode();
    String getMessage();
}
