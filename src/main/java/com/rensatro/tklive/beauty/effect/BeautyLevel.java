/*
 * Holds the adjustable skin settings of one numbered beauty level and converts them to and from
 * JSON. The constructor builds smoothing, whitening and ruddiness tunes, fills their default and
 * current values from two JSON objects, and puts them behind a leading "beautyDefault" entry that
 * stands for a reset to the preset. toJson writes the three current values back for storage, while
 * isDefault and resetToDefault compare or copy each tune's current value against its default.
 */
package com.rensatro.tklive.beauty.effect;

import com.rensatro.tklive.beauty.BeautyTune;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BeautyLevel {
    private List<BeautyTune> tunes;
    private int level;
    private JSONObject defaults;
    private JSONObject saved;
    private boolean selected;
    private BeautyTune ruddyTune;
    private BeautyTune whiteningTune;
    private BeautyTune smoothTune;

    public BeautyLevel(int level, JSONObject defaults, JSONObject saved, boolean selected) {
        this.level = level;
        this.defaults = defaults;
        this.saved = saved;
        this.selected = selected;
        // createTunes must run first, because loadTunes writes into the three tune fields and then
        // places them in the list.
        createTunes();
        loadTunes();
    }

    /**
     * Only keys present in saved are applied, and of those only the three known keys are used;
     * keys such as beautyThinFace are skipped. A tune whose key is absent from saved keeps the
     * values it was constructed with.
     */
    private void loadTunes() {
        Iterator<String> it = saved.keys();
        while (it.hasNext()) {
            String next = it.next();
            // optInt yields 0 when the key is missing from defaults, so a saved key with no preset
            // counterpart gets a default of 0.
            int d = defaults.optInt(next);
            int v = saved.optInt(next);
            if (next.equals("beautySmooth")) {
                smoothTune.setDefaultValue(d);
                smoothTune.setValue(v);
                continue;
            }

            if (next.equals("beautyWhitening")) {
                whiteningTune.setDefaultValue(d);
                whiteningTune.setValue(v);
                continue;
            }

            if (next.equals("beautyRuddy")) {
                ruddyTune.setDefaultValue(d);
                ruddyTune.setValue(v);
            }
        }

        // This entry is not a real setting: toJson and resetToDefault skip it by its key, and the
        // popup treats a tap on it as a reset request. Being added first, it sits at index 0 of
        // the list.
        BeautyTune tune = new BeautyTune("beautyDefault"
                , "使用预设"
                , R.mipmap.icon_effect_beauty
                , 0, 9, 0, 0, false);

        tunes = new ArrayList<>();
        tunes.add(tune);
        tunes.add(smoothTune);
        tunes.add(whiteningTune);
        tunes.add(ruddyTune);
    }

    private void createTunes() {
        smoothTune = new BeautyTune("beautySmooth", "磨皮", R.mipmap.icon_beau_whitening, 0, 9, 0, 0, false);
        whiteningTune = new BeautyTune("beautyWhitening", "美白", R.mipmap.icon_beau1, 0, 9, 0, 0, false);
        ruddyTune = new BeautyTune("beautyRuddy", "红润", R.mipmap.icon_beau2, 0, 9, 0, 0, false);
    }

    /**
     * Produces an object with only the three real keys, for example
     * {"beautySmooth":4,"beautyWhitening":5,"beautyRuddy":2}. A JSONException is only printed, and
     * whatever the stringer holds is returned.
     */
    public String toJson() {
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
            for (BeautyTune tune : tunes) {
                if (!tune.getKey().equals("beautyDefault")) {
                    stringer.key(tune.getKey()).value(tune.getValue());
                }
            }
            stringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringer.toString();
    }

    public List<BeautyTune> getTunes() {
        return tunes;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Compares every entry, the beautyDefault one included, so a single changed tune makes the
     * whole level non-default; the popup uses this to decide whether a reset is needed and which
     * tune to highlight.
     */
    public boolean isDefault() {
        for (BeautyTune tune : tunes) {
            if (tune.getValue() != tune.getDefaultValue())
                return false;
        }
        return true;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Copies each real tune's default into its value; nothing is saved here, so the caller must
     * persist the level afterwards.
     */
    public void resetToDefault() {
        for (BeautyTune tune : tunes) {
            if (tune.getKey().equals("beautyDefault"))
                continue;
            tune.setValue(tune.getDefaultValue());
        }
    }
}
