/*
 * Static helpers around kotlin.Pair, callable from Java.
 */
package com.rensatro.tklive.model;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class MPairKt {

    /**
     * Wraps the two values in a new Pair.
     */
    public static final <A, B> Pair<A, B> to(A first, B second) {
        return new Pair<>(first, second);
    }

    /**
     * Returns a two-element list ordered first, then second.
     */
    public static final <T> List<T> toList(Pair<? extends T, ? extends T> pair) {
        return CollectionsKt.listOf(pair.getFirst(), pair.getSecond());
    }
}
