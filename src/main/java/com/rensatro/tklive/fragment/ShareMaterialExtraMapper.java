/*
 * An RxJava Function singleton for use in map chains: it casts each item to
 * CommodityMaterialExtra, passes it to ShareMaterialFragment.withQrCode, and emits the same
 * instance.
 */
package com.rensatro.tklive.fragment;

import com.rensatro.tklive.model.CommodityMaterialExtra;

import io.reactivex.functions.Function;

/**
 * Hands each CommodityMaterialExtra to ShareMaterialFragment and passes it on unchanged.
 */
public final class ShareMaterialExtraMapper implements Function {
    public static final ShareMaterialExtraMapper INSTANCE = new ShareMaterialExtraMapper();

    private ShareMaterialExtraMapper() {
    }

    @Override
    public final Object apply(Object t) {
        // Items of any other type throw ClassCastException here.
        CommodityMaterialExtra it = (CommodityMaterialExtra) t;
        ShareMaterialFragment.withQrCode(it);
        return it;
    }
}
