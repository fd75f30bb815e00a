/*
 * Adapts the shared API callback to a Kotlin function, so callers receive the track-video result
 * in one call whatever the request outcome.
 */
package com.rensatro.tklive.ad;

import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.TrackVideoResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TrackVideoCallback extends ApiResultCallback<TrackVideoResult> {

    final Function1<? super TrackVideoResult, Unit> callback;

    TrackVideoCallback(Function1<? super TrackVideoResult, Unit> callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(boolean success, TrackVideoResult result, Exception e) {
        // On failure the base class passes a null result, so the function must handle null.
        this.callback.invoke(result);
    }
}
