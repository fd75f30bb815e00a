/*
 * Bottom-sheet dialog that lists the users muted in the current live session and lets each row be
 * unmuted. loadMutes fetches pages from the API using LiveSession's live id and wid plus the value
 * held in totalCount. The first load replaces the list, and later load-more calls append to it. A
 * failure shows a retry empty view when the list is empty, or marks load-more as failed otherwise.
 * Tapping a row's relieve button posts can_speak=1 for that user and removes the row once the call
 * succeeds.
 */
package com.rensatro.tklive.dialog;

import android.graphics.Color;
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
import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.UserInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;

/**
 * @Description: 禁言列表
 */
public class MuteUserListDialog extends BaseBottomSheetDialogFragment {

    //请求参数，请求成功后更新为返回的总数
    private int totalCount = 0;

    /**
     * Created once in onViewCreated and kept across view recreation.
     */
    private MuteUserAdapter adapter;

    /**
     * Held in fields so the same listener instances are attached to the adapter.
     */
    private OnItemChildClickListener itemClickListener = (adapter, view, i) -> onRelieveClick(adapter, view, i);
    private OnLoadMoreListener loadMoreListener = () -> onLoadMore();

    /**
     * Builds a new empty view on each call. In the error case, tapping anywhere on it reloads from
     * the first page. In the empty case its click listener is cleared.
     */
    private View createEmptyView(boolean isError) {
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty, null);
        TextView tvText = emptyView.findViewById(R.id.tvText);
        if (isError) {
            tvText.setText("加载失败，请点击重试");
            emptyView.setOnClickListener(v -> onRetryClick(v));
        } else {
            emptyView.setOnClickListener(null);
            tvText.setText("暂无被禁言用户");
        }
        return emptyView;
    }

    private void loadMutes(final boolean isFirst) {
        // A first load resets the value sent to the server to 0. A load-more sends the last total
        // received.
        if (isFirst) {
            totalCount = 0;
        }
        // Only the first load shows the loading transformer. Load-more pages pass an identity
        // transformer, so no loading indicator covers the list. Binding to the lifecycle ends the
        // subscription with this dialog's lifecycle.
        ApiClient.getInstance()
                .createService(Api.class)
                .getProhibitedSpeakers(LiveSession.liveId, LiveSession.wid, totalCount)
                .compose(isFirst ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<UserInfo>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<UserInfo> result, @Nullable Exception e) {
                        if (success) {
                            // A total of 0 clears the rows, shows the non-error empty view and
                            // returns before totalCount or the load-more state is touched.
                            boolean isEmpty = result.getTotal() == 0;
                            if (isEmpty) {
                                adapter.setEmptyView(createEmptyView(false));
                                adapter.setNewInstance(null);
                                return;
                            }
                            // Example: a response with total 37 stores 37, and the next load-more
                            // request sends 37.
                            totalCount = result.getTotal();
                            //首次加载时替换整个列表，否则追加
                            if (isFirst) {
                                adapter.setNewInstance(result.getList());
                                // Disables load-more when the first page does not fill the list.
                                adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                            } else {
                                adapter.addData(result.getList());
                            }
                            //判断是否还有更多数据
                            if (result.getHasMore()) {
                                // loadMoreComplete keeps paging enabled. loadMoreEnd(false) stops
                                // paging and leaves the end footer shown.
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd(false);
                            }
                        } else {
                            //0个数据则显示失败弹窗，否则就是上拉加载更多失败
                            if (adapter.getItemCount() == 0) {
                                // With no rows the whole list becomes the retry view. With rows,
                                // only the load-more footer shows the failure.
                                adapter.setEmptyView(createEmptyView(true));
                            } else {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                        }
                    }
                });
    }

    public static MuteUserListDialog newInstance() {
        return new MuteUserListDialog();
    }

    private void onRetryClick(View v) {
        loadMutes(true);
    }

    private void onRelieveClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Builds the unmute request for the tapped row: the user's id with can_speak=1, scoped by
        // the session's wid and live_id. The position is passed along so the row can be removed
        // once the server confirms.
        UserInfo item = (UserInfo) adapter.getItem(position);
        HashMap<String, String> params = new HashMap<>();
        params.put("wid", LiveSession.wid);
        params.put("live_id", LiveSession.liveId);
        params.put("set_user_id", item.getId());
        params.put("can_speak", "1");
        unmuteUser(params, position);
    }

    private void onLoadMore() {
        loadMutes(false);
    }

    private void unmuteUser(HashMap<String, String> params, final int position) {
        ApiClient.getInstance()
                .createService(Api.class)
                .setCanTalk(params)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ToastErrorObserver<BaseResult>() {
                    @Override
                    protected void onSuccess(@NonNull BaseResult result) {
                        ToastUtils.showShort("已解除该用户禁言");
                        // Removes the row by the position captured at tap time. When the last row
                        // goes, the non-error empty view is set.
                        adapter.removeAt(position);
                        if (adapter.getItemCount() == 0) {
                            adapter.setEmptyView(createEmptyView(false));
                        }
                    }
                });
    }

    @Override
    protected float getHeightRatio() {
        // Height ratio handed to the base bottom sheet; 0.65 for this dialog.
        return 0.65f;
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.dialog_mute_user_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the first page on every onStart, so showing the dialog again refreshes the
        // list.
        loadMutes(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list, divider and listeners are set up only while adapter is null. The data is
        // cleared on every call, so old rows are not shown before onStart reloads.
        if (adapter == null) {
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Vertical divider of size 1 in a light grey, left off after the last row.
            RecycleViewItemDivider decoration = new RecycleViewItemDivider(getContext(), LinearLayoutManager.VERTICAL, 1, Color.parseColor("#f5f4f9"));
            decoration.setShowLastDivider(false);
            recyclerView.addItemDecoration(decoration);

            recyclerView.setAdapter(adapter = new MuteUserAdapter());
            adapter.setOnItemChildClickListener(itemClickListener);
            adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);
        }
        adapter.setNewInstance(null);
    }

    static class MuteUserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> implements LoadMoreModule {

        MuteUserAdapter() {
            super(R.layout.adapter_mute_user, null);
            // Registers the relieve button so that its taps reach itemClickListener through the
            // child-click listener.
            addChildClickViewIds(R.id.btnRelieve);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, UserInfo item) {
            // Loads the avatar from getThumb_pic, falling back to default_avatar on error.
            Glide.with(helper.itemView.getContext())
                    .load(item.getThumb_pic())
                    .error(R.mipmap.default_avatar)
                    .into((ImageView) helper.getView(R.id.ivAvatar));
            helper.setText(R.id.tvUserName, item.getName());
        }
    }
}
