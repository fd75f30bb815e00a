/*
 * ApiException subtype that ResponseObserver builds when a BaseResponse reports failure, keeping
 * its code and message.
 */
package com.landalin.xlib.http;

/**
 * 服务器响应异常
 */
public class ServerException extends ApiException {
    public ServerException(int code, String msg) {
        super(code, msg);
    }

}
