/*
 * Bottom-sheet dialog that lists gift rankings in tabs, with one ViewPager page per tab. Once its
 * activity is created it requests the tab setup for the current live session, and only when that
 * response arrives does it build the pager adapter and bind the tab strip, so the pager stays
 * empty until then. Each page is a GiftRankFragment built from one tab's value plus the shared
 * child-tab list. On each page change it asks a ViewPager-aware bottom-sheet behavior to find its
 * scrolling child again, so drag gestures follow the visible list.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.common.ViewPagerBottomSheetBehavior;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.fragment.GiftRankFragment;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.GiftRankInit;
import com.flyco.tablayout.SlidingTabLayout;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.ArrayList;

public class GiftRankDialog extends BaseBottomSheetDialogFragment {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private GiftRankInit rankInit;

    /**
     * The update is posted so it runs after the pager has handled the newly selected page;
     * behavior comes from the base class and is only updated when it is the ViewPager-aware type.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        private void updateBottomSheet() {
            if (behavior != null && behavior instanceof ViewPagerBottomSheetBehavior) {
                ((ViewPagerBottomSheetBehavior) behavior).updateScrollingChild();
            }
        }

        @Override
        public void onPageSelected(int position) {
            viewPager.post(() -> updateBottomSheet());
        }
    };

    public static GiftRankDialog newInstance() {
        return new GiftRankDialog();
    }

    private static class GiftRankPagerAdapter extends FragmentStatePagerAdapter {
        private GiftRankInit rankInit;

        public GiftRankPagerAdapter(@NonNull FragmentManager fm, GiftRankInit rankInit) {
            // Only the visible page's fragment is resumed; neighbouring pages stay at most
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.rankInit = rankInit;
        }

        @Override
        public int getCount() {
            return rankInit.tabs.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Every page receives the same tabs_children list; only the tab value differs between
            // pages.
            return GiftRankFragment.newInstance(rankInit.tabs.get(position).value, (ArrayList) rankInit.tabs_children);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return rankInit.tabs.get(position).label;
        }
    }

    private void setupAdapter() {
        GiftRankPagerAdapter adapter = new GiftRankPagerAdapter(getChildFragmentManager(), rankInit);
        viewPager.setAdapter(adapter);
        // Must come after setAdapter because the tab strip builds its tabs from the adapter's page
        // titles.
        tabLayout.setViewPager(viewPager);
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_gift_rank, null);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        // Keeps up to two pages on each side alive, so with three tabs no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A loaded response stays in the field, so later calls skip the request and keep the
        // existing adapter.
        if (rankInit != null) {
            return;
        }
        Api api = ApiClient.getInstance().createService(Api.class);
        // The request is bound to the fragment lifecycle so the callback does not run after
        // teardown; on error onSuccess is not called and the pager stays without an adapter.
        api.getGiftRankInit(LiveSession.liveId, LiveSession.wid)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ToastErrorObserver<GiftRankInit>() {
                    @Override
                    protected void onSuccess(@NonNull GiftRankInit giftRankInit) {
                        rankInit = giftRankInit;
                        setupAdapter();
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ViewPagerBottomSheetDialog(getContext(), getTheme());
    }

    @Override
    protected float getHeightRatio() {
        // Passed to the base class as the sheet's share of the screen height, three quarters.
        return 0.75f;
    }
}
