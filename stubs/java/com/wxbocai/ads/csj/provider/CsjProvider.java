/*
 * Stand-in for the Pangle (CSJ) provider of com.wxbocai.ads (see com.wxbocai.ads.core.helper.BaseHelper).
 * In the Kotlin original Splash is an object nested in CsjProvider; here the field CsjProvider.Splash holds
 * the one instance, so that Kotlin's `CsjProvider.Splash` reads the same. The stand-in splash uses the skip
 * view; it has no image to size.
 */
package com.wxbocai.ads.csj.provider;

import com.wxbocai.ads.core.custom.splashSkip.SplashSkipViewSimple2;

public class CsjProvider {
    public static final Splash Splash = new Splash();

    public static final class Splash {
        private SplashSkipViewSimple2 customSkipView;
        private int imageAcceptedWidth;
        private int imageAcceptedHeight;

        private Splash() {
        }

        public SplashSkipViewSimple2 getCustomSkipView() {
            return customSkipView;
        }

        public void setCustomSkipView(SplashSkipViewSimple2 view) {
            customSkipView = view;
        }

        public void setImageAcceptedSize(int width, int height) {
            imageAcceptedWidth = width;
            imageAcceptedHeight = height;
        }
    }
}
