/*
 * Adapts a CommodityTab.Activity to the tab layout's CustomTabEntity interface, using its label as
 * the title and no icons.
 */
package com.rensatro.tklive.model;

import com.flyco.tablayout.listener.CustomTabEntity;

public class CommodityActiTab implements CustomTabEntity {

    private CommodityTab.Activity activity;

    public CommodityActiTab(CommodityTab.Activity activity) {
        this.activity = activity;
    }

    public CommodityTab.Activity getActivity() {
        return activity;
    }

    @Override
    public String getTabTitle() {
        // Dereferences activity directly, so the constructor argument must be non-null.
        return activity.label;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
