/*
 * Stand-in for XPopup's DrawerPopupView (see com.lxj.xpopup.XPopup): a popup whose content
 * (getImplLayoutId()) is a full-height drawer at the screen edge given by the builder's popupPosition.
 */
package com.lxj.xpopup.core;

import android.content.Context;

public abstract class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }
}
