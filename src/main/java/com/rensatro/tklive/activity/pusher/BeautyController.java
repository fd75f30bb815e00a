/*
 * Applies beauty settings and motion templates chosen in the beauty popups to whatever pusher
 * LiveComponents currently holds. Each BeautyTune key/value pair goes either to the pusher's
 * combined beauty filter or to one setter on its TXBeautyManager. Smoothing, whitening and ruddy
 * levels are cached because the filter call takes all three at once. The selected motion template
 * path is remembered so resetMotion and applyMotion can remove it and restore it, subject to the
 * LiveSession flags.
 */
package com.rensatro.tklive.activity.pusher;

import android.text.TextUtils;

import com.rensatro.tklive.beauty.BeautyTune;
import com.rensatro.tklive.beauty.StyleItem;
import com.rensatro.tklive.beauty.effect.BeautyLevel;
import com.rensatro.tklive.beauty.effect.BeautyPopup;
import com.rensatro.tklive.beauty.config.MotionPopupWindow;
import com.rensatro.tklive.common.LiveSession;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLivePusher;

public final class BeautyController implements BeautyPopup.BeautyChangeListener, MotionPopupWindow.OnMotionSelectedListener {
    /**
     * Last values sent for the three settings that setBeautyFilter takes together; the constructor
     * seeds them with 3, 3 and 2 so a first change to one still sends values for the other two.
     */
    private int smoothLevel;
    private int whiteningLevel;
    private int ruddyLevel;
    /**
     * First argument of setBeautyFilter; it starts at 0 and the smoothing case sets it to 0 again.
     */
    private int filterType;
    /**
     * Path of the last selected motion style; null until a selection, and kept while resetMotion
     * removes the effect so applyMotion can put it back.
     */
    private String motionTemplate;
    private final LiveComponents liveComponents;

    public BeautyController(LiveComponents liveComponents) {
        this.liveComponents = liveComponents;

        smoothLevel = 3;
        whiteningLevel = 3;
        ruddyLevel = 2;
    }

    @Override
    public void onTuneChanged(BeautyTune tune) {
        applyTune(tune);
    }

    @Override
    public void onLevelChanged(BeautyLevel level) {
        // Tunes are applied in list order, so if a level holds two tunes with the same key the
        // later value wins.
        for (BeautyTune tune : level.getTunes()) {
            applyTune(tune);
        }
    }

    @Override
    public void onMotionSelected(StyleItem style) {
        // Stored before the pusher check so a selection made while no pusher exists can still be
        // applied later through applyMotion.
        motionTemplate = style.getPath();

        TXLivePusher pusher = liveComponents.getPusher();
        if (pusher != null) {
            TXBeautyManager beautyManager = pusher.getBeautyManager();
            if (beautyManager != null) {
                beautyManager.setMotionTmpl(style.getPath());
            }
        }
    }

    /**
     * The first three keys update their cached field and resend all three filter values; for
     * example, after the defaults a whitening tune of 5 calls setBeautyFilter(0, 3, 5, 2). Every
     * other listed key goes straight to a single TXBeautyManager setter, and keys not listed are
     * ignored.
     */
    private void applyTune(BeautyTune tune) {
        TXLivePusher pusher = liveComponents.getPusher();
        if (pusher == null) {
            return;
        }

        TXBeautyManager beautyManager = pusher.getBeautyManager();
        String key = tune.getKey();
        // Switching on a null String throws NullPointerException, so tunes without a key are
        // dropped here.
        if (key == null) {
            return;
        }
        switch (key) {
            case "beautySmooth":
                filterType = 0;
                smoothLevel = tune.getValue();
                pusher.setBeautyFilter(filterType, smoothLevel, whiteningLevel, ruddyLevel);
                break;
            case "beautyWhitening":
                whiteningLevel = tune.getValue();
                pusher.setBeautyFilter(filterType, smoothLevel, whiteningLevel, ruddyLevel);
                break;
            case "beautyRuddy":
                ruddyLevel = tune.getValue();
                pusher.setBeautyFilter(filterType, smoothLevel, whiteningLevel, ruddyLevel);
                break;
            case "beautyRemoveWrinkle":
                beautyManager.setWrinkleRemoveLevel(tune.getValue());
                break;
            case "beautyRemovePounch":
                beautyManager.setPounchRemoveLevel(tune.getValue());
                break;
            case "beautyRemoveSmileLines":
                beautyManager.setSmileLinesRemoveLevel(tune.getValue());
                break;
            case "beautyFaceBeauty":
                beautyManager.setFaceBeautyLevel(tune.getValue());
                break;
            case "beautyBigEye":
                beautyManager.setEyeScaleLevel(tune.getValue());
                break;
            case "beautyLightenEye":
                beautyManager.setEyeLightenLevel(tune.getValue());
                break;
            case "beautyEyeDistance":
                beautyManager.setEyeDistanceLevel(tune.getValue());
                break;
            case "beautyForehead":
                beautyManager.setForeheadLevel(tune.getValue());
                break;
            case "beautyWhitenTooth":
                beautyManager.setToothWhitenLevel(tune.getValue());
                break;
            case "beautyThinFace":
                beautyManager.setFaceSlimLevel(tune.getValue());
                break;
            case "beautyShortFace":
                beautyManager.setFaceShortLevel(tune.getValue());
                break;
            case "beautyJaw":
                beautyManager.setChinLevel(tune.getValue());
                break;
            case "beautyVFace":
                beautyManager.setFaceVLevel(tune.getValue());
                break;
            case "beautyLittleNose":
                beautyManager.setNoseSlimLevel(tune.getValue());
                break;
            case "beautyNosePosition":
                beautyManager.setNosePositionLevel(tune.getValue());
                break;
            case "beautyNoseWing":
                beautyManager.setNoseWingLevel(tune.getValue());
                break;
            case "beautyMouthShape":
                beautyManager.setMouthShapeLevel(tune.getValue());
                break;
            case "beautyLipsThickness":
                beautyManager.setLipsThicknessLevel(tune.getValue());
                break;
        }
    }

    public void resetMotion() {
        // Removes the effect from the pusher but leaves motionTemplate set. It is skipped when
        // nothing was chosen, there is no pusher, or LiveSession.motionLocked is set.
        if (TextUtils.isEmpty(motionTemplate) || liveComponents.getPusher() == null || LiveSession.motionLocked) {
            return;
        }

        setMotionTemplate(false);
    }

    public void applyMotion() {
        // Unlike resetMotion, this also honours LiveSession.motionDisabled, so a disabled motion
        // is never reapplied but can still be cleared.
        if (TextUtils.isEmpty(motionTemplate) || liveComponents.getPusher() == null || LiveSession.motionDisabled || LiveSession.motionLocked) {
            return;
        }

        setMotionTemplate(true);
    }

    public void applyLevel(BeautyLevel level) {
        for (BeautyTune tune : level.getTunes()) {
            applyTune(tune);
        }
    }

    /**
     * Does no empty or flag checks of its own: true pushes the stored path and false passes null
     * in its place. Callers that need those checks go through applyMotion or resetMotion.
     */
    public void setMotionTemplate(boolean apply) {
        if (apply) {
            TXLivePusher pusher = liveComponents.getPusher();
            if (pusher == null) return;
            TXBeautyManager beautyManager = pusher.getBeautyManager();
            if (beautyManager != null) {
                beautyManager.setMotionTmpl(motionTemplate);
            }
        } else {
            TXLivePusher pusher = liveComponents.getPusher();
            if (pusher == null) return;
            TXBeautyManager beautyManager = pusher.getBeautyManager();
            if (beautyManager != null) {
                beautyManager.setMotionTmpl(null);
            }
        }
    }
}
