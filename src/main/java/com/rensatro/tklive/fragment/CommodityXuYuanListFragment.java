/*
 * Shows a paged, tabbed list of commodities for the current live session, either for picking items
 * (select mode) or for managing them with show, pin, explain and delist actions. Each tab type
 * keeps its own CommodityListData cache in listDataByType, holding a full list and a separate
 * search list with their own offsets and has-more flags, so switching tabs can reuse loaded pages
 * instead of refetching. List loads are posted through the event bus with the shared requestParams
 * map and the current type, and replies come back to onEvent, where a reply for a type no longer
 * shown is dropped. Management actions are also posted as events, and their results update the
 * adapter and cache by position. setTabs, and in select mode setSelectedCommodities, must be
 * called before onCreate, and setMode before the view is created.
 */
package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.pusher.LiveExplainManager;
import com.rensatro.tklive.adapter.CommodityAdapter;
import com.rensatro.tklive.adapter.CommodityXuYuanAdapter;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.FragmentCommodityListBinding;
import com.rensatro.tklive.dialog.BottomActionSheet;
import com.rensatro.tklive.http.TypedParamRequest;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.CommodityListData;
import com.rensatro.tklive.model.CommodityTab;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.SelectedCommodities;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.ProgressTag;

import kotlin.Unit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnLoadMoreListener for paging at the bottom of refreshLayout, and EventReceiver so
 * that list replies and product action results arrive in onEvent.
 */
public class CommodityXuYuanListFragment extends Fragment implements OnLoadMoreListener, EventReceiver {
    private FragmentCommodityListBinding binding;
    private CommodityXuYuanAdapter adapter;
    private ArrayList<CustomTabEntity> tabs;
    /**
     * Taken from the newInstance argument; it picks the list URL, shows the search bar and enables
     * row selection.
     */
    private boolean selectMode;
    /**
     * Per-type lists of already selected ids, supplied by setSelectedCommodities and read only in
     * select mode.
     */
    private List<SelectedCommodities> selectedCommodities;
    private List<String> selectedIds;
    /**
     * Passed to the adapter together with selectMode in onViewCreated.
     */
    private int mode;
    /**
     * Set after the first load so later resumes do not refetch, and so a recreated view rebinds
     * from the cache instead.
     */
    private boolean loaded;
    /**
     * Type of the selected tab; it is also posted with each load so onListLoaded can discard
     * replies for a type that is no longer shown.
     */
    private int currentType;
    /**
     * Tab type restored from saved state; -1 means there is nothing to restore. It is consumed
     * once in onViewCreated.
     */
    private int savedType = -1;
    /**
     * Cache that load results, removals and moves are written into; refreshList points it at the
     * entry for currentType.
     */
    private CommodityListData listData;
    /**
     * Caches keyed by tab type; they are saved to and restored from the instance state bundle as a
     * sparse Parcelable array.
     */
    private SparseArray<CommodityListData> listDataByType;

    /**
     * Returns the id list whose type equals currentType. Outside select mode, or when no entry
     * matches, it returns a new empty list. In select mode selectedCommodities must already be set
     * before this runs.
     */
    private List<String> getSelectedIds() {
        if (selectMode) {
            for (SelectedCommodities selectedCommodities : selectedCommodities) {
                if (selectedCommodities.getType() == currentType) {
                    return selectedCommodities.getValue();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Besides choosing the URL, this writes the current type into requestParams, so it has to run
     * whenever currentType changes; both onCreate and refreshList call it.
     */
    private String getRequestUrl() {
        String url;
        if (selectMode) {
            url = "community/hotProduct-list";
        } else {
            url = "community/liveClass-productList";
        }
        requestParams.put("type", String.valueOf(currentType));
        return url;
    }

    /**
     * Stores selectMode in the arguments bundle, where onCreate reads it back, so the flag
     * survives fragment recreation.
     */
    public static CommodityXuYuanListFragment newInstance(boolean selectMode) {
        Bundle args = new Bundle();
        args.putBoolean("selectMode", selectMode);
        CommodityXuYuanListFragment fragment = new CommodityXuYuanListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isInit shows the full-page progress view; load-more calls pass false and skip it. The empty
     * layout is hidden before every request.
     */
    private void loadData(boolean isInit) {
        if (isInit) {
            binding.progressView.setVisibility(View.VISIBLE);
        }
        binding.emptyLayout.setVisibility(View.GONE);
        // The registrar for this key holds listRequest, and the reply comes back to onEvent under
        // the same key. requestParams is passed as the live map, so whatever offset, type, module
        // and keywords it holds at post time decide the query.
        EventSender sender = EventBus.sender(listEventKey);
        sender.setValues(requestParams, currentType, ProgressTag.EMPTY);
        sender.post();
    }

    /**
     * Handles the two buttons on a row. product_type is stamped with the tab type at click time,
     * so the result handlers in onEvent can tell whether the position still refers to the list on
     * screen.
     */
    private void onItemChildClick(Commodity commodity, View view, int pos) {
        commodity.product_type = currentType;
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("product_id", commodity.id);
        params.put("type", String.valueOf(commodity.product_type));
        // The show toggle is refused while LiveExplainManager reports an explanation in progress.
        if (view.getId() == R.id.btnPinUp) {
            if (LiveExplainManager.explaining) {
                ToastUtils.showShort("正在讲解商品，请在结束讲解后操作");
            } else {
                EventSender sender = EventBus.sender(EventCodes.SHOW_PRODUCT);
                sender.setValues(params, commodity, pos);
                sender.post();
            }
        } else if (view.getId() == R.id.btnManager) {
            showActionSheet(params, commodity, pos);
        }
    }

    /**
     * Sheet items map by index: 0 posts PIN_PRODUCT, 1 posts EXPLAIN_COMMODITY with only the
     * commodity and position, and 2 posts CANCEL_PRODUCT. This fragment registers for pin and
     * cancel results but not for explain.
     */
    private void showActionSheet(Map<String, String> params, Commodity commodity, int pos) {
        BottomActionSheet.Builder builder = new BottomActionSheet.Builder();
        builder.setItems("置顶", "讲解", "下架");
        builder.setOnItemClickListener((sheet, which) -> {
            if (which == 0) {
                EventSender sender = EventBus.sender(EventCodes.PIN_PRODUCT);
                sender.setValues(params, commodity, pos);
                sender.post();
            } else if (which == 1) {
                EventSender sender = EventBus.sender(EventCodes.EXPLAIN_COMMODITY);
                sender.setValues(commodity, pos);
                sender.post();
            } else if (which == 2) {
                EventSender sender = EventBus.sender(EventCodes.CANCEL_PRODUCT);
                sender.setValues(params, commodity, pos);
                sender.post();
            }
            // The sheet is dismissed after any choice.
            sheet.dismiss();
        });
        builder.build().showSheet(getChildFragmentManager());
    }

    /**
     * On a fresh start the caches are created and the first tab becomes current, which requires
     * setTabs to have run. After recreation the saved type and caches are read from the bundle and
     * applied later in onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("tian", "onCreate,   " + savedInstanceState);

        if (savedInstanceState == null) {
            listDataByType = new SparseArray<>();
            listData = new CommodityListData();
            listDataByType.put(Commodity.Type_Course, listData);
            currentType = ((CommodityTab) tabs.get(0)).type;
        } else {
            savedType = savedInstanceState.getInt("SavedCurrType");
            listDataByType = savedInstanceState.getSparseParcelableArray("SavedList");
        }

        selectMode = getArguments().getBoolean("selectMode");
        // Fixed session parameters; type, module, offset and keywords are added or changed per
        // request later.
        requestParams.put("live_id", LiveSession.liveId);
        requestParams.put("wid", LiveSession.wid);
        requestParams.put("unid", LiveSession.unid);
        requestParams.put("group_id", LiveSession.groupId);
        requestParams.put("show", "2");
        selectedIds = getSelectedIds();

        // The TypeToken lets listRequest parse replies as ListModel<Commodity>, the type
        // onListLoaded casts value 0 to.
        Type type = new TypeToken<ListModel<Commodity>>() {
        }.getType();
        listRequest = new TypedParamRequest(getRequestUrl(), type);
        // The list key's registrar also carries listRequest; the three product-action keys are
        // registered so their results reach onEvent.
        EventRegistrar registrar = EventBus.registrar(listEventKey);
        registrar.setRequest(listRequest);
        registrar.bindLifecycle(this);
        registrar.register(this);

        registrar = EventBus.registrar(EventCodes.SHOW_PRODUCT);
        registrar.bindLifecycle(this);
        registrar.register(this);

        registrar = EventBus.registrar(EventCodes.CANCEL_PRODUCT);
        registrar.bindLifecycle(this);
        registrar.register(this);

        registrar = EventBus.registrar(EventCodes.PIN_PRODUCT);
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
    public void onDestroy() {
        super.onDestroy();
        Log.e("tian", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding holds views of the destroyed hierarchy, so it is dropped here and rebuilt in
        // onCreateView.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume triggers a load; later visits rely on the cache and on
        // onViewCreated.
        if (!loaded) {
            loadData(true);
        }
        loaded = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible tab and every per-type cache, search results included, so recreation
        // can show them without refetching.
        outState.putInt("SavedCurrType", currentType);
        outState.putSparseParcelableArray("SavedList", listDataByType);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is off; only load-more paging is used, handled by onLoadMore.
        binding.refreshLayout.setEnableRefresh(false);
        binding.refreshLayout.setOnLoadMoreListener(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommodityXuYuanAdapter();
        binding.recyclerView.setAdapter(adapter);
        // Row selection is wired only in select mode, while the row buttons are wired in both
        // modes.
        if (selectMode) {
            adapter.setOnItemClickListener(itemClickListener);
        }
        adapter.setSelectMode(selectMode, mode);
        adapter.setOnItemChildClickListener(itemChildClickListener);


        // The search bar is shown only in select mode.
        binding.searchBinding.getRoot().setVisibility(selectMode ? View.VISIBLE : View.GONE);
        binding.tabLayout.setVisibility(View.VISIBLE);
        binding.tabLayout.setTabData(tabs);
        binding.tabLayout.setOnTabSelectListener(tabSelectListener);
        binding.searchBinding.etSearch.addTextChangedListener(searchWatcher);
        binding.searchBinding.btnSearch.setOnClickListener(searchClickListener);
        binding.emptyText.setText("暂无商品");

        // Restored after recreation: show the tab that was selected before
        if (savedType != -1 || loaded) {
            // savedType is set after a state restore; loaded alone means the view was recreated
            // while the fragment itself survived. In both cases refreshList shows the cached data
            // for currentType, or loads it if that cache was never requested, and setting loaded
            // keeps onResume from loading again.
            if (savedType != -1) {
                currentType = savedType;
                savedType = -1;
            }
            refreshList();
            loaded = true;
        }
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        if (message.isEvent(listEventKey)) {
            binding.progressView.setVisibility(View.GONE);
            DensityUtils.handleResult(message, () -> onListLoaded(message));
            // This runs whether or not handleResult invokes onListLoaded, so the load-more footer
            // is stopped after every reply.
            binding.refreshLayout.finishLoadMore();
        } else if (message.isEvent(EventCodes.SHOW_PRODUCT)) {
            // Values are looked up by class: the Commodity and the Integer position that were
            // posted with the event.
            Commodity commodity = message.getValue(Commodity.class);
            int pos = message.getValue(Integer.class);
            DensityUtils.handleResult(message, () -> togglePin(commodity, pos));
        } else if (message.isEvent(EventCodes.CANCEL_PRODUCT)) {
            Commodity commodity = message.getValue(Commodity.class);
            // The position refers to the list of the tab that was current at click time; if the
            // user has switched tabs since, the result is ignored.
            if (commodity.product_type != currentType) {
                return;
            }
            int pos = message.getValue(Integer.class);
            DensityUtils.handleResult(message, () -> onItemRemoved(pos));
        } else if (message.isEvent(EventCodes.PIN_PRODUCT)) {
            Commodity commodity = message.getValue(Commodity.class);
            if (commodity.product_type != currentType) {
                return;
            }
            int pos = message.getValue(Integer.class);
            DensityUtils.handleResult(message, () -> onItemMoved(pos));
        }
    }

    /**
     * Moves the pinned row to the top in both the adapter and the full-list cache. The range
     * change rebinds rows 0 to pos because each of them shifted: for pos 3 the row lands at 0,
     * rows 0 to 2 become 1 to 3, and four rows are rebound. The Unit return lets it serve as the
     * callback given to DensityUtils.handleResult.
     */
    private Unit onItemMoved(int pos) {
        adapter.getCommodities().add(0, adapter.getCommodities().remove(pos));
        adapter.notifyItemMoved(pos, 0);
        adapter.notifyItemRangeChanged(0, pos + 1);

        listData.list.add(0, listData.list.remove(pos));

        return null;
    }

    /**
     * Removes the delisted row from the adapter and from whichever cache list is on screen; the
     * bounds check keeps a position outside the cache from throwing. Fewer than five remaining
     * rows triggers load-more to refill the page, and an empty list with no further pages shows
     * the all-delisted message.
     */
    private Unit onItemRemoved(int pos) {
        adapter.removeCommodity(pos);
        List<Commodity> cached = searchMode ? listData.searchList : listData.list;
        if (pos >= 0 && pos < cached.size()) {
            cached.remove(pos);
        }
        if (adapter.getItemCount() < 5) {
            binding.refreshLayout.autoLoadMore();
        }
        if (adapter.getItemCount() == 0 && !listData.hasMore) {
            binding.emptyText.setText("商品已全部下架");
            binding.emptyLayout.setVisibility(View.VISIBLE);
        }
        return null;
    }

    /**
     * Commodity currently marked is_show in this list; only one is tracked, so showing a new one
     * clears the previous one.
     */
    private Commodity pinnedCommodity;

    /**
     * A visible row's holder is updated in place, while an off-screen row is only marked changed.
     * If the tab changed before the result came back, the commodity's flag is left as is and any
     * tracked shown commodity is cleared instead.
     */
    private Unit togglePin(Commodity commodity, int position) {
        if (commodity.product_type == currentType) {
            commodity.is_show = !commodity.is_show;
            CommodityXuYuanAdapter.ViewHolder holder = (CommodityXuYuanAdapter.ViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.updatePinState(commodity.is_show);
            } else {
                adapter.notifyItemChanged(position);
            }
            // Only one commodity can be shown at a time
            if (commodity.is_show) {
                if (pinnedCommodity != null) {
                    pinnedCommodity.is_show = false;
                    // indexOf locates the previously shown row in the adapter list so only that
                    // row is rebound.
                    adapter.notifyItemChanged(adapter.getCommodities().indexOf(pinnedCommodity));
                }
                pinnedCommodity = commodity;
            } else {
                pinnedCommodity = null;
            }
        } else {
            if (pinnedCommodity != null) {
                pinnedCommodity.is_show = false;
                adapter.notifyItemChanged(adapter.getCommodities().indexOf(pinnedCommodity));
                pinnedCommodity = null;
            }
        }
        return null;
    }


    /**
     * Its URL is switched by refreshList through setUrl; parameters come from requestParams on
     * each post.
     */
    private TypedParamRequest listRequest;
    /**
     * Key used both to post list loads and to recognise their replies in onEvent.
     */
    private int listEventKey = EventCodes.newCode();
    /**
     * Shared, mutable query parameters for every list load; their state at post time is what gets
     * sent.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * Applies one page of results. The type posted with the request is compared with currentType
     * so that a late reply for another tab is dropped. A reply with offset 1 and zero items counts
     * as empty; any other offset with zero items leaves the list visible. The reply's offset is
     * stored as the next offset for onLoadMore.
     */
    private Unit onListLoaded(EventMessage message) {
        ListModel<Commodity> model = (ListModel<Commodity>) message.getValue(0);
        List<Commodity> list = model.getList();

        int type = message.getValue(Integer.class);
        if (type != currentType) {
            return null;
        }

        boolean empty = model.getOffset() == 1 && list.size() == 0;
        showEmptyState(empty);
        // Marks the rows already chosen for this type, using the ids last taken by getSelectedIds.
        if (selectMode) {
            for (Commodity commodity : list) {
                commodity.isSelected = selectedIds.contains(commodity.id);
            }
        }
        // Search pages and full-list pages are cached separately, each with its own offset and
        // has-more flag.
        if (searchMode) {
            listData.searchOffset = model.getOffset();
            listData.searchHasMore = model.getHasMore();
            listData.isSearchRequested = true;
            listData.searchList.addAll(list);
        } else {
            listData.offset = model.getOffset();
            listData.hasMore = model.getHasMore();
            listData.isRequested = true;
            listData.list.addAll(list);
        }
        adapter.addCommodities(list);
        // No-more-data is set when the reply says there are no further pages, which stops
        // load-more.
        binding.refreshLayout.setNoMoreData(!model.getHasMore());
        return null;
    }

    private final CommodityAdapter.OnItemChildClickListener itemChildClickListener = this::onItemChildClick;

    /**
     * Used only in select mode; the clicked row is visible, so its holder is updated directly. In
     * search mode the search result is a separate object from the full-list entry with the same
     * id, so that entry's flag is copied too and stays right after leaving search. PRODUCT_TOGGLED
     * carries the type and the commodity.
     */
    private final CommodityAdapter.OnItemClickListener itemClickListener = new CommodityAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Commodity commodity, int position) {
            commodity.isSelected = !commodity.isSelected;
            CommodityXuYuanAdapter.ViewHolder viewHolder = (CommodityXuYuanAdapter.ViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(position);
            viewHolder.updateCheckState(commodity.isSelected);
            // Keep the selection of the same commodity in the full list in sync
            if (searchMode) {
                Commodity matched = null;
                for (Commodity item : listData.list) {
                    if (TextUtils.equals(commodity.id, item.id)) {
                        matched = item;
                        break;
                    }
                }
                if (matched != null) {
                    matched.isSelected = commodity.isSelected;
                }
            }
            EventSender sender = EventBus.sender(EventCodes.PRODUCT_TOGGLED);
            sender.setValues(currentType, commodity);
            sender.post();
        }
    };

    private final OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabReselect(int position) {

        }

        @Override
        public void onTabSelect(int position) {
            currentType = ((CommodityTab) tabs.get(position)).type;
            refreshList();
        }
    };

    /**
     * Points listData at the cache for currentType, creating one on first use, and refreshes
     * selectedIds, the URL and the type parameter. The module parameter is 1 for Course, 2 for
     * Class, absent for Column, and kept from before for any other type. If the active cache
     * (search or full) was never requested, it loads from offset 0 with the adapter cleared;
     * otherwise the cached list and has-more flag are shown without a request.
     */
    private void refreshList() {
        selectedIds = getSelectedIds();
        listRequest.setUrl(getRequestUrl());
        listData = listDataByType.get(currentType);
        if (listData == null) {
            listData = new CommodityListData();
            listDataByType.put(currentType, listData);
        }
        if (currentType == Commodity.Type_Course) {
            requestParams.put("module", "1");
        } else if (currentType == Commodity.Type_Class) {
            requestParams.put("module", "2");
        } else if (currentType == Commodity.Type_Column) {
            requestParams.remove("module");
        }

        if (searchMode) {
            if (!listData.isSearchRequested) {
                requestParams.put("offset", "0");
                binding.refreshLayout.resetNoMoreData();
                adapter.clearCommodities();
                loadData(true);
            } else {
                boolean empty = listData.searchList.size() == 0;
                showEmptyState(empty);
                adapter.replaceCommodities(listData.searchList);
                binding.refreshLayout.setNoMoreData(!listData.searchHasMore);
            }
        } else {
            if (!listData.isRequested) {
                requestParams.put("offset", "0");
                binding.refreshLayout.resetNoMoreData();
                adapter.clearCommodities();
                loadData(true);
            } else {
                boolean empty = listData.list.size() == 0;
                showEmptyState(empty);
                adapter.replaceCommodities(listData.list);
                binding.refreshLayout.setNoMoreData(!listData.hasMore);
            }
        }
    }

    /**
     * Shows the empty layout in place of the list, or the list in place of the empty layout.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.refreshLayout.setVisibility(View.GONE);
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True from a search button press until the search text is cleared; it decides which cache
     * list, offset and flags loads and edits use.
     */
    private boolean searchMode;

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The search button appears only while there is text.
            binding.searchBinding.btnSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            // Search text was cleared: go back to the full list
            if (TextUtils.isEmpty(s) && before > count) {
                // before greater than count means characters were removed, so this runs when the
                // last character is deleted. Only the current type's search cache is reset, and
                // the full list is shown from the cache without a request.
                searchMode = false;
                requestParams.remove("keywords");
                listData.resetSearch();
                adapter.replaceCommodities(listData.list);
                binding.refreshLayout.setNoMoreData(!listData.hasMore);
                boolean empty = listData.list.size() == 0;
                showEmptyState(empty);
                listData.isSearchRequested = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Starts a new search on the current tab. Search caches of every type are reset because their
     * results belong to the previous keywords; the trimmed text becomes the keywords parameter and
     * loading restarts at offset 0. Whitespace-only text is sent as an empty keyword.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binding.searchBinding.btnSearch) {
                searchMode = true;
                for (int i = 0; i < listDataByType.size(); i++) {
                    listDataByType.valueAt(i).resetSearch();
                    listDataByType.valueAt(i).isSearchRequested = false;
                }
                requestParams.put("offset", "0");
                requestParams.put("keywords", binding.searchBinding.etSearch.getText().toString().trim());
                adapter.clearCommodities();
                loadData(true);
            }
        }
    };

    /**
     * Read in onViewCreated, so it must be set before the view is created.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Needed before onCreate when the fragment is in select mode, since getSelectedIds iterates
     * this list.
     */
    public void setSelectedCommodities(List<SelectedCommodities> selectedCommodities) {
        this.selectedCommodities = selectedCommodities;
    }

    /**
     * Converts the sub-tabs into tab entries for the tab layout; the order of t gives the tab
     * positions, and the first entry is the initial tab on a fresh start.
     */
    public void setTabs(List<CommodityTab.SubTab> t) {
        tabs = new ArrayList<>();
        for (CommodityTab.SubTab subTab : t) {
            tabs.add(new CommodityTab(subTab.type, subTab.name));
        }
    }


    /**
     * Requests the next page from the offset stored by the last reply in the active mode, without
     * the full-page progress view.
     */
    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        if (searchMode) {
            requestParams.put("offset", String.valueOf(listData.searchOffset));
        } else {
            requestParams.put("offset", String.valueOf(listData.offset));
        }
        loadData(false);
    }
}
