/*
 * Shows a bottom sheet with two tabs, a VIP audience list and an online audience list, with each
 * page backed by its own fragment in a ViewPager. Two listeners keep the tab strip and the pager
 * in step: selecting a tab moves the pager, and a page change selects the matching tab and then
 * calls updateScrollingChild on the sheet behavior. setVipSelected chooses the starting page and
 * must be called before the dialog is shown, because that page is applied in a task posted from
 * onActivityCreated. The dialog is a ViewPagerBottomSheetDialog, and a peek ratio of 0.65 is
 * reported to the base class.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.adapter.XFragmentPagerAdapter;
import com.rensatro.tklive.common.ViewPagerBottomSheetBehavior;
import com.rensatro.tklive.fragment.AudienceCommonFragment;
import com.rensatro.tklive.fragment.AudienceVipFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看观众的底部Dialog
 */
public class AudienceDialog extends BaseBottomSheetDialogFragment {
    /**
     * true maps to page 0 (VIP) and false to page 1. The default is false, so the online audience
     * page opens unless setVipSelected(true) is called first.
     */
    private boolean vipSelected; //记录当前tab选中状态
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int i) {
            // Only index 0 counts as VIP; any other tab clears the flag, so a later restorePage
            // reopens the page chosen here.
            vipSelected = i == 0;
            viewPager.setCurrentItem(i);
        }

        @Override
        public void onTabReselect(int i) {

        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Keeps the tab strip in step with swipes. The behavior update is posted so that it
            // runs after this page-change callback has finished.
            tabLayout.setCurrentTab(position);
            viewPager.post(() -> updateBottomSheet());
        }

        private void updateBottomSheet() {
            // behavior is inherited from the base class; the instanceof guard matters because only
            // a ViewPagerBottomSheetBehavior offers updateScrollingChild.
            if (behavior instanceof ViewPagerBottomSheetBehavior) {
                ((ViewPagerBottomSheetBehavior) behavior).updateScrollingChild();
            }
        }
    };

    public void setVipSelected(boolean vipSelected) {
        this.vipSelected = vipSelected;
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.dialog_audience, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // tabLayout and viewPager are assigned here, and both listeners dereference them, so no
        // tab or page event may arrive before this runs.
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout.setOnTabSelectListener(tabSelectListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        initTabs();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the ViewPager-aware dialog type, built with the fragment's own theme.
        return new ViewPagerBottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    protected float getPeekRatio() {
        return 0.65f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred with post so the starting page is chosen after initTabs has attached the
        // adapter. Moving to a different page fires onPageSelected, which also moves the tab.
        viewPager.post(() -> restorePage());
    }

    private void restorePage() {
        // The mapping matches the fragment order in initTabs: VIP at 0, online audience at 1.
        viewPager.setCurrentItem(vipSelected ? 0 : 1);
    }

    private void initTabs() {
        // Tab order must match the fragmentList order below, because both listeners treat a tab
        // index and a page index as the same number.
        ArrayList<CustomTabEntity> list = new ArrayList<>();
        list.add(new TabItem("贵宾", R.mipmap.icon_vip_checked, R.mipmap.icon_vip_uncheck));
        // Uses the one-argument constructor, so this tab has 0 for both icons, while the VIP tab
        // has a checked and an unchecked icon.
        list.add(new TabItem("在线观众"));
        tabLayout.setTabData(list);
        List<Fragment> fragmentList = new ArrayList<>();
        AudienceVipFragment audienceVipFragment = new AudienceVipFragment();
        AudienceCommonFragment audienceCommonFragment = new AudienceCommonFragment();
        fragmentList.add(audienceVipFragment);
        fragmentList.add(audienceCommonFragment);
        // getChildFragmentManager ties the page fragments to this dialog fragment rather than to
        // the host activity.
        XFragmentPagerAdapter xFragmentPagerAdapter = new XFragmentPagerAdapter(getChildFragmentManager(),
                fragmentList, null);
        viewPager.setAdapter(xFragmentPagerAdapter);
    }

    /**
     * Adapts a title and two icon resource ids to the tab library's CustomTabEntity; the
     * one-argument constructor leaves both icons at 0.
     */
    private static class TabItem implements CustomTabEntity {
        private String title;
        private int selectedIcon;
        private int unselectedIcon;

        TabItem(String title) {
            this.title = title;
        }

        TabItem(String title, int selectedIcon, int unselectedIcon) {
            this.title = title;
            this.selectedIcon = selectedIcon;
            this.unselectedIcon = unselectedIcon;
        }

        @Override
        public String getTabTitle() {
            return this.title;
        }

        @Override
        public int getTabSelectedIcon() {
            return this.selectedIcon;
        }

        @Override
        public int getTabUnselectedIcon() {
            return this.unselectedIcon;
        }
    }
}
