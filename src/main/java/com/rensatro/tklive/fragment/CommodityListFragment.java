/*
 * Lists the live session's products of one type, fetched page by page through getProductList with
 * an offset kept in requestParams; pull-to-refresh is off, and paging happens through load-more.
 * Row buttons post SHOW_PRODUCT, PIN_PRODUCT, EXPLAIN_COMMODITY or CANCEL_PRODUCT events carrying
 * the request parameters, the commodity and its position. onEvent applies the SHOW_PRODUCT,
 * CANCEL_PRODUCT and PIN_PRODUCT messages that report success. shownCommodity tracks the row
 * currently marked shown in this list. The loaded list, offset and hasMore are kept in instance
 * state, so a restored fragment rebinds without refetching.
 */
package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.pusher.LiveExplainManager;
import com.rensatro.tklive.adapter.CommodityAdapter;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.FragmentCommodityListBinding;
import com.rensatro.tklive.dialog.BottomActionSheet;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.ListModel;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityListFragment extends BaseFragment implements OnLoadMoreListener, EventReceiver {
    private FragmentCommodityListBinding binding;
    private CommodityAdapter adapter;
    /**
     * Query for the next page; offset is replaced by each successful response and restored from
     * saved state.
     */
    private HashMap<String, String> requestParams;
    private int type;
    private boolean hasMore;
    /**
     * commodities mirrors the adapter's list after each bind; savedList holds a list to rebind
     * when a view is created.
     */
    private List<Commodity> commodities, savedList;
    private Commodity shownCommodity;
    /**
     * Set once the first load has started or a saved list has been bound, so onResume fetches only
     * once.
     */
    private boolean initialLoaded;

    public static CommodityListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        CommodityListFragment fragment = new CommodityListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Results are applied only on success; on failure the progress view is hidden and load-more is
     * finished with the list unchanged.
     */
    private void loadData() {
        ApiClient.getInstance().createService(Api.class)
                .getProductList(requestParams)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<Commodity>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<Commodity> result, @Nullable Exception e) {
                        binding.progressView.setVisibility(View.GONE);
                        if (success) {
                            List<Commodity> list = result.getList();
                            // The returned offset is stored so the next call asks for the
                            // following page.
                            requestParams.put("offset", String.valueOf(result.getOffset()));
                            hasMore = result.getHasMore();
                            bindCommodities(list);
                        }
                        binding.refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refresh(false);
    }

    /**
     * The progress view is shown only when requested, which is the first load from onResume.
     */
    private void refresh(boolean showProgress) {
        if (showProgress) {
            binding.progressView.setVisibility(View.VISIBLE);
        }
        binding.emptyLayout.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Appends a page and, if it contains a row marked shown, makes the first such row
     * shownCommodity; a page with none keeps the previous one.
     */
    private void bindCommodities(List<Commodity> list) {
        adapter.addItems(list);
        binding.refreshLayout.setNoMoreData(!hasMore);

        for (Commodity commodity : list) {
            if (commodity.is_show) {
                shownCommodity = commodity;
                break;
            }
        }

        commodities = adapter.getCommodities();
    }

    private CommodityAdapter.OnItemChildClickListener itemChildClickListener = (commodity, view, position) -> onItemChildClick(commodity, view, position);

    private void onItemChildClick(Commodity commodity, View view, int position) {
        // Tags the item with this list's type, which onEvent compares against type to decide which
        // list should react.
        commodity.product_type = type;

        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("product_id", commodity.id);
        params.put("type", String.valueOf(commodity.product_type));

        // The pin button posts SHOW_PRODUCT, and its outcome is handled in onEvent once a message
        // reporting success arrives.
        if (view.getId() == R.id.btnPinUp) { // 置顶
            // 正在讲解商品时，不能置顶其他商品
            if (LiveExplainManager.explaining) {
                ToastUtils.showShort("正在讲解商品，请在结束讲解后操作");
                return;
            }
            EventSender sender = EventBus.sender(EventCodes.SHOW_PRODUCT);
            sender.setValues(params, commodity, position);
            sender.post();
        } else if (view.getId() == R.id.btnManager) {
            showActionSheet(params, commodity, position);
        }
    }

    /**
     * Menu index 0 posts PIN_PRODUCT, 1 posts EXPLAIN_COMMODITY with only the commodity and
     * position, and 2 posts CANCEL_PRODUCT; the sheet closes after any choice.
     */
    private void showActionSheet(Map<String, String> params, Commodity commodity, int position) {
        BottomActionSheet.Builder builder = new BottomActionSheet.Builder();
        builder.setItems("置顶", "讲解", "下架");
        builder.setOnItemClickListener((dialog, pos) -> {
            if (pos == 0) { // 置顶
                EventSender sender = EventBus.sender(EventCodes.PIN_PRODUCT);
                sender.setValues(params, commodity, position);
                sender.post();
            } else if (pos == 1) { // 讲解商品
                EventSender sender = EventBus.sender(EventCodes.EXPLAIN_COMMODITY);
                sender.setValues(commodity, position);
                sender.post();
            } else if (pos == 2) { // 下架
                EventSender sender = EventBus.sender(EventCodes.CANCEL_PRODUCT);
                sender.setValues(params, commodity, position);
                sender.post();
            }
            dialog.dismiss();
        });
        BottomActionSheet sheet = builder.build();
        sheet.showSheet(getChildFragmentManager());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt("type");

        // Session ids are read once here; offset starts at "0" and is overwritten by the saved
        // offset when restoring.
        requestParams = new HashMap<>();
        requestParams.put("type", String.valueOf(type));
        requestParams.put("live_id", LiveSession.liveId);
        requestParams.put("wid", LiveSession.wid);
        requestParams.put("group_id", LiveSession.groupId);
        requestParams.put("offset", "0");

        if (savedInstanceState != null) {
            // Saved items are held until onViewCreated binds them, as the adapter does not exist
            // yet.
            savedList = (List<Commodity>) savedInstanceState.getSerializable("SavedList");
            requestParams.put("offset", savedInstanceState.getString("Offset"));
            hasMore = savedInstanceState.getBoolean("HasMore");
        }

        // Each registration is bound to this fragment's lifecycle; only these three codes are
        // subscribed here.
        EventRegistrar pinRegistrar = EventBus.registrar(EventCodes.SHOW_PRODUCT);
        pinRegistrar.bindLifecycle(this);
        pinRegistrar.register(this);

        EventRegistrar soldOutRegistrar = EventBus.registrar(EventCodes.CANCEL_PRODUCT);
        soldOutRegistrar.bindLifecycle(this);
        soldOutRegistrar.register(this);

        EventRegistrar orderRegistrar = EventBus.registrar(EventCodes.PIN_PRODUCT);
        orderRegistrar.bindLifecycle(this);
        orderRegistrar.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentCommodityListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume starts the initial load with the progress view, unless a saved list was
        // already bound.
        if (!initialLoaded) {
            refresh(true);
        }
        initialLoaded = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored only once something has been bound; the cast requires it to be
        // Serializable at runtime.
        if (commodities != null) {
            outState.putSerializable("SavedList", (Serializable) commodities);
        }
        // 保存加载偏移量
        outState.putString("Offset", requestParams.get("offset"));
        outState.putBoolean("HasMore", hasMore);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.refreshLayout.setEnableRefresh(false);
        binding.refreshLayout.setOnLoadMoreListener(this);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is made for every view, so the list must be bound again below.
        binding.recyclerView.setAdapter(adapter = new CommodityAdapter(type));
        adapter.setOnItemChildClickListener(itemChildClickListener);

        // When the fragment instance outlives its view, the in-memory list replaces any older
        // saved list.
        if (commodities != null) {
            savedList = commodities;
        }
        if (savedList != null) {
            bindCommodities(savedList);
            initialLoaded = true;
        }
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {

        // 置顶/取消置顶
        if (message.isEvent(EventCodes.SHOW_PRODUCT)) {
            // Value 1 is the commodity and value 2 its adapter position, matching what the row and
            // the menu posted.
            Commodity commodity = (Commodity) message.getValue(1);
            int position = (Integer) message.getValue(2);
            if (message.isSuccess()) {

                // For the same type, this row is toggled and the previous shown row unmarked.
                // Example: with A shown and B confirmed, B becomes shown, A is cleared and
                // rebound, and shownCommodity becomes B. For another type, a row in another list
                // was pinned, so this list's shown row is cleared.
                if (commodity.product_type == type) {
                    commodity.is_show = !commodity.is_show;
                    // An on-screen row is updated directly; an off-screen one is marked changed so
                    // it rebinds when it appears.
                    CommodityAdapter.ViewHolder holder = (CommodityAdapter.ViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        holder.setPinned(commodity.is_show);
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                    if (commodity.is_show) {
                        if (shownCommodity != null) {
                            shownCommodity.is_show = false;
                            adapter.notifyItemChanged(adapter.getCommodities().indexOf(shownCommodity));
                        }
                        shownCommodity = commodity;
                    } else {
                        shownCommodity = null;
                    }
                } else {
                    if (shownCommodity != null) {
                        shownCommodity.is_show = false;
                        adapter.notifyItemChanged(adapter.getCommodities().indexOf(shownCommodity));
                        shownCommodity = null;
                    }
                }
            }
        }

        // 下架
        else if (message.isEvent(EventCodes.CANCEL_PRODUCT)) {

            Commodity commodity = (Commodity) message.getValue(1);
            if (commodity.product_type != type) return;

            int position = (Integer) message.getValue(2);
            if (message.isSuccess()) {
                // Falling below five rows asks for more; when no rows are left and no more pages
                // exist, the empty view says that all products were taken down.
                adapter.removeItem(position);
                // 列表中剩下5个以内的个数时，自动加载更多
                if (adapter.getItemCount() < 5) {
                    binding.refreshLayout.autoLoadMore();
                }

                if (adapter.getItemCount() == 0 && !hasMore) { // 商品全部下架
                    ((TextView) binding.emptyLayout.findViewById(R.id.tvEmpty)).setText("商品已全部下架");
                    binding.emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // 排序
        else if (message.isEvent(EventCodes.PIN_PRODUCT)) {
            Commodity commodity = (Commodity) message.getValue(1);
            if (commodity.product_type != type) return;

            int position = (Integer) message.getValue(2);
            if (message.isSuccess()) {
                // Moves the row to the top, then rebinds rows 0 through the old position so their
                // contents reflect the shift. Example: a row at position 3 moves to 0, rows 0 to 2
                // become 1 to 3, and the range covers four rows.
                adapter.getCommodities().add(0, adapter.getCommodities().remove(position));
                adapter.notifyItemMoved(position, 0);
                adapter.notifyItemRangeChanged(0, position + 1);
            }
        }
    }
}
