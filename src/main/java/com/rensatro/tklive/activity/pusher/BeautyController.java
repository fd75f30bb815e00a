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
    private int smoothLevel;
    private int whiteningLevel;
    private int ruddyLevel;
    private int filterType;
    private String motionTemplate;
    private final LiveComponents liveComponents;

    public BeautyController(LiveComponents liveComponents) {
        this.liveComponents = liveComponents;

        smoothLevel = 3;
        whiteningLevel = 3;
        ruddyLevel = 2;
    }

    @Override
    public void onTuneChanged(BeautyTune be) {
        applyTune(be);
    }

    @Override
    public void onLevelChanged(BeautyLevel bl) {
        for (BeautyTune be : bl.getTunes()) {
            applyTune(be);
        }
    }

    @Override
    public void onMotionSelected(StyleItem me) {
        motionTemplate = me.getPath();

        TXLivePusher pusher = liveComponents.getPusher();
        if (pusher != null) {
            TXBeautyManager tbm = pusher.getBeautyManager();
            if (tbm != null) {
                tbm.setMotionTmpl(me.getPath());
            }
        }
    }

    private void applyTune(BeautyTune be) {
        TXLivePusher pusher = liveComponents.getPusher();
        if (pusher == null) {
            return;
        }

        TXBeautyManager tbm = pusher.getBeautyManager();
        String key = be.getKey();
        if (key == null) {
            return;
        }
        switch (key) {
            case "beautySmooth":
                filterType = 0;
                smoothLevel = be.getValue();
                pusher.setBeautyFilter(filterType, smoothLevel, whiteningLevel, ruddyLevel);
                break;
            case "beautyWhitening":
                whiteningLevel = be.getValue();
                pusher.setBeautyFilter(filterType, smoothLevel, whiteningLevel, ruddyLevel);
                break;
            case "beautyRuddy":
                ruddyLevel = be.getValue();
                pusher.setBeautyFilter(filterType, smoothLevel, whiteningLevel, ruddyLevel);
                break;
            case "beautyRemoveWrinkle":
                tbm.setWrinkleRemoveLevel(be.getValue());
                break;
            case "beautyRemovePounch":
                tbm.setPounchRemoveLevel(be.getValue());
                break;
            case "beautyRemoveSmileLines":
                tbm.setSmileLinesRemoveLevel(be.getValue());
                break;
            case "beautyFaceBeauty":
                tbm.setFaceBeautyLevel(be.getValue());
                break;
            case "beautyBigEye":
                tbm.setEyeScaleLevel(be.getValue());
                break;
            case "beautyLightenEye":
                tbm.setEyeLightenLevel(be.getValue());
                break;
            case "beautyEyeDistance":
                tbm.setEyeDistanceLevel(be.getValue());
                break;
            case "beautyForehead":
                tbm.setForeheadLevel(be.getValue());
                break;
            case "beautyWhitenTooth":
                tbm.setToothWhitenLevel(be.getValue());
                break;
            case "beautyThinFace":
                tbm.setFaceSlimLevel(be.getValue());
                break;
            case "beautyShortFace":
                tbm.setFaceShortLevel(be.getValue());
                break;
            case "beautyJaw":
                tbm.setChinLevel(be.getValue());
                break;
            case "beautyVFace":
                tbm.setFaceVLevel(be.getValue());
                break;
            case "beautyLittleNose":
                tbm.setNoseSlimLevel(be.getValue());
                break;
            case "beautyNosePosition":
                tbm.setNosePositionLevel(be.getValue());
                break;
            case "beautyNoseWing":
                tbm.setNoseWingLevel(be.getValue());
                break;
            case "beautyMouthShape":
                tbm.setMouthShapeLevel(be.getValue());
                break;
            case "beautyLipsThickness":
                tbm.setLipsThicknessLevel(be.getValue());
                break;
        }
    }

    public void resetMotion() {
        if (TextUtils.isEmpty(motionTemplate) || liveComponents.getPusher() == null || LiveSession.motionLocked) {
            return;
        }

        setMotionTemplate(false);
    }

    public void applyMotion() {
        if (TextUtils.isEmpty(motionTemplate) || liveComponents.getPusher() == null || LiveSession.motionDisabled || LiveSession.motionLocked) {
            return;
        }

        setMotionTemplate(true);
    }

    public void applyLevel(BeautyLevel bl) {
        for (BeautyTune be : bl.getTunes()) {
            applyTune(be);
        }
    }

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
