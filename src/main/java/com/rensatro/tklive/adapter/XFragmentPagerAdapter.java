/*
 * Serves a caller-supplied list of fragments and matching tab titles to a ViewPager.
 */
package com.rensatro.tklive.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class XFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public XFragmentPagerAdapter(FragmentManager fragmentManager,
                                 List<Fragment> fragments,
                                 List<String> titles) {
        // With this behavior only the visible page is resumed, and the other pages stop at
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read by the same position as fragments, so the title list needs at least as
        // many entries; a null list gives no titles.
        return titles == null ? null : titles.get(position);
    }
}
