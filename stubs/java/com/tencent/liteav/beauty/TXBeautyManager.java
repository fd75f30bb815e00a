/*
 * Stand-in for the beauty-filter interface of the Tencent LiteAV SDK (native; see com.tencent.rtmp.TXLivePusher,
 * whose getBeautyManager() returns an implementation that records the levels).
 */
package com.tencent.liteav.beauty;

public interface TXBeautyManager {
    int setEyeScaleLevel(float level);

    int setFaceSlimLevel(float level);

    int setFaceVLevel(float level);

    int setChinLevel(float level);

    int setFaceShortLevel(float level);

    int setNoseSlimLevel(float level);

    int setEyeLightenLevel(float level);

    int setToothWhitenLevel(float level);

    int setWrinkleRemoveLevel(float level);

    int setPounchRemoveLevel(float level);

    int setSmileLinesRemoveLevel(float level);

    int setForeheadLevel(float level);

    int setEyeDistanceLevel(float level);

    int setMouthShapeLevel(float level);

    int setNoseWingLevel(float level);

    int setNosePositionLevel(float level);

    int setLipsThicknessLevel(float level);

    int setFaceBeautyLevel(float level);

    void setMotionTmpl(String path);
}
