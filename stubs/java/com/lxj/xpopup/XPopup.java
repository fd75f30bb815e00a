/*
 * Stand-in for XPopup (com.lxj:xpopup 2.x, jcenter/JitPack only, not served here): the builder the app
 * uses to attach its popups to an anchor view or a screen edge. Only what the app calls.
 */
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {
    public static class Builder {
        private View atView;
        private PopupPosition position = PopupPosition.Bottom;
        private SimpleCallback callback;

        public Builder(Context context) {
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            this.position = position;
            return this;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.configure(atView, position, callback);
            return popupView;
        }
    }
}
