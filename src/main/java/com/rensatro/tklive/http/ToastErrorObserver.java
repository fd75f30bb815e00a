/*
 * Base observer for API calls that shows any failure as a short toast, leaving the remaining
 * callbacks to subclasses.
 */
package com.rensatro.tklive.http;

import androidx.annotation.NonNull;

import com.rensatro.tklive.util.CommonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landalin.xlib.http.ApiObserver;

public abstract class ToastErrorObserver<T> extends ApiObserver<T> {

    @Override
    protected void onFailure(@NonNull Exception e) {
        ToastUtils.showShort(CommonUtils.getErrorMessage(e));
    }
}
