/*
 * Lists the live session's red envelopes page by page and passes a tapped envelope to an outside
 * listener. onCreate seeds a shared params map from LiveSession with a page size of 10.
 * onViewCreated sets up the list and adapter once and requests the first page, and later pages
 * come from the adapter's load-more callback. Each row's background and count line depend on the
 * envelope's status, start_time and remaining number.
 */
package com.rensatro.tklive.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.RedEnvelope;
import com.rensatro.tklive.model.RedEnvelopeType;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;

public class RedEnvelopeRecordFragment extends BaseFragment {
    private View rootView;
    /**
     * The "offset" entry is overwritten after each successful page, so the next request sends the
     * last offset the server returned.
     */
    private HashMap<String, String> params = new HashMap<>();
    private RedEnvelopeRecordAdapter adapter;
    private OnRedEnvelopeClickListener clickListener;

    private OnLoadMoreListener loadMoreListener = this::onLoadMore;

    /**
     * Casts the tapped item to RedEnvelope and forwards it; clickListener must already have been
     * set through setOnRedEnvelopeClickListener, since it is called directly.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
            RedEnvelope envelope = (RedEnvelope) adapter.getItem(position);
            clickListener.onEnvelopeClick(envelope);
        }
    };

    /**
     * Same empty-state builder as the receipt list, with 90dp top padding. errorToRetry true shows
     * failure text and calls loadRecords(true) on tap; false shows the no-records text with no
     * click action.
     */
    private View buildEmptyView(boolean errorToRetry) {
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty, null);
        LinearLayout layout = (LinearLayout) emptyView;
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, SizeUtils.dp2px(90), 0, 0);
        TextView tvText = emptyView.findViewById(R.id.tvText);
        if (errorToRetry) {
            tvText.setText("加载失败，点击重试");
            emptyView.setOnClickListener(this::onRetryClick);
        } else {
            emptyView.setOnClickListener(null);
            tvText.setText("暂无红包记录");
        }
        return emptyView;
    }

    /**
     * Requests one page of envelopes with the shared params. The loading effect is used only for
     * the first load and retries, and load-more uses an identity transformer. The subscription
     * ends with the fragment lifecycle.
     */
    private void loadRecords(boolean loadingEffect) {
        ApiClient.getInstance().createService(Api.class)
                .getRedEnvelopeList(params)
                .compose(loadingEffect ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<RedEnvelope>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<RedEnvelope> data, @Nullable Exception error) {
                        if (success) {
                            // A zero total shows the no-records view and returns before the offset
                            // is stored.
                            if (data.getTotal() == 0) {
                                adapter.setEmptyView(buildEmptyView(false));
                                return;
                            }
                            // Offset 1 replaces the list and may disable load-more when the page
                            // does not fill the screen; any other offset appends.
                            if (data.getOffset() == 1) {
                                adapter.setNewInstance(data.getList());
                                adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                            } else {
                                adapter.addData(data.getList());
                            }
                            // With more pages the footer is reset for the next onLoadMore;
                            // otherwise paging ends with the end footer still shown.
                            if (data.getHasMore()) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd(false);
                            }
                            // Written back so the next load-more sends it, e.g. offset=1 after the
                            // first page.
                            params.put("offset", String.valueOf(data.getOffset()));
                        } else {
                            // A failure before any row has loaded shows the tappable retry view. A
                            // failure during paging keeps the rows and marks the footer as failed.
                            if (adapter.getItemCount() == 0) {
                                adapter.setEmptyView(buildEmptyView(true));
                            } else {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                        }
                    }
                });
    }

    private void onRetryClick(View view) {
        loadRecords(true);
    }

    private void onLoadMore() {
        loadRecords(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing cached view keeps the earlier params, including the stored offset.
        if (rootView != null) {
            return;
        }
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("size", "10");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached and reused; detach it from any previous parent
        if (rootView == null) {
            // Inflated with no parent, so the layout root gets no layout params from a container.
            rootView = inflater.inflate(R.layout.fragment_red_envelope_record, null);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A reused cached view is already wired, so the decoration, listeners and first request
        // are skipped.
        if (adapter != null) {
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row, the first one included, gets 15dp on the left, right and top.
                outRect.left = outRect.right = outRect.top = SizeUtils.dp2px(15);
            }
        });
        recyclerView.setAdapter(adapter = new RedEnvelopeRecordAdapter());
        adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);
        adapter.setOnItemClickListener(itemClickListener);

        loadRecords(true);
    }

    /**
     * Implementing LoadMoreModule gives the adapter the load-more module that paging relies on.
     */
    private static class RedEnvelopeRecordAdapter extends BaseQuickAdapter<RedEnvelope, BaseViewHolder> implements LoadMoreModule {

        RedEnvelopeRecordAdapter() {
            super(R.layout.adapter_red_envelope_record);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void convert(@NonNull BaseViewHolder helper, RedEnvelope item) {
            Context context = helper.itemView.getContext();
            // The title is total followed directly by the type name from RedEnvelopeType, e.g.
            // total "100" and type name "X" give "100X".
            String type = RedEnvelopeType.getName(item.type);
            helper.setText(R.id.tvAmountType, String.format("%s%s", item.total, type));
            helper.setText(R.id.tvInfo, item.info);
            int radius = SizeUtils.dp2px(8);
            // Status 1 gets a translucent red rounded background, and every other status uses the
            // primary colour; both have 8dp corners.
            if (item.status == 1) {
                helper.itemView.setBackground(CommonUtils.createRoundedDrawable(
                        Color.parseColor("#80FF3345"),
                        radius
                ));
            } else {
                helper.itemView.setBackground(CommonUtils.createRoundedDrawable(
                        ContextCompat.getColor(context, R.color.primary),
                        radius
                ));
            }

            int startTime = item.start_time;
            // A start_time of 0 shows remaining stock on the count line. A non-zero start_time
            // shows that time as HH:mm followed by 可抢.
            if (startTime == 0) {
                int surplusNum = item.surplus_num;
                String countText = "";
                // Zero remaining gives 已领完; otherwise remaining and total are shown, e.g.
                // surplus_num 3 and num 10 give 剩余3/10, or 已过期,剩余3/10 when status is 1.
                if (surplusNum == 0) {
                    countText = "已领完";
                } else {
                    String format = "剩余%d/%d";
                    if (item.status == 1) {
                        format = "已过期," + format;
                    }
                    countText = String.format(format, surplusNum, item.num);
                }
                helper.setText(R.id.tvCount, countText);
            } else {
                String format = "%s可抢";
                if (item.status == 1) {
                    format = "已过期," + format;
                }
                // start_time is passed to formatTimestamp as a string with pattern HH:mm; status 1
                // adds the 已过期 prefix here as well.
                helper.setText(R.id.tvCount, String.format(format, CommonUtils.formatTimestamp(String.valueOf(startTime), "HH:mm")));
            }
        }
    }

    /**
     * Receives the envelope of the tapped row.
     */
    public interface OnRedEnvelopeClickListener {
        void onEnvelopeClick(RedEnvelope envelope);
    }

    public void setOnRedEnvelopeClickListener(OnRedEnvelopeClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
