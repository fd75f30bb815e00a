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
import com.bumptech.glide.c_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e.h_2;
import com.chad.library.adapter.base.g.d_2;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;

/**
 * 邀约详情列表
 */
public class InvitationDetailFragment extends BaseFragment {

    private InvitationAdapter adapter;

    private h_2 loadMoreListener = new h_2() {
        @Override
        public void a() {
            loadData(false);
        }
    };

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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String statModule = getArguments().getString("rankType");
            if (!TextUtils.equals(statModule, params.get("stat_module"))) {
                adapter.m0(null);
                params.put("stat_module", statModule);
                params.put("offset", "0");
                loadData(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecycleViewItemDivider divider = new RecycleViewItemDivider(getContext(),
                1, 1, Color.parseColor("#f5f4f9"));
        divider.setDrawLastDivider(false);
        recyclerView.addItemDecoration(divider);
        adapter = new InvitationAdapter();
        recyclerView.setAdapter(adapter);
        adapter.F().setOnLoadMoreListener(loadMoreListener);
    }

    public static InvitationDetailFragment newInstance(String rankType) {
        InvitationDetailFragment invitationDetailFragment = new InvitationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rankType", rankType);
        invitationDetailFragment.setArguments(bundle);
        return invitationDetailFragment;
    }

    private void loadData(boolean isLoading) {
        ApiClient.getInstance().createService(Api.class).getPromotionLogs(params)
                .k(isLoading ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .k(ApiClient.applySchedulers())
                .k(getLifecycleProvider().b())
                .c(new ApiResultCallback<ListModel<Invitation>>() {
                    @Override
                    protected void onResult(boolean isSuccess, @Nullable ListModel<Invitation> obj, @Nullable Exception e) {
                        if (isSuccess) {
                            int total = obj.getTotal();
                            if (total == 0) {
                                View emptyView = createEmptyView(false);
                                adapter.h0(emptyView);
                                return;
                            }

                            int offset = obj.getOffset();
                            if (offset == 1)
                                adapter.m0(obj.getList());
                            else
                                adapter.h(obj.getList());

                            if (obj.getHasMore())
                                adapter.F().p();
                            else
                                adapter.F().q(false);
                            params.put("offset", String.valueOf(obj.getOffset()));
                        } else {
                            if (adapter.getItemCount() == 0) {
                                View emptyView = createEmptyView(true);
                                adapter.h0(emptyView);
                            } else {
                                adapter.F().r();
                            }
                        }
                    }
                });
    }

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

    private void retry(View v) {
        loadData(true);
    }

    static class InvitationAdapter extends BaseQuickAdapter<Invitation, BaseViewHolder> implements d_2 {

        InvitationAdapter() {
            super(R.layout.adapter_invitation_detail, null);
        }

        @Override
        protected void o(@NonNull BaseViewHolder helper, Invitation item) {
            helper.setText(R.id.tvName, item.name);
            c_2.s(helper.itemView.getContext()).v(item.thumb_pic)
                    .i()
                    .z0(((ImageView) helper.getView(R.id.ivAvatar)));
        }
    }
}
