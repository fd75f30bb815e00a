/*
 * A side drawer that pages through nearby shops and hands the tapped shop to the listener before
 * closing. One request map carries the wid from the constructor, the coordinates from setLocation
 * and the offset cursor. setLocation must therefore run before the popup is created, because
 * onCreate fires the first load. Each request's subscription is collected and cleared when the
 * view leaves the window, so late responses stop reaching the adapter.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landalin.xlib.http.ApiClient;
import com.lxj.xpopup.core.DrawerPopupView;
import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.Shop;
import com.rensatro.tklive.util.EmptyView;
import com.sdyjjj.yjys.R;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 附近商家（侧边抽屉）：按定位列出附近的商家（community/liveClass-nearbyShopList，分页），点选后回调
 */
public class SelectNearbyShopPopup extends DrawerPopupView {

    public interface ShopSelectListener {
        void onShopSelected(Shop shop);
    }

    private final ShopSelectListener listener;
    private final Map<String, String> params = new HashMap<>();
    /**
     * Holds the subscriptions of the loads in flight for this popup.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ShopAdapter adapter;

    public SelectNearbyShopPopup(@NonNull Context context, String wid, ShopSelectListener listener) {
        super(context);
        this.listener = listener;
        // A null wid is stored as an empty string, so the request map holds no null.
        params.put("wid", wid == null ? "" : wid);
    }

    /**
     * 定位的纬度、经度，在显示前设置
     */
    public void setLocation(double latitude, double longitude) {
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_nearby_shop;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tvTitle)).setText("附近商家");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecycleViewItemDivider divider = new RecycleViewItemDivider(getContext(), LinearLayoutManager.VERTICAL,
                1, Color.parseColor("#EEEEEE"));
        // showLastDivider keeps its default of false, so the last shop has no line under it.
        recyclerView.addItemDecoration(divider);
        adapter = new ShopAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            // The listener is optional; the drawer closes whether or not one was given.
            if (listener != null) listener.onShopSelected(adapter.getItem(position));
            dismiss();
        });
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadShops(false));
        loadShops(true);
    }

    private void loadShops(boolean refresh) {
        // A refresh rewinds the shared cursor; a load-more reuses the offset saved from the last
        // successful page.
        if (refresh) params.put("offset", "0");
        ApiClient.getInstance().createService(Api.class)
                .getNearbyShops(params)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiResultCallback<ListModel<Shop>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Added to the composite so that onDetachedFromWindow can dispose it.
                        disposables.add(d);
                    }

                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<Shop> result, @Nullable Exception e) {
                        if (!success || result == null) {
                            // A failed first load leaves the list untouched; only a load-more
                            // failure is reported to the footer.
                            if (!refresh) adapter.getLoadMoreModule().loadMoreFail();
                            return;
                        }
                        if (refresh) adapter.setList(result.getList());
                        else adapter.addData(result.getList());
                        // For example, a first page answering offset 20 makes the next load-more
                        // send offset=20; loadMoreEnd marks the end once hasMore is false.
                        params.put("offset", String.valueOf(result.getOffset()));
                        if (result.getHasMore()) adapter.getLoadMoreModule().loadMoreComplete();
                        else adapter.getLoadMoreModule().loadMoreEnd(false);
                        if (adapter.getData().isEmpty()) {
                            // The empty view appears only after a successful load leaves no shops.
                            adapter.setEmptyView(new EmptyView.Builder(getContext())
                                    .setEmptyText("附近没有商家").build().getEmptyView(false, false));
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear() disposes the pending requests but leaves the composite usable, so loads started
        // after a later reattach are tracked as well.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Implementing LoadMoreModule is what lets getLoadMoreModule() supply the module used for
     * paging; each row shows only the shop name.
     */
    private static class ShopAdapter extends BaseQuickAdapter<Shop, BaseViewHolder> implements LoadMoreModule {
        ShopAdapter() {
            super(R.layout.adapter_nearby_shop, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Shop item) {
            holder.setText(R.id.tvName, item.getName());
        }
    }
}
