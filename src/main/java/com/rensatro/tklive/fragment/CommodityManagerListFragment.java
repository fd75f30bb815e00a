/*
 * Shows a paged list of commodities to pick from, with optional activity tabs, a keyword search
 * and, for nearby-shop items, a shop filter. Loading goes through the event bus: requestData posts
 * the shared params map under this instance's event code, registered in onCreate with a POST
 * request, and onEvent passes the reply to onListLoaded, which appends it to the CommodityListData
 * cached for the current activity type. Each cache entry holds separate unfiltered and search
 * lists, offsets and has-more flags, and the searching flag decides which set is read and written.
 * Toggled items are kept in selectedList and, unless mode is 2, in a strip of thumbnails, and each
 * toggle posts PRODUCT_TOGGLED with the type. init has to run before onCreate, because onCreate
 * copies type into the request parameters.
 */
package com.rensatro.tklive.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.adapter.CommodityAdapter;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.LocationHelper;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.databinding.FragmentCommodityListBinding;
import com.rensatro.tklive.dialog.SelectNearbyShopPopup;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.CommodityActiTab;
import com.rensatro.tklive.model.CommodityListData;
import com.rensatro.tklive.model.CommodityTab;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.SelectedCommodities;
import com.rensatro.tklive.model.Shop;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommodityManagerListFragment extends Fragment implements OnLoadMoreListener, EventReceiver {
    /**
     * mode 2 turns off the strip of selected thumbnails and is also passed to the adapter's select
     * mode; type is sent as a request parameter and with every toggle event, and picks the
     * matching SelectedCommodities entry in init.
     */
    private int mode, type;
    private FragmentCommodityListBinding binding;
    private CommodityAdapter adapter;
    private ArrayList<CustomTabEntity> tabs;
    /**
     * Set in init to the list of the SelectedCommodities entry with the same type, or to a new
     * empty list, so it is not null once init has run.
     */
    private List<Commodity> selectedList;
    /**
     * Request parameters shared by every request; search, tab, shop and load-more handlers change
     * offset, keywords, ac_type or shop_id here before calling requestData.
     */
    private final HashMap<String, String> params = new HashMap<>();

    /**
     * Makes onResume start the first request only once; it is also set when a restored tab is
     * shown from the cache.
     */
    private boolean loaded;
    private CommodityListData currentData;
    /**
     * Set by the search button and cleared only when the search text is emptied by deleting; while
     * set, the search fields of the cache are used.
     */
    private boolean searching;
    /**
     * One cache entry per activity type, restored from saved state after the fragment is
     * recreated.
     */
    private SparseArray<CommodityListData> dataByActType;

    private int activityType = CommodityTab.Activity.All;
    /**
     * Stays -1 unless the fragment was restored, in which case onViewCreated shows this tab from
     * the cache.
     */
    private int savedTabIndex = -1;
    private int tabIndex;

    private final View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(@NonNull View v) {
            // A new keyword makes every activity type's search results stale, so all search caches
            // are reset and the search restarts at offset 0 for the current type only.
            if (v == binding.searchBinding.btnSearch) {
                searching = true;
                for (int i = 0; i < dataByActType.size(); i++) dataByActType.valueAt(i).resetSearch();
                params.put("offset", "0");
                params.put("keywords", binding.searchBinding.etSearch.getText().toString().trim());
                adapter.clearItems();
                requestData(true);
            } else if (v == binding.shopNameText) {
                // The shop picker opens only after a location fix, since the popup lists shops
                // near that point.
                locationHelper.requestLocation((latitude, longitude) -> showNearbyShops(latitude, longitude));
            }
        }

        // Builds the popup with the current wid and the fix, and opens it from the right edge of
        // the screen.
        private void showNearbyShops(double latitude, double longitude) {
            SelectNearbyShopPopup popup = new SelectNearbyShopPopup(requireContext(), LiveSession.wid, shopListener);
            popup.setLocation(latitude, longitude);
            XPopup.Builder builder = new XPopup.Builder(getContext());
            builder.popupPosition(com.lxj.xpopup.enums.PopupPosition.Right);
            builder.asCustom(popup);
            popup.show();
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            binding.searchBinding.btnSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            // Runs only when the text has just become empty by deletion, for example removing the
            // last character gives before 1 and count 0. The search is dropped and the unfiltered
            // cache is shown again, or fetched from offset 0 if this activity type was never
            // loaded.
            if (TextUtils.isEmpty(s) && before > count) {
                searching = false;
                params.remove("keywords");
                currentData.resetSearch();
                if (!currentData.isRequested) {
                    params.put("offset", "0");
                    adapter.clearItems();
                    requestData(true);
                    return;
                }
                adapter.replaceItems(currentData.list);
                binding.refreshLayout.setNoMoreData(!currentData.hasMore);
                updateEmptyState(currentData.list.size() == 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final OnTabSelectListener tabListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            tabIndex = position;
            onTabSelected(position);
        }

        @Override
        public void onTabReselect(int position) {
        }
    };

    private final CommodityAdapter.OnItemClickListener itemListener = new CommodityAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Commodity item, int position) {
            // The row's holder is found only while it is attached to the RecyclerView; if it is
            // null, only the model flag changes.
            item.isSelected = !item.isSelected;
            CommodityAdapter.ViewHolder holder = (CommodityAdapter.ViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) holder.setChecked(item.isSelected);
            updateSelection(item);
            // During a search the clicked item comes from searchList, so the item with the same id
            // in the unfiltered cache is updated too, and the choice still shows after the search
            // is cleared.
            if (searching) {
                Commodity unfilteredItem = null;
                for (Commodity com : currentData.list) {
                    if (TextUtils.equals(item.id, com.id)) {
                        unfilteredItem = com;
                        break;
                    }
                }
                if (unfilteredItem != null) unfilteredItem.isSelected = item.isSelected;
            }
            EventSender sender = EventBus.sender(EventCodes.PRODUCT_TOGGLED);
            sender.setValues(type, item);
            sender.post();
        }
    };

    private final SelectNearbyShopPopup.ShopSelectListener shopListener = new SelectNearbyShopPopup.ShopSelectListener() {
        @Override
        public void onShopSelected(Shop shop) {
            // Results depend on shop_id, so the unfiltered and search caches of every activity
            // type are cleared and marked as not requested before the first page for the new shop
            // is fetched.
            binding.shopNameText.setText(shop.getName());
            for (int i = 0; i < dataByActType.size(); i++) {
                CommodityListData data = dataByActType.valueAt(i);
                data.list.clear();
                data.isRequested = false;
                data.resetSearch();
            }
            params.put("offset", "0");
            params.put("shop_id", shop.getId());
            adapter.clearItems();
            requestData(true);
        }
    };

    /**
     * Linear search by id that returns the first match, or -1 when no item has that id.
     */
    private int indexOfCommodity(List<Commodity> list, @NonNull Commodity item) {
        int size = list.size();
        int index = -1;
        Commodity com;
        for (int i = 0; i < size; i++) {
            com = list.get(i);
            if (TextUtils.equals(com.id, item.id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Called after a thumbnail is removed from the strip. It clears the flag in the list shown now
     * (and in the unfiltered cache while searching), removes the item from selectedList and posts
     * the toggle event.
     */
    private void deselectCommodity(@NonNull Commodity item) {
        {
            List<Commodity> list;
            // 删除item的时候，如果处于搜索中，则需要同时在原数据中取消选择
            if (searching) {
                for (Commodity com : currentData.list) {
                    if (TextUtils.equals(com.id, item.id)) {
                        com.isSelected = false;
                        break;
                    }
                }
                list = currentData.searchList;
            } else {
                list = currentData.list;
            }
            Commodity com;
            // Index i is used as the adapter position, which holds because onTabSelected and
            // onListLoaded fill the adapter from this same list in the same order.
            for (int i = 0, size = list.size(); i < size; i++) {
                com = list.get(i);
                if (TextUtils.equals(com.id, item.id)) {
                    com.isSelected = false;
                    // 必须在view hierarchy中的Holder，findViewHolderForAdapterPosition才能找到
                    CommodityAdapter.ViewHolder holder = (CommodityAdapter.ViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) holder.setChecked(false);
                    break;
                }
            }
        }
        // The loop stops right after remove, so the for-each iterator is not advanced over a
        // changed list and throws no ConcurrentModificationException.
        for (Commodity com : selectedList) {
            if (TextUtils.equals(com.id, item.id)) {
                selectedList.remove(com);
                break;
            }
        }
        EventSender sender = EventBus.sender(EventCodes.PRODUCT_TOGGLED);
        sender.setValues(type, item);
        sender.post();
    }

    private void updateSelection(@NonNull Commodity item) {
        // New selections go to the end of both selectedList and the strip, and the strip scrolls
        // to show the newest one.
        if (item.isSelected) {
            selectedList.add(item);
            if (selectedAdapter != null) {
                selectedAdapter.addData(item);
                binding.selectionList.scrollToPosition(selectedAdapter.getData().size() - 1);
            }
        } else {
            int index = indexOfCommodity(selectedList, item);
            if (index != -1) {
                // The strip was filled from selectedList in order and is changed together with it,
                // so the same index removes the same thumbnail.
                selectedList.remove(index);
                if (selectedAdapter != null) selectedAdapter.removeAt(index);
            }
        }
    }

    private BaseQuickAdapter<Commodity, ?> selectedAdapter;

    private void setupSelectedAdapter() {
        // With mode 2, selectedAdapter stays null, so updateSelection changes only selectedList.
        if (mode == 2) return;
        selectedAdapter = new BaseQuickAdapter<Commodity, BaseViewHolder>(R.layout.adapter_material_image) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, Commodity item) {
                // Thumbnails are center-cropped with 4dp rounded corners, and a default image is
                // shown while loading.
                RequestBuilder request = (RequestBuilder) com.bumptech.glide.Glide
                        .with(helper.itemView.getContext()).load(item.pic)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(SizeUtils.dp2px(4)));
                ((RequestBuilder) request.placeholder(R.drawable.default_image)).into((ImageView) helper.getView(R.id.ivPic));
            }

            @Override
            protected void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
                super.onItemViewHolderCreated(holder, viewType);
                // Each strip cell is fixed at 40dp wide and the image margins are zeroed to fit.
                int dp40 = SizeUtils.dp2px(40);
                holder.itemView.getLayoutParams().width = dp40;
                View pic = holder.getView(R.id.ivPic);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pic.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }
        };
        // 频繁加载移除，需要监听改变
        selectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int size = selectedAdapter.getData().size();
                ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.searchBinding.getRoot().getLayoutParams();
                // The search box gets a 12dp start margin once the strip holds two or more items;
                // a single inserted item leaves the margin at 0.
                if (size > 1 && params.getMarginStart() == 0) {
                    params.setMarginStart(SizeUtils.dp2px(12));
                    binding.searchBinding.getRoot().setLayoutParams(params);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // When the strip empties, the search box's start margin goes back to 0.
                if (selectedAdapter.getData().size() == 0) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.searchBinding.getRoot().getLayoutParams();
                    params.setMarginStart(0);
                    binding.searchBinding.getRoot().setLayoutParams(params);
                }
            }
        });
        selectedAdapter.setOnItemClickListener((adapter, view, position) -> onSelectedItemClick(adapter, view, position));
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every thumbnail except the first gets a 10dp left gap.
                if (parent.getChildAdapterPosition(view) != 0) outRect.left = SizeUtils.dp2px(10);
            }
        };
        binding.selectionList.setVisibility(View.VISIBLE);
        binding.searchBinding.getRoot().setVisibility(View.VISIBLE);
        binding.selectionList.setAdapter(selectedAdapter);
        binding.selectionList.addItemDecoration(decoration);
        // Pre-fills the strip with the selection handed in through init.
        selectedAdapter.addData(selectedList);
    }

    private LocationHelper locationHelper;

    private void onSelectedItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, View view, int position) {
        Commodity item = (Commodity) adapter.getItem(position);
        item.isSelected = false;
        // The strip removes the position itself, so deselectCommodity is used instead of
        // updateSelection and removes the item from selectedList by id.
        adapter.removeAt(position);
        deselectCommodity(item);
    }

    /**
     * Returns null for the Unit result that the callback passed to DensityUtils.handleResult
     * expects.
     */
    private Unit onListLoaded(@NonNull EventMessage message) {
        ListModel info = (ListModel) message.getValue(0);
        List<Commodity> list = info.getList();
        int activityType = message.getValue(Integer.class);
        // A reply is dropped when the activity type it carries is no longer the current one, for
        // example after switching tabs while the request was running.
        if (activityType != this.activityType) return null;
        // The empty layout is shown only when the reply has offset 1 and no items; an empty later
        // page leaves the list visible.
        updateEmptyState(info.getOffset() == 1 && list.size() == 0);
        markSelected(list);
        if (searching) {
            // onLoadMore sends this stored offset with the next page request.
            currentData.searchOffset = info.getOffset();
            currentData.searchHasMore = info.getHasMore();
            currentData.isSearchRequested = true;
            currentData.searchList.addAll(list);
        } else {
            currentData.offset = info.getOffset();
            currentData.hasMore = info.getHasMore();
            currentData.isRequested = true;
            currentData.list.addAll(list);
        }
        // After clearItems the first page fills an empty adapter; later pages are added to the
        // end.
        adapter.addItems(list);
        binding.refreshLayout.setNoMoreData(!info.getHasMore());
        return null;
    }

    private void requestData(boolean showProgress) {
        // The full-screen progress view is shown only for first pages; load-more uses the refresh
        // layout's own footer.
        if (showProgress) binding.progressView.setVisibility(View.VISIBLE);
        binding.emptyLayout.setVisibility(View.GONE);
        EventSender sender = EventBus.sender(eventCode);
        sender.setValues(params, activityType, ProgressTag.EMPTY);
        sender.post();
    }

    // @param index: 真实的索引，只限于有tab的时候，否则index应为0
    private void onTabSelected(int index) {
        // A tab index is read only while the tab bar is visible; otherwise activityType keeps its
        // current value, which starts as All.
        if (binding.tabLayout.getVisibility() == View.VISIBLE) {
            CommodityActiTab tab = (CommodityActiTab) tabs.get(index);
            activityType = tab.getActivity().value;
        }
        params.put("ac_type", String.valueOf(activityType));
        // A cache entry is created the first time an activity type is opened.
        currentData = dataByActType.get(activityType);
        if (currentData == null) {
            currentData = new CommodityListData();
            dataByActType.put(activityType, currentData);
        }
        // A cached page is shown at once with its flags checked again against selectedList; a type
        // not yet loaded in this mode is fetched from offset 0.
        if (searching) {
            if (!currentData.isSearchRequested) {
                params.put("offset", "0");
                adapter.clearItems();
                requestData(true);
            } else {
                updateEmptyState(currentData.searchList.size() == 0);
                markSelected(currentData.searchList);
                adapter.replaceItems(currentData.searchList);
                binding.refreshLayout.setNoMoreData(!currentData.searchHasMore);
            }
        } else {
            if (!currentData.isRequested) {
                params.put("offset", "0");
                adapter.clearItems();
                requestData(true);
            } else {
                updateEmptyState(currentData.list.size() == 0);
                markSelected(currentData.list);
                adapter.replaceItems(currentData.list);
                binding.refreshLayout.setNoMoreData(!currentData.hasMore);
            }
        }
    }

    private void markSelected(List<Commodity> list) {
        // When selectedList is empty, flags are left unchanged. Otherwise each item's flag is set
        // from an id lookup, so 20 items with 5 selected take up to 100 id comparisons.
        if (selectedList.isEmpty()) return;
        for (Commodity com : list) {
            com.isSelected = indexOfCommodity(selectedList, com) != -1;
        }
    }

    /**
     * Each fragment instance gets its own code, so replies meant for another instance are not
     * handled here.
     */
    private final int eventCode = EventCodes.newCode();

    private void updateEmptyState(boolean empty) {
        if (empty) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.refreshLayout.setVisibility(View.GONE);
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    public void init(int mode, int type, List<CommodityTab.Activity> activities, List<SelectedCommodities> selectedList) {
        this.mode = mode;
        this.type = type;
        if (activities != null) {
            tabs = new ArrayList<>();
            for (CommodityTab.Activity item : activities) {
                tabs.add(new CommodityActiTab(item));
            }
        }
        // Only the first entry with a matching type is used.
        for (SelectedCommodities sc : selectedList) {
            if (sc.getType() == type) {
                this.selectedList = sc.getNew_value();
                break;
            }
        }
        // 无论如何不能为空
        if (this.selectedList == null) this.selectedList = new ArrayList<>();
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // The offset saved from the last reply for the list shown now is used, so search and
        // unfiltered pages go on from their own positions.
        if (searching) {
            params.put("offset", String.valueOf(currentData.searchOffset));
        } else {
            params.put("offset", String.valueOf(currentData.offset));
        }
        requestData(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start creates the cache with an All entry as current. After a restore,
        // currentData is set later by onTabSelected in onViewCreated.
        if (savedInstanceState == null) {
            dataByActType = new SparseArray<>();
            currentData = new CommodityListData();
            dataByActType.put(CommodityTab.Activity.All, currentData);
        } else {
            savedTabIndex = savedInstanceState.getInt("SavedTabIndex");
            dataByActType = savedInstanceState.getSparseParcelableArray("SavedList");
        }
        // Fixed parameters sent with every request; ac_type is changed again whenever a tab is
        // selected.
        params.put("type", String.valueOf(type));
        params.put("wid", LiveSession.wid);
        params.put("live_id", LiveSession.liveId);
        params.put("ac_type", String.valueOf(activityType));
        params.put("isMaterial", "1");
        params.put("show", "2");
        EventRegistrar registrar = EventBus.registrar(eventCode);
        // Replies are parsed as ListModel of Commodity, and bindLifecycle ties the registration to
        // this fragment's lifecycle.
        registrar.setRequest(new PostRequest("community/hotProduct-list",
                new TypeToken<ListModel<Commodity>>() {
                }.getType()));
        registrar.bindLifecycle(this);
        registrar.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentCommodityListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationHelper != null) locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume requests data; returning to the fragment later keeps the loaded
        // list.
        if (!loaded) requestData(true);
        loaded = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current tab and every cached list are saved, so a recreated fragment can show them
        // without a new request.
        outState.putInt("SavedTabIndex", binding.tabLayout.getCurrentTab());
        outState.putSparseParcelableArray("SavedList", dataByActType);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is turned off; only load-more pages are fetched.
        binding.refreshLayout.setEnableRefresh(false);
        binding.refreshLayout.setOnLoadMoreListener(CommodityManagerListFragment.this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommodityAdapter(type);
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemListener);
        adapter.setSelectMode(true, mode);
        View searchView = (View) binding.searchBinding.getRoot().getParent();
        searchView.setVisibility(View.VISIBLE);
        if (tabs != null && tabs.size() > 0) {
            binding.tabLayout.setVisibility(View.VISIBLE);
            binding.tabLayout.setTabData(tabs);
            binding.tabLayout.setOnTabSelectListener(tabListener);
        }
        binding.searchBinding.etSearch.addTextChangedListener(textWatcher);
        binding.searchBinding.btnSearch.setOnClickListener(clickListener);
        binding.emptyText.setText("暂无参与活动商品");
        // On restore the saved tab is shown from the cache, and loaded is set so onResume does not
        // send a second first-page request.
        if (savedTabIndex != -1) {
            onTabSelected(savedTabIndex);
            loaded = true;
        }
        // The shop row and the location helper exist only for nearby-shop commodities; the
        // permission overrides below pass calls to the helper only when it is set.
        if (type == Commodity.Type_NearbyShop) {
            ((View) binding.shopNameText.getParent()).setVisibility(View.VISIBLE);
            binding.shopNameText.setOnClickListener(clickListener);
            locationHelper = new LocationHelper(this);
        }
        // Runs after the list views are set up, since it may add the strip and change the search
        // box margins.
        setupSelectedAdapter();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        if (locationHelper != null) return locationHelper.shouldShowRationale(permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        // Every reply hides the progress view and ends the load-more footer, whatever the result;
        // the list is updated only through the callback given to DensityUtils.handleResult.
        if (message.isEvent(eventCode)) {
            binding.progressView.setVisibility(View.GONE);
            DensityUtils.handleResult(message, () -> onListLoaded(message));
            binding.refreshLayout.finishLoadMore();
        }
    }
}
