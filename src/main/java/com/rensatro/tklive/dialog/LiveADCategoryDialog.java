/*
 * A bottom sheet with four tabbed pages in a ViewPager: commodity, caption streamer, picture and
 * anchor ads. The caller must call setupFragments before the view is created, then set listeners
 * and the starting tab. The listener setters do nothing for pages that do not exist yet. On
 * dismiss, the picture, commodity and anchor pages are each told to report their changes; on
 * destroy, all four listeners are cleared.
 */
package com.rensatro.tklive.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.adapter.XFragmentPagerAdapter;
import com.rensatro.tklive.fragment.AnchorADFragment;
import com.rensatro.tklive.fragment.CommodityADFragment;
import com.rensatro.tklive.fragment.PictureADFragment;
import com.rensatro.tklive.fragment.StreamerFragment;
import com.rensatro.tklive.model.Anchor;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.PictureAd;
import com.flyco.tablayout.SlidingTabLayout;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

public class LiveADCategoryDialog extends BaseBottomSheetDialogFragment {
    /**
     * titles and fragments are parallel lists, so the title at index i names page i. Only
     * setupFragments fills them, and calling it twice appends a second set, giving eight pages.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Applied after layout; the value -1 skips the selection and leaves the pager's default page.
     */
    private int currentTab;
    private SlidingTabLayout tabLayout;

    private CommodityADFragment commodityFragment;
    private StreamerFragment streamerFragment;
    private PictureADFragment pictureFragment;
    private AnchorADFragment anchorFragment;

    private void selectCurrentTab() {
        tabLayout.setCurrentTab(currentTab);
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.dialog_live_decoration_config, container, false);
    }

    /**
     * The order of the adds sets the tab order: 0 commodity, 1 streamer, 2 picture, 3 anchor,
     * matching the four titles above.
     */
    public void setupFragments(int streamerStyle, List<PictureAd> pictureList, List<Commodity> commodityList, List<Anchor> anchorList) {
        titles.add("商品广告");
        titles.add("字幕广告");
        titles.add("图片广告");
        titles.add("联盟主播");

        commodityFragment = CommodityADFragment.newInstance(commodityList);
        streamerFragment = StreamerFragment.newInstance(streamerStyle);
        pictureFragment = PictureADFragment.newInstance(pictureList);
        anchorFragment = AnchorADFragment.newInstance(anchorList);

        fragments.add(commodityFragment);
        fragments.add(streamerFragment);
        fragments.add(pictureFragment);
        fragments.add(anchorFragment);
    }

    public void setAnchorADListener(AnchorADFragment.AnchorChangeListener listener) {
        if (anchorFragment != null) {
            anchorFragment.setChangeListener(listener);
        }
    }

    public void setCommodityADListener(CommodityADFragment.CommodityChangeListener listener) {
        if (commodityFragment != null) {
            commodityFragment.setChangeListener(listener);
        }
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public void setPictureADListener(PictureADFragment.OnPictureChangeListener listener) {
        if (pictureFragment != null) {
            pictureFragment.setChangeListener(listener);
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are cleared before super.onDestroy, so the pages drop their references to the
        // callers' listeners.
        setStreamerStyleChangedListener(null);
        setPictureADListener(null);
        setCommodityADListener(null);
        setAnchorADListener(null);
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only the picture, commodity and anchor pages are called here, each behind its own null
        // check.
        super.onDismiss(dialog);
        if (pictureFragment != null) {
            pictureFragment.dispatchDataChanges();
        }
        if (commodityFragment != null) {
            commodityFragment.notifyChangeIfNeeded();
        }
        if (anchorFragment != null) {
            anchorFragment.notifyAnchorsChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens. It is
        // set in onStart, when getDialog already has a window.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 系统恢复的对话框没有页面和数据，直接关闭
        if (fragments.isEmpty()) {
            dismissAllowingStateLoss();
            return;
        }
        tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // With four pages, a limit of 3 keeps every page alive whichever tab is selected, so
        // swiping never destroys a page and its edits.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new XFragmentPagerAdapter(getChildFragmentManager(), fragments, titles));
        tabLayout.setViewPager(viewPager);

        if (currentTab != -1) {
            // The selection is posted to the tab layout so it runs after the tabs built by
            // setViewPager are laid out.
            tabLayout.post(() -> {
                selectCurrentTab();
            });
        }


    }
    /**
     * Does nothing if setupFragments has not created the streamer page; passing null, as onDestroy
     * does, clears the listener.
     */
    public void setStreamerStyleChangedListener(StreamerFragment.StyleChangedListener listener) {
        if (streamerFragment != null) {
            streamerFragment.setStreamerStyleChangedListener(listener);
        }
    }
}
