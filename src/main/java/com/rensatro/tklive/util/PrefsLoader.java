/*
 * Supplies the app's private SharedPreferences file named "info"; PrefsHelper passes this to lazy,
 * so invoke runs once.
 */
package com.rensatro.tklive.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensatro.tklive.TKApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PrefsLoader extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
    public static final PrefsLoader instance = new PrefsLoader();

    @Override
    public final SharedPreferences invoke() {
        return TKApplication.Companion.getAppContext().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    PrefsLoader() {
        // Arity 0 matches Function0.
        super(0);
    }
}
