/*
 * ViewPager2 page callback that logs each scroll position and offsets at error level under tag
 * "dev"; selection is ignored.
 */
package com.rensatro.tklive.fragment;

import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.e("dev", position + ",  " + positionOffset + ",  " + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
    }
}
