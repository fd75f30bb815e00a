/*
 * Shows a paged list of invitation records for the current live session, filtered by the
 * "rankType" argument sent as "stat_module". onStart loads the first page when the list is empty,
 * and onHiddenChanged reloads from offset 0 when that argument no longer matches the value last
 * sent. Every successful response writes its own offset back into the shared params, so the next
 * load-more request continues from there. Failures show a tap-to-retry empty view when nothing is
 * listed yet, or a failed load-more footer otherwise.
 */
package com.rensatro.tklive.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.Invitation;
import com.rensatro.tklive.model.ListModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;

/**
 * 邀约详情列表
 */
public class InvitationDetailFragment extends BaseFragment {

    private InvitationAdapter adapter;

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData(false);
        }
    };

    /**
     * Request fields shared by every load; "offset" is set to 0 before a fresh load and otherwise
     * comes from the last response.
     */
    private HashMap<String, String> params;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = new HashMap<>();
        params.put("related_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("module", "1");
        params.put("stat_module", getArguments().getString("rankType"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycler_view, container, false);
        return view;
    }

    /**
     * The argument is read again on showing because it may differ from the one already sent; the
     * list is cleared before reloading so old records do not stay on screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String statModule = getArguments().getString("rankType");
            if (!TextUtils.equals(statModule, params.get("stat_module"))) {
                adapter.setNewInstance(null);
                params.put("stat_module", statModule);
                params.put("offset", "0");
                loadData(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when nothing is shown, so returning to the foreground keeps the current
        // pages.
        if (adapter.getData().isEmpty()) {
            params.put("offset", "0");
            loadData(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Divider between rows with the last row left undivided.
        RecycleViewItemDivider divider = new RecycleViewItemDivider(getContext(),
                1, 1, Color.parseColor("#f5f4f9"));
        divider.setShowLastDivider(false);
        recyclerView.addItemDecoration(divider);
        adapter = new InvitationAdapter();
        recyclerView.setAdapter(adapter);
        adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);
    }

    public static InvitationDetailFragment newInstance(String rankType) {
        InvitationDetailFragment invitationDetailFragment = new InvitationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rankType", rankType);
        invitationDetailFragment.setArguments(bundle);
        return invitationDetailFragment;
    }

    /**
     * Load-more calls pass isLoading false, so paging shows only the adapter footer and not the
     * loading overlay.
     */
    private void loadData(boolean isLoading) {
        ApiClient.getInstance().createService(Api.class).getPromotionLogs(params)
                .compose(isLoading ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<Invitation>>() {
                    @Override
                    protected void onResult(boolean isSuccess, @Nullable ListModel<Invitation> obj, @Nullable Exception e) {
                        if (isSuccess) {
                            int total = obj.getTotal();
                            // An empty result replaces the rows with the no-invitations view and
                            // returns before the load-more state is touched.
                            if (total == 0) {
                                View emptyView = createEmptyView(false);
                                adapter.setEmptyView(emptyView);
                                return;
                            }

                            int offset = obj.getOffset();
                            // Offset 1 is treated as the first page and replaces the list; any
                            // other offset appends the page.
                            if (offset == 1)
                                adapter.setNewInstance(obj.getList());
                            else
                                adapter.addData(obj.getList());

                            // With more data the footer resets for the next page; otherwise
                            // loadMoreEnd(false) keeps the end-of-list footer visible.
                            if (obj.getHasMore())
                                adapter.getLoadMoreModule().loadMoreComplete();
                            else
                                adapter.getLoadMoreModule().loadMoreEnd(false);
                            // The server's offset becomes the next request's offset; for example,
                            // a response with offset 20 makes the next load-more send offset "20".
                            params.put("offset", String.valueOf(obj.getOffset()));
                        } else {
                            // A failed first load shows the retry view; a failed later page marks
                            // the footer as failed so it can retry paging.
                            if (adapter.getItemCount() == 0) {
                                View emptyView = createEmptyView(true);
                                adapter.setEmptyView(emptyView);
                            } else {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                        }
                    }
                });
    }

    /**
     * Network errors make the whole empty view clickable to retry; the no-data view has its click
     * listener cleared.
     */
    private View createEmptyView(boolean isNetworkError) {
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty, null);
        TextView textView = emptyView.findViewById(R.id.tvText);
        if (isNetworkError) {
            textView.setText("加载失败，点击重试");
            emptyView.setOnClickListener(v -> {
                retry(v);
            });
        } else {
            emptyView.setOnClickListener(null);
            textView.setText("暂无邀约，快去邀请好友体验吧");
        }
        return emptyView;
    }

    /**
     * Reloads with the loading overlay using the params as they stand, including the stored
     * offset.
     */
    private void retry(View v) {
        loadData(true);
    }

    static class InvitationAdapter extends BaseQuickAdapter<Invitation, BaseViewHolder> implements LoadMoreModule {

        InvitationAdapter() {
            super(R.layout.adapter_invitation_detail, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Invitation item) {
            helper.setText(R.id.tvName, item.name);
            // No placeholder or error image is set, so the avatar view shows nothing while loading
            // or if loading fails.
            Glide.with(helper.itemView.getContext()).load(item.thumb_pic)
                    .dontAnimate()
                    .into(((ImageView) helper.getView(R.id.ivAvatar)));
        }
    }
}
