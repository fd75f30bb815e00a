/*
 * Passes an observable through unchanged, as one shared raw instance that
 * CommonUtils.identityTransformer casts to any element type.
 */
package com.rensatro.tklive.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public final class IdentityTransformer implements ObservableTransformer {
    public static final IdentityTransformer instance = new IdentityTransformer();

    private IdentityTransformer(){}

    @Override
    public final ObservableSource apply(Observable upstream) {
        return upstream;
    }
}
