/*
 * Shows a ranked list of gift senders for the current live session, split into two segment tabs
 * that each keep their own list state. One shared params map holds the session, rank type, tab
 * module and page offset; tab switches, paging and the first load in onStart change it before each
 * request. loadData tags every request with the tab that started it and writes the result into
 * whichever holder is current. EmptyView.setData then draws the rows, the empty text or the retry
 * view from that holder.
 */
package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.EmptyView;
import com.rensatro.tklive.model.GiftRank;
import com.rensatro.tklive.model.ListDataHolder;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.TabItem;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 打赏榜榜单
 */
public class GiftRankFragment extends BaseFragment {

    /**
     * Rank kind from the arguments; sent as the "type" request field and used by the adapter to
     * choose the value icon.
     */
    private int type;
    /**
     * Tab definitions from the arguments; each label becomes a segment title and each value is
     * sent as "module". onCreate reads index 0, so at least one tab is required.
     */
    private List<TabItem> tabs;
    private GiftRankAdapter adapter;
    private EmptyView.DefaultProvider stateView;
    private int tabIndex;
    /**
     * Request fields shared by every loadData call; each call sends whatever offset and module are
     * stored at that moment.
     */
    private HashMap<String, String> params;
    /**
     * Per-tab list state, so a tab already loaded is redrawn from its holder instead of fetched
     * again.
     */
    private ListDataHolder<GiftRank> firstHolder;
    private ListDataHolder<GiftRank> secondHolder;
    /**
     * Holder of the selected tab; loadData results and load-more offsets always go through it.
     */
    private ListDataHolder<GiftRank> currentHolder;

    /**
     * Position 0 maps to firstHolder and position 1 to secondHolder; the module field is switched
     * before any request so it matches the new tab.
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            tabIndex = position;
            params.put("module", String.valueOf(tabs.get(position).value));
            if (position == 0) {
                currentHolder = firstHolder;
            } else if (position == 1) {
                currentHolder = secondHolder;
            }
            // A tab that already has a response is only redrawn; a tab never loaded starts from
            // offset 0 without the loading overlay.
            if (currentHolder.isRequested) {
                EmptyView.setData(adapter, currentHolder, null, stateView);
            } else {
                params.put("offset", "0");
                loadData(false, tabIndex);
            }
        }

        @Override
        public void onTabReselect(int position) {}
    };

    /**
     * Retry from the error view reloads the selected tab with the loading overlay, keeping the
     * offset already in params.
     */
    private EmptyView.EmptyClickListener emptyClickListener = new EmptyView.EmptyClickListener() {
        @Override
        public void onClick(View v) {
            loadData(true, tabIndex);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The next page starts at the offset the holder stored from the last successful
            // response.
            params.put("offset", String.valueOf(currentHolder.offset));
            loadData(false, tabIndex);
        }
    };

    public static GiftRankFragment newInstance(int type, ArrayList<TabItem> tabs) {
        GiftRankFragment giftRankFragment = new GiftRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelableArrayList("tabs", tabs);
        giftRankFragment.setArguments(bundle);
        return giftRankFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set by newInstance; otherwise getArguments() is null here.
        this.type = getArguments().getInt("type");
        this.tabs = getArguments().getParcelableArrayList("tabs");

        params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("type", String.valueOf(type));
        params.put("module", String.valueOf(tabs.get(0).value));

        secondHolder = new ListDataHolder<>();
        firstHolder = new ListDataHolder<>();
        currentHolder = firstHolder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_rank, null);
        return view;
    }

    /**
     * The first fetch runs here and is skipped once the current tab has a response, so coming back
     * to the foreground does not reload it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!currentHolder.isRequested) {
            params.put("offset", "0");
            loadData(false, tabIndex);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // stateView and adapter are created here, before onStart can send a request, so the async
        // result always finds them.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GiftRankAdapter(type);
        recyclerView.setAdapter(adapter);
        adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);

        SegmentTabLayout tabLayout = view.findViewById(R.id.tabLayout);
        String[] titles = new String[tabs.size()];
        for (int i = 0, size = tabs.size(); i < size; i++) {
            TabItem item = tabs.get(i);
            titles[i] = item.label;
        }
        tabLayout.setTabData(titles);
        tabLayout.setOnTabSelectListener(tabSelectListener);
        EmptyView.Builder builder = new EmptyView.Builder(getContext());
        builder.setEmptyText("暂无人进榜");
        builder.setOnRetryClickListener(emptyClickListener);
        stateView = builder.build();
    }

    /**
     * isLoading picks the loading-overlay transformer or a pass-through one; curTabIndex records
     * which tab the request belongs to.
     */
    private void loadData(boolean isLoading, int curTabIndex) {
        ApiClient.getInstance().createService(Api.class).getGiftRanking(params)
                .compose(isLoading ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<GiftRank>>() {
                    @Override
                    protected void onResult(boolean isSuccess, @Nullable ListModel<GiftRank> obj, @Nullable Exception e) {
                        // a response for a tab that is no longer selected is dropped
                        if (tabIndex != curTabIndex) return;
                        // Marked as requested even on failure, so a later tab switch redraws the
                        // error state rather than fetching again.
                        currentHolder.setRequested();
                        List<GiftRank> list = null;
                        if (isSuccess) {
                            list = obj.getList();
                            currentHolder.setStatusData(obj.getTotal(), obj.getOffset(), obj.getHasMore());
                        } else {
                            currentHolder.setRequestedErr();
                        }
                        // list is null on failure, which leaves EmptyView to show the holder's
                        // error state with the retry listener.
                        EmptyView.setData(adapter, currentHolder, list, stateView);
                    }
                });
    }

    /**
     * Row adapter with a load-more footer; type stays fixed for the adapter's lifetime.
     */
    static class GiftRankAdapter extends BaseQuickAdapter<GiftRank, BaseViewHolder> implements LoadMoreModule {

        private int type;

        GiftRankAdapter(int type) {
            super(R.layout.adapter_gift_rank, null);
            this.type = type;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, GiftRank item) {
            // Ranks 1 to 3 show a medal image and hide the number; any other rank, for example 5,
            // hides the image and shows the text "5".
            helper.setGone(R.id.tvRank, true);
            helper.setGone(R.id.ivRank, false);
            if (item.rank == 1) {
                helper.setImageResource(R.id.ivRank, R.mipmap.icon_rank_first1);
            } else if (item.rank == 2) {
                helper.setImageResource(R.id.ivRank, R.mipmap.icon_rank_second1);
            } else if (item.rank == 3) {
                helper.setImageResource(R.id.ivRank, R.mipmap.icon_rank_thrid1);
            } else {
                helper.setGone(R.id.tvRank, false);
                helper.setGone(R.id.ivRank, true);
                helper.setText(R.id.tvRank, String.valueOf(item.rank));
            }

            helper.setText(R.id.tvName, item.name);
            // The default avatar is shown while loading and also when the picture fails to load.
            Glide.with(helper.itemView.getContext()).load(item.thumb_pic)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into(((ImageView) helper.getView(R.id.ivAvatar)));

            helper.setText(R.id.tvValue, item.total);
            // Type 0 draws a star after the value, 1 money and 2 a heart; any other type sets no
            // drawable here.
            if (type == 0) {
                ((TextView) helper.getView(R.id.tvValue)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.mipmap.icon_star, 0);
            } else if (type == 1) {
                ((TextView) helper.getView(R.id.tvValue)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.mipmap.icon_money, 0);
            } else if (type == 2) {
                ((TextView) helper.getView(R.id.tvValue)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.mipmap.icon_heart, 0);
            }
        }
    }
}
