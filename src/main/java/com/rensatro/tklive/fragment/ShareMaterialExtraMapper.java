package com.rensatro.tklive.fragment;

import com.rensatro.tklive.model.CommodityMaterialExtra;

import e.a.t.d_2;

/**
 * Hands each CommodityMaterialExtra to ShareMaterialFragment and passes it on unchanged.
 */
public final class ShareMaterialExtraMapper implements d_2 {
    public static final ShareMaterialExtraMapper INSTANCE = new ShareMaterialExtraMapper();

    private ShareMaterialExtraMapper() {
    }

    @Override
    public final Object apply(Object t) {
        CommodityMaterialExtra it = (CommodityMaterialExtra) t;
        ShareMaterialFragment.withQrCode(it);
        return it;
    }
}
