/*
 * Builds and persists the six beauty levels, 0 through 5, in a private SharedPreferences file
 * named "beauty_config". Each level is created from a hard-coded preset, used as its defaults, and
 * from the JSON stored under "Level" plus its number. When nothing is stored, a copy of the preset
 * is used instead. The selected level number is kept under "CurrLevel" with 1 as the default, and
 * setCurrentLevel and saveLevel write changes back as they happen.
 */
package com.rensatro.tklive.beauty.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyManager {
    private SharedPreferences preferences;
    private List<BeautyLevel> levels;
    private int currentLevel;

    public BeautyManager(Context context) {
        preferences = context.getSharedPreferences("beauty_config", Context.MODE_PRIVATE);
        // Must be read before the levels are built, since createLevel compares against it to mark
        // which level starts selected.
        currentLevel = preferences.getInt("CurrLevel", 1);
        levels = new ArrayList<>();
        // Levels are added in order so that each one's list index equals its level number, which
        // getCurrentLevel depends on.
        levels.add(createLevel(0));
        levels.add(createLevel(1));
        levels.add(createLevel(2));
        levels.add(createLevel(3));
        levels.add(createLevel(4));
        levels.add(createLevel(5));
    }

    /**
     * Pairs the preset, used as defaults, with the stored values; an empty or missing stored
     * string counts as nothing saved.
     */
    private BeautyLevel createLevel(int level) {
        JSONObject preset = getPreset(level);
        String saved = preferences.getString("Level" + level, "");
        JSONObject obj = null;
        try {
            // With nothing saved, the preset is copied through its string form so the saved values
            // and the defaults are separate JSONObject instances. A JSONException leaves obj as
            // null.
            obj = TextUtils.isEmpty(saved)
                    ? new JSONObject(preset.toString())
                    : new JSONObject(saved);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a first run with no CurrLevel stored, only level 1 is created selected.
        return new BeautyLevel(level, preset, obj, currentLevel == level);
    }

    /**
     * Puts all twenty-one values under their parameter names; BeautyLevel reads only beautySmooth,
     * beautyWhitening and beautyRuddy.
     */
    private JSONObject buildTuneJson(
            int beautySmooth,
            int beautyWhitening,
            int beautyRuddy,
            int beautyThinFace,
            int beautyBigEye,
            int beautyJaw,

            int beautyVFace,
            int beautyShortFace,
            int beautyLittleNose,
            int beautyLightenEye,
            int beautyWhitenTooth,
            int beautyRemoveWrinkle,
            int beautyRemovePounch,
            int beautyRemoveSmileLines,
            int beautyForehead,
            int beautyEyeDistance,
            int beautyMouthShape,
            int beautyNoseWing,
            int beautyNosePosition,
            int beautyLipsThickness,
            int beautyFaceBeauty) {

        JSONObject json = new JSONObject();
        try {
            json.put("beautySmooth", beautySmooth);
            json.put("beautyWhitening", beautyWhitening);
            json.put("beautyRuddy", beautyRuddy);
            json.put("beautyThinFace", beautyThinFace);
            json.put("beautyBigEye", beautyBigEye);
            json.put("beautyJaw", beautyJaw);

            json.put("beautyVFace", beautyVFace);
            json.put("beautyShortFace", beautyShortFace);
            json.put("beautyLittleNose", beautyLittleNose);
            json.put("beautyLightenEye", beautyLightenEye);
            json.put("beautyWhitenTooth", beautyWhitenTooth);
            json.put("beautyRemoveWrinkle", beautyRemoveWrinkle);
            json.put("beautyRemovePounch", beautyRemovePounch);
            json.put("beautyRemoveSmileLines", beautyRemoveSmileLines);
            json.put("beautyForehead", beautyForehead);
            json.put("beautyEyeDistance", beautyEyeDistance);
            json.put("beautyMouthShape", beautyMouthShape);
            json.put("beautyNoseWing", beautyNoseWing);
            json.put("beautyNosePosition", beautyNosePosition);
            json.put("beautyLipsThickness", beautyLipsThickness);
            json.put("beautyFaceBeauty", beautyFaceBeauty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public List<BeautyLevel> getLevels() {
        return levels;
    }

    public BeautyLevel getCurrentLevel() {
        // Indexes by position and relies on the index-equals-level order; a number outside 0 to 5
        // makes levels.get throw IndexOutOfBoundsException.
        return levels.get(currentLevel);
    }

    /**
     * Levels 1 to 5 raise the smoothing, whitening and ruddiness presets step by step; level 2,
     * for example, yields beautySmooth 4, beautyWhitening 5 and beautyRuddy 2. Every value after
     * the sixth argument is 0 in each preset.
     */
    public JSONObject getPreset(int level) {
        if (level == 1)
            return buildTuneJson(
                    2, 2, 2, 2, 1, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0
            );
        else if (level == 2)
            return buildTuneJson(
                    4, 5, 2, 2, 2, -2,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0
            );
        else if (level == 3)
            return buildTuneJson(
                    7, 3, 3, 3, 2, -2,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0
            );
        else if (level == 4)
            return buildTuneJson(
                    8, 4, 3, 5, 3, -4,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0
            );
        else if (level == 5)
            return buildTuneJson(
                    9, 5, 4, 7, 4, -6,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0
            );
        // Level 0 and any number outside 1 to 5 get all zeros.
        return buildTuneJson(
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0
        );
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
        // apply() updates the preferences in memory at once and writes the file asynchronously.
        preferences.edit().putInt("CurrLevel", currentLevel).apply();
    }

    public void saveLevel(BeautyLevel level) {
        // Only the three values from toJson are stored, so a later createLevel rebuilds the level
        // from them while the preset still supplies the defaults.
        preferences.edit().putString("Level" + level.getLevel(), level.toJson()).apply();
    }
}
