/*
 * Gives typed read and write access to one lazily opened SharedPreferences file, and copies a
 * login response into it. Reads and writes choose the SharedPreferences call from the runtime
 * class of the default or value, so a key must be read back with a default of the same boxed type
 * it was stored with; reading a key stored as a long with an Integer default makes getInt throw
 * ClassCastException. Every access goes through getPrefs, which opens the file through PrefsLoader
 * on first use.
 */
package com.rensatro.tklive.util;

import android.content.SharedPreferences;

import com.rensatro.tklive.ad.AdManager;
import com.rensatro.tklive.model.LoginInfo;
import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class PrefsHelper {
    public static final PrefsHelper instance = new PrefsHelper();

    /**
     * Kotlin's lazy with no mode argument is synchronized, so the file is opened once, on the
     * first getPrefs call from any thread, and that call needs the application context to exist.
     */
    private static final Lazy prefs = LazyKt.lazy(PrefsLoader.instance);

    private PrefsHelper() {}

    /**
     * The branch comes from def, not from what is stored: getPref("live_definition", 1) takes the
     * Integer branch and calls getInt. A null def, or a Double or Set default, matches no branch
     * and throws IllegalArgumentException; the unchecked cast assumes T is the boxed type of def.
     */
    public final static <T> T getPref(String key, T def) {
        SharedPreferences prefs = instance.getPrefs();
        Object result;
        if (def instanceof Long) {
            result = prefs.getLong(key, ((Number) def).longValue());
        } else if (def instanceof String) {
            result = prefs.getString(key, (String) def);
        } else if (def instanceof Integer) {
            result = prefs.getInt(key, ((Number) def).intValue());
        } else if (def instanceof Boolean) {
            result = prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            result = prefs.getFloat(key, ((Number) def).floatValue());
        } else {
            // Set<String> is not supported
            throw new IllegalArgumentException("Type Error, cannot be got!");
        }
        return (T) result;
    }

    private SharedPreferences getPrefs() {
        return (SharedPreferences)prefs.getValue();
    }

    /**
     * Writes one value with apply. A null value writes nothing and returns null instead of Unit,
     * and the editor obtained above is dropped unapplied; an unsupported type throws before
     * anything is applied.
     */
    public static final Unit putPref(String key, Object t) {
        SharedPreferences.Editor editor = instance.getPrefs().edit();
        SharedPreferences.Editor edited;
        if (t == null) {
            edited = null;
        } else if (t instanceof Long) {
            edited = editor.putLong(key, ((Number) t).longValue());
        } else if (t instanceof String) {
            edited = editor.putString(key, (String) t);
        } else if (t instanceof Integer) {
            edited = editor.putInt(key, ((Number) t).intValue());
        } else if (t instanceof Boolean) {
            edited = editor.putBoolean(key, (Boolean) t);
        } else if (t instanceof Float) {
            edited = editor.putFloat(key, ((Number) t).floatValue());
        } else {
            // Set<String> is not supported
            throw new IllegalArgumentException("Type Error, cannot be saved!");
        }
        if (edited != null) {
            edited.apply();
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * Save multi preferences to sp-file
     * */
    public static final void putPrefs(Pair<String, ? extends Object>... pairs) {
        // One editor collects every pair and a single apply commits them together. Null values are
        // skipped, so the stored value for that key stays; an unsupported type throws before apply
        // and discards the whole batch.
        SharedPreferences.Editor editor = instance.getPrefs().edit();
        for (Pair<String, ? extends Object> pair : pairs) {
            Object t;
            String key = pair.getFirst();
            t = pair.getSecond();
            if (t == null) continue;
            if (t instanceof Long) {
                editor.putLong(key, ((Number) t).longValue());
            } else if (t instanceof String) {
                editor.putString(key, (String) t);
            } else if (t instanceof Integer) {
                editor.putInt(key, ((Number) t).intValue());
            } else if (t instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) t).booleanValue());
            } else if (t instanceof Float) {
                editor.putFloat(key, ((Number) t).floatValue());
            } else {
                // Set<String> is not supported
                throw new IllegalArgumentException("Type Error, cannot be saved!");
            }
        }
        editor.apply();
    }

    /**
     * Remove preferences by key
     * */
    public final void removePref(String key) {
        getPrefs().edit().remove(key).apply();
    }

    /**
     * Save login info to sp-file
     * */
    public final void saveLoginInfo(LoginInfo loginInfo) {
        // Read before putPrefs overwrites user_id, so the check at the end compares the previous
        // account with the new one; an empty string means no account was stored.
        String currentUserId = getPref("user_id", "");
        String coinName = loginInfo.getAds_gold_alis();
        if (coinName != null)
            AdManager.instance.setCoinName(coinName);

        AdManager.instance.setAdSwitch(loginInfo.getAds_switch());
        AdManager.instance.setAdAlert(loginInfo.getAds_alert());
        AdManager.instance.setAdConfigCache(null);  // clear cache
        // Stays empty when the login has no ad configuration, so an older ad_config is overwritten
        // with an empty string rather than kept.
        String adsConfig = "";
        if (loginInfo.getAds_cfg() != null)
            adsConfig = new Gson().toJson(loginInfo.getAds_cfg());

        // Null fields are skipped by putPrefs and keep their old stored values, while the last
        // three fields map null to an empty string and so are always overwritten.
        putPrefs(new Pair<>("user_id", loginInfo.getUser_id()),
                new Pair<>("phone", loginInfo.getPhone()),
                new Pair<>("name", loginInfo.getName()),
                new Pair<>("avatar", loginInfo.getAvatar()),
                new Pair<>("token", loginInfo.getAccess_token()),
                new Pair<>("is_certificated", loginInfo.is_auth()),
                new Pair<>("mqtt_server_uri", loginInfo.getTcp_url()),
                new Pair<>("platform_id", loginInfo.getPlatform_id()),
                new Pair<>("platform_name", loginInfo.getTitle()),
                new Pair<>("platform_api", loginInfo.getApi()),
                new Pair<>("platform_count", loginInfo.getTotal()),
                new Pair<>("merchant_id", loginInfo.getWid()),
                new Pair<>("merchant_name", loginInfo.getMerchant_name()),
                new Pair<>("live_room_count", loginInfo.getNum()),
                new Pair<>("ad_switch", loginInfo.getAds_switch()),
                new Pair<>("coin_name", loginInfo.getAds_gold_alis()),
                new Pair<>("ad_alert", loginInfo.getAds_alert()),
                new Pair<>("ad_config", adsConfig),
                new Pair<>("YYSID", loginInfo.getYys_id() == null ? "" : loginInfo.getYys_id()),
                new Pair<>("YYSName", loginInfo.getYys_name() == null ? "" : loginInfo.getYys_name()),
                new Pair<>("UNID", loginInfo.getUnid() == null ? "" : loginInfo.getUnid()));

        // Example: stored "42" and new user "57" removes both merchant keys; stored "" or the same
        // id keeps them. areEqual is a null-safe equals.
        if (currentUserId.length() > 0 && !Intrinsics.areEqual(currentUserId, loginInfo.getUser_id())) {
            // Login another account
            removePref("community_curr_merchant");  // clear merchant info
            removePref("vm_curr_merchant");
        }
    }
}
