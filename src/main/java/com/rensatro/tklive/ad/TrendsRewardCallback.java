/*
 * Adapts the shared API callback to a Kotlin function, so callers receive the trends reward
 * response in one call whatever the request outcome.
 */
package com.rensatro.tklive.ad;

import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.TrendsRewardResp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TrendsRewardCallback extends ApiResultCallback<TrendsRewardResp> {

    final Function1<? super TrendsRewardResp, Unit> callback;

    TrendsRewardCallback(Function1<? super TrendsRewardResp, Unit> callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, TrendsRewardResp resp, Exception e) {
        // The success flag and exception are dropped, so on failure the function sees only a null
        // response.
        this.callback.invoke(resp);
    }

}
