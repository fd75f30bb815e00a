/* Stand-in for XPopup's PartShadowPopupView (see com.lxj.xpopup.XPopup): a popup below its anchor. */
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public abstract class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }
}
