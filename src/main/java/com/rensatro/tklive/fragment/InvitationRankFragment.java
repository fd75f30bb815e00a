/*
 * Shows an invitation leaderboard for one live session, with three tabs (total, today, yesterday)
 * and, above the list, a card for the current user's own rank. The tab's stat_module is
 * moduleIndex plus the tab position. It sits in the shared statParams map, which both loadRankList
 * and loadRankInfo send to the API, so the map must be updated before either request starts. Each
 * tab keeps its own RankState, so switching back restores cached rows and load-more status without
 * refetching. The user's own info is cached per stat_module, and responses that arrive after the
 * tab has changed are dropped.
 */
package com.rensatro.tklive.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.databinding.FragmentInvitationRankBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.CommonResult;
import com.rensatro.tklive.model.Invitation;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.view.LoadMoreStyleView;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvitationRankFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the base stat_module; onCreate reads it back and expects
     * the arguments Bundle to be present.
     */
    private static final String ARG_MODULE_INDEX = "moduleIndex";

    public static InvitationRankFragment newInstance(int moduleIndex) {
        InvitationRankFragment fragment = new InvitationRankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODULE_INDEX, moduleIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Base stat_module for the total tab; today and yesterday use moduleIndex + 1 and + 2, so a
     * moduleIndex of 4 gives 4, 5 and 6.
     */
    private int moduleIndex;
    /**
     * Set after the first onResume so the initial info and list requests run once per fragment
     * instance, not every time the fragment resumes.
     */
    private boolean dataLoaded;

    private FragmentInvitationRankBinding binding;
    private RankAdapter adapter;

    /**
     * Shared, mutable request parameters: tab switches overwrite stat_module and load-more
     * overwrites offset, so each request sends whatever values are present when it is built.
     */
    private HashMap<String, String> statParams;
    /**
     * currentRankState always points at one of the other three and is what the list callbacks read
     * and write.
     */
    private RankState currentRankState, totalRankState, todayRankState, yesterdayRankState;
    /**
     * 按 stat_module 缓存的个人邀约信息
     */
    private SparseArray<Invitation> invitationsByModule;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleIndex = getArguments().getInt(ARG_MODULE_INDEX);

        statParams = new HashMap<>();
        statParams.put("related_id", LiveSession.liveId);
        statParams.put("wid", LiveSession.wid);
        // No offset is put here, so the first list request from onResume goes out without an
        // offset parameter.
        statParams.put("module", "1");
        statParams.put("stat_module", String.valueOf(moduleIndex));

        // The chained assignment makes the current state the same object as the total-tab state,
        // matching the total tab's stat_module set above.
        currentRankState = totalRankState = new RankState();
        todayRankState = new RankState();
        yesterdayRankState = new RankState();
        invitationsByModule = new SparseArray<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentInvitationRankBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            loadRankInfo();
            loadRankList(true);
        }
        dataLoaded = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecycleViewItemDivider divider = new RecycleViewItemDivider(getContext(), 1, 1, Color.parseColor("#f5f4f9"));
        divider.setShowLastDivider(false);
        binding.recyclerView.addItemDecoration(divider);
        // The adapter is assigned inline; the tab and load-more listeners and the request
        // callbacks all use this field.
        binding.recyclerView.setAdapter(adapter = new RankAdapter());
        BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
        LoadMoreStyleView loadMoreView = new LoadMoreStyleView();
        // Footer text shown once loadMoreEnd is called, when the server reports no more pages.
        loadMoreView.setLoadEndText("榜单只显示部分数据");
        loadMoreModule.setLoadMoreView(loadMoreView);
        adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);

        binding.tvInvitationInfo.setOnClickListener(clickListener);
        binding.btnInvite.setOnClickListener(clickListener);

        final SegmentTabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setTabData(new String[]{"总榜单", "今日榜单", "昨日榜单"});
        tabLayout.setOnTabSelectListener(tabSelectListener);
    }

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        // 切换榜单标签
        @Override
        public void onTabSelect(int position) {
            // stat_module is updated first because loadRankInfo and loadRankList both read it from
            // statParams.
            statParams.put("stat_module", String.valueOf(moduleIndex + position));

            // Cached info for this stat_module is bound at once; on a miss the info request fills
            // the cache and then binds.
            Invitation invitation = invitationsByModule.get(moduleIndex + position);
            if (invitation == null) {
                loadRankInfo();
            } else {
                bindInvitation(invitation, moduleIndex + position);
            }

            // A position outside 0 to 2 leaves currentRankState unchanged.
            if (position == 0) {
                currentRankState = totalRankState;
            } else if (position == 1) {
                currentRankState = todayRankState;
            } else if (position == 2) {
                currentRankState = yesterdayRankState;
            }

            // A loaded tab is restored from its state. Its list stays null until a first page or
            // an empty result succeeds, so a loaded tab with a null list last failed and gets the
            // retry view.
            if (currentRankState.loaded) {
                adapter.setNewInstance(currentRankState.list);
                if (currentRankState.list != null) {
                    if (currentRankState.total == 0) {
                        adapter.setEmptyView(createEmptyView(false));
                    } else {
                        if (currentRankState.hasMore) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd(false);
                        }
                    }
                } else {
                    adapter.setEmptyView(createEmptyView(true));
                }
            } else {
                // The offset is reset because statParams may still hold the previous tab's paging
                // offset.
                statParams.put("offset", "0");
                loadRankList(false);
            }
        }

        @Override
        public void onTabReselect(int position) {

        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The next page uses the offset the server returned for the current tab's last page.
            statParams.put("offset", String.valueOf(currentRankState.offset));
            loadRankList(false);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvInvitationInfo) {
                // This view is disabled while the bound total is 0, so this event is only posted
                // when the user has invitations; the pair carries the stat_module and its cached
                // info.
                int stat_module = Integer.parseInt(statParams.get("stat_module"));
                Invitation invitation = invitationsByModule.get(stat_module);
                Pair<Integer, Invitation> pair = new Pair<>(stat_module, invitation);
                EventSender eventSender = EventBus.sender(EventCodes.INVITATION_RANK_SELECTED);
                eventSender.setValues(pair);
                eventSender.post();
            } else if (v.getId() == R.id.btnInvite) {
                // The invite button posts the same event code but sets no values.
                EventBus.sender(EventCodes.INVITATION_RANK_SELECTED).post();
            }
        }
    };

    private void loadRankList(final boolean showLoading) {
        // Captures the state of the tab that issued the request, so a response arriving after a
        // tab switch is discarded at the check below.
        final RankState rankState = currentRankState;
        ApiClient.getInstance()
                .createService(Api.class)
                .getPromotionTop(statParams)
                .compose(showLoading ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<Invitation>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<Invitation> model, @Nullable Exception e) {
                        if (rankState != currentRankState) return;
                        // The tab is marked loaded even on failure, so returning to it shows the
                        // cached error view instead of refetching.
                        currentRankState.loaded = true;
                        if (success) {
                            currentRankState.offset = model.getOffset();
                            currentRankState.total = model.getTotal();
                            currentRankState.hasMore = model.getHasMore();

                            // For an empty ranking, a non-null empty list is stored so that a
                            // later tab restore shows "no data" rather than the error view.
                            if (currentRankState.total == 0) {
                                adapter.setNewInstance(null);
                                currentRankState.list = new ArrayList<>();
                                adapter.setEmptyView(createEmptyView(false));
                            } else {
                                // A returned offset of 1 is treated as the first page and replaces
                                // the list; any other offset appends the page to the adapter.
                                if (currentRankState.offset == 1) {
                                    currentRankState.list = model.getList();
                                    adapter.setNewInstance(currentRankState.list);
                                } else {
                                    adapter.addData(model.getList());
                                }
                                if (currentRankState.hasMore) {
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                } else {
                                    adapter.getLoadMoreModule().loadMoreEnd(false);
                                }
                            }
                        } else {
                            // On failure with no rows shown, the tappable retry empty view
                            // appears; otherwise the load-more footer switches to its failed
                            // state.
                            if (adapter.getItemCount() == 0) {
                                adapter.setEmptyView(createEmptyView(true));
                            } else {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                        }
                    }
                });
    }

    private void loadRankInfo() {
        // Captured at request time and compared on success, so info for a tab the user has already
        // left is neither bound nor cached.
        final int stat_module = Integer.parseInt(statParams.get("stat_module"));
        ApiClient.getInstance()
                .createService(Api.class)
                .getPromotionMe(statParams)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<CommonResult>() {
                    @Override
                    protected void onSuccess(@NonNull CommonResult result) {
                        // Only onSuccess is handled, so a failed request leaves the card as it was
                        // and caches nothing for this stat_module.
                        if (stat_module != Integer.parseInt(statParams.get("stat_module"))) return;
                        try {
                            // The info payload is parsed into an Invitation; a parse error is
                            // printed and leaves both the cache and the card unchanged.
                            Invitation invitation = GsonUtils.fromJson(result.getInfo(), Invitation.class);
                            invitationsByModule.put(stat_module, invitation);
                            bindInvitation(invitation, stat_module);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With error set to true, the view shows a retry message and tapping it reloads the list; with
     * it false, it shows a "nobody ranked" message and has no click action.
     */
    private View createEmptyView(boolean error) {
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty, null);
        TextView tvText = emptyView.findViewById(R.id.tvText);
        if (error) {
            tvText.setText("加载失败，点击重试");
            emptyView.setOnClickListener(v -> onRetryClick(v));
        } else {
            emptyView.setOnClickListener(null);
            tvText.setText("暂无人进榜");
        }
        return emptyView;
    }

    private void onRetryClick(View v) {
        // A retry reuses the current statParams, including any offset left there, and shows the
        // loading indicator.
        loadRankList(true);
    }

    /**
     * The rank-type label comes from stat_module minus moduleIndex: 0 is total, 1 today and 2
     * yesterday. A null invitation or a zero total replaces the label with the no-invitation text
     * and leaves the rank as "--".
     */
    private void bindInvitation(Invitation invitation, int stat_module) {
        String rankTypeText = null;
        if (stat_module - moduleIndex == 0) {
            rankTypeText = "总贡献";
        } else if (stat_module - moduleIndex == 1) {
            rankTypeText = "今日贡献";
        } else if (stat_module - moduleIndex == 2) {
            rankTypeText = "昨日贡献";
        }

        String rankText = "--";
        int total = 0;
        if (invitation != null) {
            if (invitation.total == 0) {
                rankTypeText = "暂无邀约";
            } else {
                rankText = String.valueOf(invitation.rank);
                total = invitation.total;
            }
            binding.tvName.setText(invitation.name);
            Glide.with(getContext())
                    .load(invitation.thumb_pic)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into(binding.ivAvatar);
        } else {
            rankTypeText = "暂无邀约";
        }

        binding.tvRankType.setText(rankTypeText);
        binding.tvRank.setText(rankText);
        // A zero total disables the info text and removes its arrow, which prevents the click
        // handler from posting the selection event.
        if (total == 0) {
            binding.tvInvitationInfo.setText("邀人注册可上榜");
            binding.tvInvitationInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            binding.tvInvitationInfo.setEnabled(false);
        } else {
            SpannableString spannableString = new SpannableString("邀约" + total + "人");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary));
            // The span runs from index 2 to length minus 1, which colors only the number: in
            // "邀约12人" (length 5) it covers indices 2 and 3, which is "12".
            spannableString.setSpan(foregroundColorSpan, 2, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            binding.tvInvitationInfo.setText(spannableString);
            binding.tvInvitationInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_right, 0);
            binding.tvInvitationInfo.setEnabled(true);
        }
    }

    /**
     * The adapter implements LoadMoreModule so that getLoadMoreModule is available, and it starts
     * with no data.
     */
    static class RankAdapter extends BaseQuickAdapter<Invitation, BaseViewHolder> implements LoadMoreModule {

        RankAdapter() {
            super(R.layout.adapter_invitation_rank, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Invitation item) {
            // Ranks 1 to 3 show a medal image and hide the number text; any other rank does the
            // reverse. Both views are set on every bind because view holders are reused.
            helper.setGone(R.id.tvRank, true);
            helper.setGone(R.id.ivRank, false);
            if (item.rank == 1) {
                helper.setImageResource(R.id.ivRank, R.mipmap.icon_rank_first);
            } else if (item.rank == 2) {
                helper.setImageResource(R.id.ivRank, R.mipmap.icon_rank_second);
            } else if (item.rank == 3) {
                helper.setImageResource(R.id.ivRank, R.mipmap.icon_rank_thrid);
            } else {
                helper.setGone(R.id.tvRank, false);
                helper.setGone(R.id.ivRank, true);
                helper.setText(R.id.tvRank, String.valueOf(item.rank));
            }
            helper.setText(R.id.tvName, item.name);

            Glide.with(helper.itemView.getContext())
                    .load(item.thumb_pic)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into((ImageView) helper.getView(R.id.ivAvatar));

            // Uses the same coloring as the user's card: only the invitation count between the
            // leading two characters and the last one is colored.
            SpannableString spannableString = new SpannableString("邀约" + item.total + "人");
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(helper.itemView.getContext(),
                            R.color.primary)),
                    2, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            helper.setText(R.id.tvInvitationInfo, spannableString);
        }
    }

    /**
     * Per-tab paging snapshot: whether a response has arrived, the server's offset for the next
     * page, the total count, whether more pages exist, and the rows last shown.
     */
    static class RankState {
        boolean loaded;
        int offset, total;
        boolean hasMore;
        List<Invitation> list;
    }
}
