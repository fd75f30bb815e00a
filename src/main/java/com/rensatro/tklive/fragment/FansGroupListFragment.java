/*
 * Shows a fan group's member count and a paged member list, or an empty view when the group has no
 * members. The caller sets the group with setFansGroup before the view is created. onCreate fills
 * a request parameter map from LiveSession, and onViewCreated either sets up the list and loads
 * the first page or removes the list. Each loadRankList call sends that map and writes the
 * returned offset back into it, and the adapter's load-more listener calls loadRankList again for
 * the next page.
 */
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
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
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

    /**
     * Shared by every page request; "offset" starts at "0" and is replaced with the server's
     * offset after each successful response, so the next load-more continues from there.
     */
    private HashMap<String, String> params = new HashMap<>();

    private OnLoadMoreListener loadMoreListener = () -> loadRankList();

    /**
     * Must be called before onViewCreated; without it the view keeps no label and no list.
     */
    public void setFansGroup(FansGroup fansGroup) {
        this.fansGroup = fansGroup;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session values are read once here, so later changes to LiveSession are not reflected in
        // this fragment's requests.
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
        // 随粉丝团弹窗一起被系统恢复时没有数据，弹窗会自行关闭
        if (fansGroup == null) {
            return;
        }

        String label = "粉丝团成员" + fansGroup.gang_total + "人";
        SpannableString spannableString = new SpannableString(label);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary));
        // The span starts at index 5, right after the five-character prefix, and stops before the
        // last character, so only the number is colored; with gang_total 12 the label has 8
        // characters and indices 5 to 7 cover "12".
        spannableString.setSpan(span, 5, label.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        countView.setText(spannableString);

        // Only one of the two views stays in the layout: with members the empty view is detached
        // and loading starts, with zero members the list is detached, no request is sent and
        // adapter stays null.
        if (fansGroup.gang_total != 0) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new FansGroupRankAdapter();
            recyclerView.setAdapter(adapter);
            adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);

            loadRankList();
        } else {
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadRankList() {
        // The subscription is bound to the fragment's lifecycle, so it is disposed along with the
        // fragment.
        ApiClient.getInstance().createService(Api.class).getGangList(params)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<GiftRank>>() {
                    @Override
                    protected void onResult(boolean isSuccess, @Nullable ListModel<GiftRank> obj, @Nullable Exception e) {
                        if (isSuccess) {
                            List<GiftRank> rankList = obj.getList();
                            int total = obj.getTotal();
                            int offset = obj.getOffset();
                            boolean hasMore = obj.getHasMore();
                            // Storing the returned offset makes the next loadRankList request the
                            // following page.
                            params.put("offset", String.valueOf(offset));

                            if (total != 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // A zero total swaps the list for the empty view, which must be
                                // re-added to the list's parent because onViewCreated detached it.
                                ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
                                viewGroup.removeView(recyclerView);
                                viewGroup.addView(emptyView);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            // A returned offset of 1 marks the first page: data is replaced and
                            // load more is turned off if the rows do not fill the screen; any
                            // other offset appends rows.
                            if (offset == 1) {
                                adapter.setNewInstance(rankList);
                                adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                            } else {
                                adapter.addData(rankList);
                            }

                            // Without more data, loadMoreEnd(true) ends paging and hides the
                            // load-more footer.
                            if (hasMore) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd(true);
                            }
                        } else {
                            // On failure only the load-more state is marked failed, leaving the
                            // loaded rows in place.
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Implementing LoadMoreModule is what gives this adapter the getLoadMoreModule used for paging
     * above.
     */
    private static class FansGroupRankAdapter extends BaseQuickAdapter<GiftRank, BaseViewHolder> implements LoadMoreModule {

        public FansGroupRankAdapter() {
            super(R.layout.adapter_gift_rank);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, GiftRank item) {
            // The gift-rank row layout is reused here, so its rank text and rank icon are hidden.
            helper.setGone(R.id.tvRank, true);
            helper.setGone(R.id.ivRank, true);
            helper.setText(R.id.tvName, item.name);
            // The default avatar shows while loading and if loading fails.
            Glide.with(helper.itemView.getContext()).load(item.thumb_pic)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into(((ImageView) helper.getView(R.id.ivAvatar)));

            // The value column shows the member's total with a star icon at its right end.
            helper.setText(R.id.tvValue, item.total);
            ((TextView) helper.getView(R.id.tvValue)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.mipmap.icon_star, 0);
        }
    }
}
