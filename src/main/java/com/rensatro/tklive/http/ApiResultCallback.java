/*
 * Base response observer that funnels success and failure into a single onResult hook, showing the
 * error message as a short toast first on failure.
 */
package com.rensatro.tklive.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensatro.tklive.util.CommonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landalin.xlib.http.ResponseObserver;

public abstract class ApiResultCallback<T> extends ResponseObserver<T> {

    @Override
    protected void onFailure(@NonNull Exception e) {
        String message = CommonUtils.getErrorMessage(e);
        ToastUtils.showShort(message);
        onResult(false, null, e);
    }

    @Override
    protected void onSuccess(@NonNull T t) {
        onResult(true, t, null);
    }


    /**
     * Does nothing by default; on success result is set and e is null, on failure the reverse.
     */
    protected void onResult(boolean success, @Nullable T result, @Nullable Exception e) {
    }

}
