/*
 * Stand-in for one item of Barrage (com.liuzhuang.opensource:barrage, jcenter only, not served here; see
 * com.android.liuzhuang.library.Barrage): an image falling from the top of the view. The builder's
 * setters for the fall itself (setDelay, setOffsetX, setOffsetY, setSpeed, setAcceleration) are named
 * here from their meaning; the app's decompiled code had them only as obfuscated letters.
 */
package com.android.liuzhuang.library.model;

import android.graphics.Bitmap;

public class BarrageDo {
    public final Bitmap image;
    public final ImageConfig imageConfig;
    public final boolean rotateImage;
    /** Milliseconds after start() before the item appears. */
    public final int delay;
    /** Left edge, in px from the view's left. */
    public final int offsetX;
    /** Extra height above the view's top it starts from, in dp. */
    public final int offsetY;
    /** Starting speed, in dp per frame (16 ms). */
    public final int speed;
    /** Speed gained per second, in dp per frame. */
    public final int acceleration;

    private BarrageDo(Builder b) {
        image = b.image;
        imageConfig = b.imageConfig;
        rotateImage = b.rotateImage;
        delay = b.delay;
        offsetX = b.offsetX;
        offsetY = b.offsetY;
        speed = b.speed;
        acceleration = b.acceleration;
    }

    public static class Builder {
        private Bitmap image;
        private ImageConfig imageConfig;
        private boolean rotateImage;
        private int delay;
        private int offsetX;
        private int offsetY;
        private int speed = 1;
        private int acceleration;

        public Builder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder setImageConfig(ImageConfig imageConfig) {
            this.imageConfig = imageConfig;
            return this;
        }

        public Builder setRotateImage(boolean rotateImage) {
            this.rotateImage = rotateImage;
            return this;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder setAcceleration(int acceleration) {
            this.acceleration = acceleration;
            return this;
        }

        public BarrageDo build() {
            return new BarrageDo(this);
        }
    }

    /** Size the image is drawn at and its margins, in px. */
    public static class ImageConfig {
        public final int width;
        public final int height;
        public final int marginLeft;
        public final int marginTop;

        public ImageConfig(int width, int height, int marginLeft, int marginTop) {
            this.width = width;
            this.height = height;
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
        }
    }
}
