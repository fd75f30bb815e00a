/*
 * Runtime-retained type annotation whose value ApiClient uses as a service's base URL when no
 * explicit mapping exists.
 */
package com.landalin.xlib.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于给service接口类添加BaseUrl
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BaseUrl {
    String value();
}
