/*
 * Shows a bottom sheet that lists the live session's products in tabs by category. onCreate
 * applies the sheet style, binds three product events to POST endpoints and starts loadTabs. The
 * loaded tab list either shows an empty-state view or is handed to setupPager, which builds a
 * fragment pager linked to the tab strip. The tab with type 999 gets a CommodityXuYuanListFragment
 * in non-manager mode, and every other tab gets a CommodityListFragment for its type. The page
 * listener records the selected page in currentPage so a rebuilt pager reopens on it. The button
 * closes this sheet and opens CommodityManagerDialog in mode 0.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.DialogCommodityBinding;
import com.rensatro.tklive.fragment.CommodityListFragment;
import com.rensatro.tklive.fragment.CommodityXuYuanListFragment;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.CommodityTab;
import com.rensatro.tklive.model.ListModel;
import com.blankj.utilcode.util.ScreenUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http2.PostRequest;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.List;

public class CommodityDialog extends DialogFragment {

    /**
     * Used by loadTabs to cancel the tab request once this fragment reaches ON_STOP.
     */
    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);

    private DialogCommodityBinding binding;
    /**
     * Index of the last selected page; setupPager restores it, so it must stay below the tab
     * count.
     */
    private int currentPage = 0;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }
    };

    private final View.OnClickListener clickListener = this::openManager;

    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<CommodityTab> tabs;

        TabPagerAdapter(@NonNull FragmentManager fm, List<CommodityTab> tabs) {
            // Only the visible page is resumed; the other pages' fragments are held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            CommodityTab tab = tabs.get(position);
            // The tab with type 999 carries child tabs and is shown as a nested list fragment
            // built from them, not a single-type list.
            if (tab.type == 999) {
                CommodityXuYuanListFragment fragment = CommodityXuYuanListFragment.newInstance(false);
                fragment.setTabs(tab.children);
                return fragment;
            } else {
                return CommodityListFragment.newInstance(tabs.get(position).type);
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).name;
        }
    }

    private void loadTabs() {
        // Loads the tabs for the current LiveSession ids. Because onCreate calls this before the
        // view exists, onSuccess relies on binding having been inflated by the time the response
        // is delivered.
        ApiClient.getInstance()
                .createService(Api.class)
                .getProductTypes(LiveSession.liveId, LiveSession.wid, LiveSession.groupId)
                .compose(ApiClient.applySchedulers())
                .compose(lifecycleProvider.bindUntilEvent(Lifecycle.Event.ON_STOP))
                .subscribe(new ToastErrorObserver<ListModel<CommodityTab>>() {
                    @Override
                    protected void onSuccess(@NonNull ListModel<CommodityTab> result) {
                        List<CommodityTab> tabs = result.getList();
                        // With no tabs, the tab strip and pager become INVISIBLE and keep their
                        // space, while the empty-state view is shown.
                        if (tabs.isEmpty()) {
                            binding.tabLayout.setVisibility(View.INVISIBLE);
                            binding.viewPager.setVisibility(View.INVISIBLE);
                            binding.llEmpty.setVisibility(View.VISIBLE);
                        } else {
                            binding.tabLayout.setVisibility(View.VISIBLE);
                            binding.viewPager.setVisibility(View.VISIBLE);
                            binding.llEmpty.setVisibility(View.GONE);
                            setupPager(tabs);
                        }
                    }
                });
    }

    /**
     * Closes this sheet first so that only the manager sheet stays on screen.
     */
    private void openManager(View view) {
        dismiss();
        showManager();
    }

    private void setupPager(List<CommodityTab> tabs) {
        // Below four tabs the strip stops spreading tabs evenly and uses a fixed padding of 20
        // instead.
        if (tabs.size() < 4) {
            binding.tabLayout.setTabSpaceEqual(false);
            binding.tabLayout.setTabPadding(20f);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabs);
        binding.viewPager.setAdapter(adapter);
        binding.tabLayout.setViewPager(binding.viewPager);

        // Reopens the page the user last had selected, which is 0 on first load.
        binding.viewPager.setCurrentItem(currentPage);
    }

    private void showManager() {
        // Shown through the activity's fragment manager because this sheet is being dismissed.
        CommodityManagerDialog.newInstance(0).show(requireActivity().getSupportFragmentManager(), "CommodityManagerDialog");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // In landscape the sheet is as wide as the app screen height and the background is
            // dimmed at 0.6. In portrait it takes the full width with no dim.
            if (requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                params.width = ScreenUtils.getAppScreenHeight();
                params.dimAmount = 0.6f;
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.dimAmount = 0.0f;
            }
            window.setAttributes(params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);

        // Each registrar links an event code to a POST endpoint so that later sends of
        // SHOW_PRODUCT, CANCEL_PRODUCT or PIN_PRODUCT run that request for this fragment.
        EventRegistrar registrar = EventBus.registrar(EventCodes.SHOW_PRODUCT);
        registrar.setRequest(new PostRequest("community/liveClass-showProduct", BaseResult.class));
        registrar.register(this);

        registrar = EventBus.registrar(EventCodes.CANCEL_PRODUCT);
        registrar.setRequest(new PostRequest("live/live-cancelProduct", BaseResult.class));
        registrar.register(this);

        registrar = EventBus.registrar(EventCodes.PIN_PRODUCT);
        registrar.setRequest(new PostRequest("community/liveClass-top", BaseResult.class));
        registrar.register(this);

        registrar = EventBus.registrar(EventCodes.EXPLAIN_START);
        registrar.setRequest(new PostRequest("community/liveClass-showProduct", BaseResult.class));

        loadTabs();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCommodityBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page listener is added before loadTabs can call setupPager, so later page changes
        // update currentPage.
        binding.viewPager.addOnPageChangeListener(pageListener);
        binding.btn.setOnClickListener(clickListener);
    }
}
