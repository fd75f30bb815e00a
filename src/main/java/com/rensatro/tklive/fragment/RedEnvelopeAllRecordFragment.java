/*
 * Shows who has received red envelopes in the current live session: a header with a receiver count
 * and a five-column grid of per-item totals, above a paged list of receipt records. Both requests
 * use one params map. onCreate seeds it from LiveSession with a page size of 10, and loadRecords
 * later writes the server's offset into it. onViewCreated builds the list once, then requests the
 * header and the first page. Later pages come from the adapter's load-more callback, and retries
 * come from tapping the error empty view.
 */
package com.rensatro.tklive.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.RedEnvelopeData;
import com.rensatro.tklive.model.RedEnvelopeGet;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.AppContext;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;
import java.util.List;

public class RedEnvelopeAllRecordFragment extends BaseFragment {
    private View rootView;
    /**
     * Shared by the header and record requests; loadRecords overwrites the "offset" entry after
     * each successful page, so later requests carry the offset from the last response.
     */
    private HashMap<String, String> params = new HashMap<>();
    private RedEnvelopeGetAdapter adapter;
    /**
     * Looked up in onViewCreated and inflated by showHeader once the summary response arrives.
     */
    private ViewStub headerStub;

    private OnLoadMoreListener loadMoreListener = this::onLoadMore;

    /**
     * Requests the receive summary and passes its count and per-item rows to showHeader; only
     * onSuccess is overridden here.
     */
    private void loadHeaderData() {
        ApiClient.getInstance().createService(Api.class)
                .getRedEnvelopeCensus(params)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<RedEnvelopeData>>() {
                    @Override
                    protected void onSuccess(@NonNull ListModel<RedEnvelopeData> models) {
                        showHeader(models.getNum(), models.getList());
                    }
                });
    }

    /**
     * With errorToRetry true, shows the failure text and calls loadRecords(true) when tapped;
     * otherwise shows the no-records text and clears any click listener. The view_empty root is
     * cast to LinearLayout, so that layout's root must remain one.
     */
    private View buildEmptyView(boolean errorToRetry) {
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty, null);
        LinearLayout layout = (LinearLayout) emptyView;
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, SizeUtils.dp2px(20), 0, 0);
        TextView tvText = emptyView.findViewById(R.id.tvText);
        if (errorToRetry) {
            tvText.setText("加载失败，点击重试");
            emptyView.setOnClickListener(this::onRetryClick);
        } else {
            emptyView.setOnClickListener(null);
            tvText.setText("暂无红包领取记录");
        }
        return emptyView;
    }

    /**
     * Fetches one page of receipt records with the shared params. loadingEffect true adds
     * ApiClient.applyLoading for the first load and retries, and load-more passes false to get an
     * identity transformer. The subscription is bound to the fragment lifecycle, and onResult
     * chooses between the empty view, replacing or appending rows, and the footer state.
     */
    private void loadRecords(boolean loadingEffect) {
        ApiClient.getInstance().createService(Api.class)
                .getAllRedEnvelopeGets(params)
                .compose(loadingEffect ? ApiClient.applyLoading() : CommonUtils.identityTransformer())
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<RedEnvelopeGet>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<RedEnvelopeGet> data, @Nullable Exception error) {
                        if (success) {
                            // A zero total shows the no-records view and returns before the offset
                            // or the load-more state is touched.
                            if (data.getTotal() == 0) {
                                adapter.setEmptyView(buildEmptyView(false));
                                return;
                            }
                            // Offset 1 is treated as the first page: rows replace the list, and
                            // load-more is disabled if they do not fill the screen. Any other
                            // offset appends, e.g. offset 2 adds its rows after page 1.
                            if (data.getOffset() == 1) {
                                adapter.setNewInstance(data.getList());
                                adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                            } else {
                                adapter.addData(data.getList());
                            }
                            // loadMoreComplete lets the next scroll to the end trigger onLoadMore
                            // again; loadMoreEnd(false) stops paging and keeps the end footer
                            // visible.
                            if (data.getHasMore()) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd(false);
                            }
                            // Stores the server's offset, e.g. a response with offset 1 makes the
                            // next request send offset=1.
                            params.put("offset", String.valueOf(data.getOffset()));
                        } else {
                            // On failure, an empty list means nothing has loaded yet, so the
                            // tappable retry view is shown. If rows already exist, they are kept
                            // and only the footer switches to its failed state.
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

    private void showHeader(String num, List<RedEnvelopeData> list) {
        // A ViewStub can be inflated only once; this holds because onViewCreated calls
        // loadHeaderData only while the adapter is still unset.
        View header = headerStub.inflate();
        TextView tvCount = header.findViewById(R.id.tvCount);
        // The count is drawn at double size ahead of the fixed suffix, e.g. num "12" gives "12人领取"
        // with its first two characters enlarged.
        SpannableString string = new SpannableString(num + "人领取");
        string.setSpan(new RelativeSizeSpan(2.0f), 0, num.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvCount.setText(string);

        RecyclerView recyclerView = header.findViewById(R.id.rvHeader);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setAdapter(new BaseQuickAdapter<RedEnvelopeData, BaseViewHolder>(R.layout.adapter_red_envelope_data, list) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, RedEnvelopeData item) {
                helper.setText(R.id.tvNum, item.total);
                helper.setText(R.id.tvName, "消耗" + item.name);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the cached root view already exists, the earlier params, including any stored
        // offset, are kept instead of being seeded again from LiveSession.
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
            rootView = inflater.inflate(R.layout.fragment_red_envelope_record, container, false);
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

        // A non-null adapter means this cached view is already wired, so the decoration, adapter
        // and both requests are not added or sent again.
        if (adapter != null) {
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row gets 15dp side margins, and every row but the first gets a 6dp gap
                // above it; e.g. position 0 has top 0 and position 3 has top 6dp.
                outRect.left = outRect.right = SizeUtils.dp2px(15);
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = SizeUtils.dp2px(6);
                }
            }
        });
        recyclerView.setAdapter(adapter = new RedEnvelopeGetAdapter());
        adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);

        headerStub = view.findViewById(R.id.viewHeader);
        loadHeaderData();

        loadRecords(true);
    }

    private static class RedEnvelopeGetAdapter extends BaseQuickAdapter<RedEnvelopeGet, BaseViewHolder> implements LoadMoreModule {

        RedEnvelopeGetAdapter() {
            super(R.layout.adapter_red_envelope_get_record_s);
        }

        /**
         * Joins time and info with a space and colours only the time part gray, e.g. time "10:30"
         * leaves its first five characters gray.
         */
        private SpannableString buildInfoText(String time, String info) {
            SpannableString text = new SpannableString(time + " " + info);
            int textGray = ContextCompat.getColor(AppContext.getContext(), R.color.text_gray);
            text.setSpan(new ForegroundColorSpan(textGray), 0, time.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return text;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void convert(@NonNull BaseViewHolder helper, RedEnvelopeGet item) {
            // The default avatar serves as both placeholder and error image, and dontAnimate turns
            // off Glide's transition when the image arrives.
            Glide.with(helper.itemView.getContext())
                    .load(item.headimgurl)
                    .error(R.mipmap.default_avatar)
                    .placeholder(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into((ImageView) helper.getView(R.id.ivAvatar));
            helper.setText(R.id.tvUserName, item.username);
            // The info part is 领取 followed by the amount and the unit, joined with no separator.
            helper.setText(R.id.tvInfo, buildInfoText(item.getted_at, "领取" + item.amount + item.unit));
        }
    }
}
