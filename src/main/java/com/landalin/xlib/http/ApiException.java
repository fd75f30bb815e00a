/*
 * Runtime exception carrying a numeric API result code beside its message, readable through
 * getCode.
 */
package com.landalin.xlib.http;

/**
 * API请求结果异常，当服务器请求处理发现错误，返回API请求的代码与消息
 */
public class ApiException extends RuntimeException {
    private int code;
    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
