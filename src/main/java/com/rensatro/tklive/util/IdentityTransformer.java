package com.rensatro.tklive.util;

import e.a.i_2;
import e.a.l;
import e.a.m;

public final class IdentityTransformer implements m {
    public static final IdentityTransformer instance = new IdentityTransformer();

    private IdentityTransformer(){}

    @Override
    public final l a(i_2 upstream) {
        return upstream;
    }
}
