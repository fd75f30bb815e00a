/*
 * Shows a bottom sheet for choosing live products tab by tab. Its behavior depends on the "Mode"
 * argument. onCreate registers three events before onActivityCreated posts LOAD_PRODUCT_SELECTION.
 * HotProductLoader answers that post from two endpoints, and onEvent hands the tabs and the
 * selected groups to onDataLoaded, which builds the pager. The list fragments share the
 * selectedGroups lists and report taps as PRODUCT_TOGGLED events, and onProductToggled updates
 * those lists, selectedCommodities and the count stored in the confirm button's tag. Mode 0 saves
 * through UPDATE_LIVE_PRODUCTS and broadcasts the groups on success. Mode 1 broadcasts the chosen
 * commodities on confirm. Mode 2 hides the confirm bar and returns one tapped product at once.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.fragment.CommodityManagerListFragment;
import com.rensatro.tklive.fragment.CommodityXuYuanListFragment;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.CommodityTab;
import com.rensatro.tklive.model.SelectedCommodities;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http.BaseResponse;
import com.landalin.xlib.http2.PostRequest;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class CommodityManagerDialog extends DialogFragment implements EventReceiver {

    private View rootView;
    private ViewPager viewPager;
    private TextView confirmButton;
    private TextView cancelButton;
    private SlidingTabLayout tabLayout;
    private int currentPage = 0;
    /**
     * Read only in portrait in onActivityCreated, so setDimBackground must be called before then
     * to matter.
     */
    private boolean dimBackground;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }
    };

    private final View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(@NonNull View v) {
            if (v == confirmButton) {
                // selectedGroups stays null until onDataLoaded runs, so a confirm tap before the
                // data arrives is ignored.
                if (selectedGroups == null) {
                    return;
                }
                // Mode 0 posts a save request with one "products" + type entry per group, holding
                // that group's value ids as a JSON array. For example, type 3 with ids a and b
                // gives a products3 key with the array of a and b. The sheet stays open until
                // onEvent gets the save result.
                if (mode == 0) {
                    // 保存商品数据

                    HashMap<String, String> data = new HashMap<>();
                    data.put("live_id", LiveSession.liveId);
                    data.put("group_id", LiveSession.groupId);
                    data.put("update_type", "7");

                    for (SelectedCommodities item : selectedGroups) {
                        String arrayString = new JSONArray(item.getValue()).toString();
                        data.put("products" + item.getType(), arrayString);
                    }
                    EventSender sender = EventBus.sender(EventCodes.UPDATE_LIVE_PRODUCTS);
                    sender.setValues(data);
                    sender.post();
                } else {
                    // In other modes the confirm tap passes the collected commodities straight to
                    // listeners and closes.
                    EventSender sender = EventBus.sender(EventCodes.COMMODITY_SELECTED);
                    sender.setValues(selectedCommodities);
                    sender.post();
                    dismiss();
                }
            } else if (v == cancelButton) {
                dismiss();
            }
        }
    };

    /**
     * Adds up new_value sizes across the groups and counts a null as 0. For example, groups with
     * two new ids and with null give 2.
     */
    private int countSelected() {
        int selected = 0;
        for (SelectedCommodities item : selectedGroups) {
            selected += item.getNew_value() == null ? 0 : item.getNew_value().size();
        }
        return selected;
    }

    /**
     * Returns the group's own list, so adding or removing ids edits selectedGroups in place. If no
     * group has the type, a new empty list is returned and changes to it are not kept.
     */
    private List<String> valuesOfType(int type) {
        for (SelectedCommodities item : selectedGroups) {
            if (item.getType() == type) {
                return item.getValue();
            }
        }
        return new ArrayList<>();
    }

    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<CommodityTab> tabs;
        /**
         * The dialog passes the same list to every page fragment, so the fragments and the dialog
         * see each other's changes.
         */
        private final List<SelectedCommodities> selectedGroups;
        private final int mode;

        TabPagerAdapter(@NonNull FragmentManager fm, int mode, List<CommodityTab> tabs, List<SelectedCommodities> selectedGroups) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mode = mode;
            this.tabs = tabs;
            this.selectedGroups = selectedGroups;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            CommodityTab tab = tabs.get(position);
            // The type 999 tab gets the nested fragment in manager mode, along with its child
            // tabs, the shared groups and the mode.
            if (tab.type == 999) {
                CommodityXuYuanListFragment fragment = CommodityXuYuanListFragment.newInstance(true);
                fragment.setTabs(tab.children);
                fragment.setSelectedCommodities(selectedGroups);
                fragment.setMode(mode);
                return fragment;
            } else {
                CommodityManagerListFragment fragment = new CommodityManagerListFragment();
                fragment.init(mode, tab.type, tab.ac_types, selectedGroups);
                return fragment;
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).name;
        }
    }

    public static CommodityManagerDialog newInstance(int mode) {
        CommodityManagerDialog dialog = new CommodityManagerDialog();
        Bundle arguments = new Bundle();
        // onCreate reads this key back, so the dialog should be built through newInstance.
        arguments.putInt("Mode", mode);
        dialog.setArguments(arguments);
        return dialog;
    }

    private int mode;
    private List<SelectedCommodities> selectedGroups;
    private List<Commodity> selectedCommodities;

    /**
     * 热卖商品数据加载器，依次请求商品类型列表和已选商品清单。
     */
    private static class HotProductLoader extends PostRequest {

        public HotProductLoader() {
            // The path is left empty because doExecute builds both full URLs from the base URL
            // itself.
            super("", BaseResponse.class);
        }

        @Override
        protected void doExecute(@NonNull EventMessage msg) throws Exception {
            // 商品类型类表、现有商品清单
            RequestBody body = buildBody(msg);
            // The base URL is looked up by the response class, and without one the load fails with
            // an exception.
            String baseUrl = ApiClient.getInstance().getBaseUrl(dataClass);
            if (baseUrl == null) {
                throw new Exception("cannot find base url");
            }
            Response response1;

            // Both endpoints receive the same body, built from the message values, and are called
            // one after the other.
            response1 = send(baseUrl + "community/hotProduct-types", body);
            // If skipResponse is set after either call, the open responses are closed and the
            // message is left unmarked.
            if (skipResponse) {
                response1.close();
                return;
            }

            Response response2 = send(baseUrl + "community/liveClass-productSelectNew", body);
            if (skipResponse) {
                response1.close();
                response2.close();
                return;
            }

            // The message is marked successful only when both calls succeed with bodies. The tabs
            // from "types" are added first and the groups from "list" second, which are the
            // indexes 0 and 1 that onDataLoaded reads.
            if (response1.isSuccessful() && response2.isSuccessful()
                    && response1.body() != null && response2.body() != null) {
                JsonObject root = new JsonParser().parse(response1.body().string()).getAsJsonObject();
                List<CommodityTab> allTabs = GsonUtils.getGson().fromJson(root.getAsJsonArray("types"), new TypeToken<List<CommodityTab>>() {
                }.getType());
                msg.addValue(allTabs);

                root = new JsonParser().parse(response2.body().string()).getAsJsonObject();
                List<SelectedCommodities> selected = GsonUtils.getGson().fromJson(root.getAsJsonArray("list"), new TypeToken<List<SelectedCommodities>>() {
                }.getType());
                msg.addValue(selected);

                msg.setSuccess(true);
            }
            // Both responses are closed on the success path and the failure path.
            response1.close();
            response2.close();
        }

    }

    private Unit onDataLoaded(EventMessage msg) {
        List<CommodityTab> allTabs = msg.getValue(0);
        // Only mode 0 starts from the server's saved selection and shows its count. The other
        // modes start with an empty group list.
        if (mode == 0) {
            selectedGroups = msg.getValue(1);
            updateConfirmText(countSelected());
        } else {
            selectedGroups = new ArrayList<>();
        }
        setupPager(allTabs, selectedGroups);
        return null;
    }

    private void onProductToggled(int type, Commodity product) {
        // Mode 2 is a single pick: the tapped product replaces any earlier one, is broadcast, and
        // the sheet closes.
        if (mode == 2) {
            selectedCommodities.clear();
            selectedCommodities.add(product);
            EventSender sender = EventBus.sender(EventCodes.COMMODITY_SELECTED);
            sender.setValues(selectedCommodities);
            sender.post();
            dismiss();
        } else {
            // The running count lives in the tag that updateConfirmText or mode 1 setup last
            // wrote. A select adds the id and product if they are missing and adds one to the
            // count; a deselect removes both and subtracts one. For example, a count of 3 followed
            // by one select shows "确定 4".
            int selected = (int) confirmButton.getTag();
            List<String> value = valuesOfType(type);
            if (product.isSelected) {
                if (!value.contains(product.id)) {
                    value.add(product.id);
                }
                if (!selectedCommodities.contains(product)) {
                    selectedCommodities.add(product);
                }
                selected += 1;
            } else {
                value.remove(product.id);
                selectedCommodities.remove(product);
                selected -= 1;
            }
            updateConfirmText(selected);
        }
    }

    private void updateConfirmText(int selected) {
        // The label and the tag are always written together, and the tag is the only place the
        // count is stored.
        String text = "确定 " + selected;
        confirmButton.setText(text);
        confirmButton.setTag(selected);
    }

    private void setupPager(List<CommodityTab> tabs, List<SelectedCommodities> selectedGroups) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), mode, tabs, selectedGroups);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // Reopens the last selected page after the pager is rebuilt.
        viewPager.setCurrentItem(currentPage);
    }

    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // Landscape always dims at 0.6 and is as wide as the app screen height. Portrait takes
            // the full width and dims only when dimBackground is set.
            if (requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                params.width = ScreenUtils.getAppScreenHeight();
                params.dimAmount = 0.6f;
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.dimAmount = dimBackground? 0.6f: 0.0f;
            }

            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        // This request is posted only after onCreate has registered HotProductLoader and this
        // receiver, so its reply reaches onEvent.
        HashMap<String, String> data = new HashMap<>();
        data.put("wid", LiveSession.wid);
        data.put("live_id", LiveSession.liveId);
        data.put("module", "2");
        EventSender sender = EventBus.sender(EventCodes.LOAD_PRODUCT_SELECTION);
        sender.setValues(data);
        sender.post();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.BottomDialogFragmentStyle);

        Bundle arguments = getArguments();
        // Expects the bundle from newInstance; a dialog created without arguments fails here.
        mode = arguments.getInt("Mode");

        EventRegistrar registrar = EventBus.registrar(EventCodes.LOAD_PRODUCT_SELECTION);
        registrar.setRequest(new HotProductLoader());
        registrar.bindLifecycle(this);
        registrar.register(this);

        registrar = EventBus.registrar(EventCodes.UPDATE_LIVE_PRODUCTS);
        registrar.setRequest(new PostRequest("community/liveClass-update", BaseResult.class));
        registrar.bindLifecycle(this);
        registrar.register(this);

        // No request is set for this event, unlike the other two.
        registrar = EventBus.registrar(EventCodes.PRODUCT_TOGGLED);
        registrar.bindLifecycle(this);
        registrar.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept and returned again when the view is recreated, so it is first
        // detached from any parent it is still in.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_commodity_manager, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because the root view is reused, the lookups and listeners are set up only the first
        // time.
        if (tabLayout == null) {
            tabLayout = view.findViewById(R.id.tabLayout);
            viewPager = view.findViewById(R.id.viewPager);
            confirmButton = view.findViewById(R.id.btnConfirm);
            cancelButton = view.findViewById(R.id.btnCancel);

            viewPager.addOnPageChangeListener(pageListener);
            confirmButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        }

        switch (mode) {
            case 0:
                break;
            // Mode 1 starts the confirm count at 0 in the tag, which onProductToggled reads.
            case 1:
                confirmButton.setText("确定");
                confirmButton.setTag(0);
                break;
            // Mode 2 hides the whole confirm bar because a tap on a product completes the choice.
            case 2:
                ((View) confirmButton.getParent()).setVisibility(View.GONE);
                break;
        }

        // The chosen commodities start empty each time the view is created.
        selectedCommodities = new ArrayList<>();
    }

    @Override
    public void onEvent(@NonNull EventMessage msg) {
        if (msg.isEvent(EventCodes.LOAD_PRODUCT_SELECTION)) {
            // The loaded data goes to onDataLoaded through DensityUtils.handleResult.
            DensityUtils.handleResult(msg, () -> onDataLoaded(msg));
        } else if (msg.isEvent(EventCodes.UPDATE_LIVE_PRODUCTS)) {
            // A successful save broadcasts the edited groups and closes the sheet. A failure shows
            // a toast and leaves it open so the user can retry.
            if (msg.isSuccess()) {
                ToastUtils.showShort("保存成功");
                EventSender sender = EventBus.sender(EventCodes.COMMODITY_SELECTED);
                sender.setValues(selectedGroups);
                sender.post();
                dismiss();
            } else {
                ToastUtils.showShort("保存失败");
            }
        } else if (msg.isEvent(EventCodes.PRODUCT_TOGGLED)) {
            // The type and product are looked up in the message by their classes.
            int type = msg.getValue(Integer.class);
            Commodity product = msg.getValue(Commodity.class);
            onProductToggled(type, product);
        }
    }
}
