/*
 * Gson type token for a string-keyed map of string-to-integer maps.
 */
package com.rensatro.tklive.ad;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class AdConfigTypeToken extends TypeToken<Map<String, ? extends Map<String, ? extends Integer>>> {

    AdConfigTypeToken() {
    }
}
