package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.FansGroup;
import com.rensatro.tklive.model.GiftRank;
import com.rensatro.tklive.model.ListModel;
import com.bumptech.glide.c_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e.h_2;
import com.chad.library.adapter.base.g.d_2;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;
import java.util.List;

/**
 * 粉丝团列表
 */
public class FansGroupListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView countView;
    private View emptyView;
    private FansGroupRankAdapter adapter;
    private FansGroup fansGroup;

    private HashMap<String, String> params = new HashMap<>();

    private h_2 loadMoreListener = () -> loadRankList();

    public void setFansGroup(FansGroup fansGroup) {
        this.fansGroup = fansGroup;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("offset", "0");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fans_group_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countView = view.findViewById(R.id.tvCount);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.viewEmpty);

        String label = "粉丝团成员" + fansGroup.gang_total + "人";
        SpannableString spannableString = new SpannableString(label);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary));
        spannableString.setSpan(span, 5, label.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        countView.setText(spannableString);

        if (fansGroup.gang_total != 0) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new FansGroupRankAdapter();
            recyclerView.setAdapter(adapter);
            adapter.F().setOnLoadMoreListener(loadMoreListener);

            loadRankList();
        } else {
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadRankList() {
        ApiClient.getInstance().createService(Api.class).getGangList(params)
                .k(ApiClient.applySchedulers())
                .k(getLifecycleProvider().b())
                .c(new ApiResultCallback<ListModel<GiftRank>>() {
                    @Override
                    protected void onResult(boolean isSuccess, @Nullable ListModel<GiftRank> obj, @Nullable Exception e) {
                        if (isSuccess) {
                            List<GiftRank> rankList = obj.getList();
                            int total = obj.getTotal();
                            int offset = obj.getOffset();
                            boolean hasMore = obj.getHasMore();
                            params.put("offset", String.valueOf(offset));

                            if (total != 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
                                viewGroup.removeView(recyclerView);
                                viewGroup.addView(emptyView);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            if (offset == 1) {
                                adapter.m0(rankList);
                                adapter.F().g();
                            } else {
                                adapter.h(rankList);
                            }

                            if (hasMore) {
                                adapter.F().p();
                            } else {
                                adapter.F().q(true);
                            }
                        } else {
                            adapter.F().r();
                        }
                    }
                });
    }

    private static class FansGroupRankAdapter extends BaseQuickAdapter<GiftRank, BaseViewHolder> implements d_2 {

        public FansGroupRankAdapter() {
            super(R.layout.adapter_gift_rank);
        }

        @Override
        protected void o(@NonNull BaseViewHolder helper, GiftRank item) {
            helper.setGone(R.id.tvRank, true);
            helper.setGone(R.id.ivRank, true);
            helper.setText(R.id.tvName, item.name);
            c_2.s(helper.itemView.getContext()).v(item.thumb_pic)
                    .W(R.mipmap.default_avatar)
                    .k(R.mipmap.default_avatar)
                    .i()
                    .z0(((ImageView) helper.getView(R.id.ivAvatar)));

            helper.setText(R.id.tvValue, item.total);
            ((TextView) helper.getView(R.id.tvValue)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.mipmap.icon_star, 0);
        }
    }
}
