/*
 * Shows a paged list of claim records for one red envelope, fetched with
 * Api.getRedEnvelopeGetList. onCreate fills requestParams from LiveSession and the "id" argument.
 * onViewCreated builds the list once and starts the first load. loadRecords is reached from four
 * places: the first setup, a retry tap on the error view, the adapter's load-more callback, and
 * onHiddenChanged when the stored id no longer matches the argument. Every request reuses the same
 * requestParams map, and each successful page writes its offset back into that map.
 */
package com.rensatro.tklive.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.RedEnvelopeGet;
import com.rensatro.tklive.util.CommonUtils;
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

//领取记录列表
public class RedEnvelopeSingleRecordFragment extends BaseFragment {
    /**
     * Kept across view recreation so the same inflated layout is returned again instead of being
     * rebuilt.
     */
    private View rootView;

    /**
     * Null until the first onViewCreated; its non-null value is what makes later onViewCreated
     * calls skip setup.
     */
    private RecordAdapter adapter;

    /**
     * Query sent with every request. It has no "offset" key until the first successful page or an
     * id change adds one.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * The id is stored as the "id" argument, which onCreate and onHiddenChanged read back as the
     * "redpaper_id" parameter.
     */
    public static RedEnvelopeSingleRecordFragment newInstance(String id) {
        RedEnvelopeSingleRecordFragment fragment = new RedEnvelopeSingleRecordFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When rootView is already set, the fields were filled by an earlier onCreate, so the
        // parameters are left as they are.
        if (rootView != null) {
            return;
        }
        requestParams.put("live_id", LiveSession.liveId);
        requestParams.put("wid", LiveSession.wid);
        // Page size of 15 rows per request.
        requestParams.put("size","15");
        requestParams.put("group_id", LiveSession.groupId);
        requestParams.put("redpaper_id",getArguments().getString("id"));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_red_envelope_record, null);
        } else {
            // A reused rootView may still be attached to its old container, so that container's
            // children are removed before the view is returned again.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeAllViews();
            }
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String id = getArguments().getString("id");
            // Reloads only when the argument id differs from the one last queried. For example, an
            // argument of "8" against a stored "5" clears the list, resets offset to "0" and loads
            // with the loading indicator.
            if (!TextUtils.equals(id, requestParams.get("redpaper_id") )) {
                adapter.setNewInstance(null);
                requestParams.put("redpaper_id", id);
                requestParams.put("offset", "0");
                loadRecords(true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips setup when the view is reused with an adapter that already holds data and
        // load-more state.
        if (adapter != null ) {
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecycleViewItemDivider itemDivider = new RecycleViewItemDivider(getContext(), LinearLayoutManager.VERTICAL, 1, ContextCompat.getColor(getContext(), R.color.split_line));
        itemDivider.setMargin(SizeUtils.dp2px(15), SizeUtils.dp2px(15));
        itemDivider.setShowLastDivider(false);
        recyclerView.addItemDecoration(itemDivider);

        recyclerView.setAdapter(adapter = new RecordAdapter());
        adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);

        loadRecords(true);
    }

    /**
     * The layout root is cast to LinearLayout, so view_empty must have a LinearLayout at its root.
     * The error variant retries when tapped, and the empty variant clears any click listener.
     */
    private View createEmptyView(boolean isError) {
        View view = getLayoutInflater().inflate(R.layout.view_empty, null);
        ((LinearLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, SizeUtils.dp2px(90), 0, 0);
        TextView textView = view.findViewById(R.id.tvText);
        if (isError) {
            textView.setText("加载失败，点击重试");
            view.setOnClickListener(this::onRetryClick);
        } else {
            view.setOnClickListener(null);
            textView.setText("暂无红包领取记录");
        }
        return view;
    }

    /**
     * The loading flag chooses between ApiClient.applyLoading and a pass-through transformer, so
     * load-more requests show no loading indicator. The request is tied to the fragment lifecycle
     * through bindToLifecycle.
     */
    private void loadRecords(boolean loading) {
        Api service = ApiClient.getInstance().createService(Api.class);
        service.getRedEnvelopeGetList(requestParams)
                .compose(loading ? ApiClient.<ListModel<RedEnvelopeGet>>applyLoading() : CommonUtils.<ListModel<RedEnvelopeGet>>identityTransformer())
                .compose(ApiClient.<ListModel<RedEnvelopeGet>>applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<RedEnvelopeGet>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<RedEnvelopeGet> result, @Nullable Exception exception) {
                        if (success) {
                            // A total of zero shows the empty view and returns early, so the
                            // load-more state and the stored offset stay unchanged.
                            if (result.getTotal() == 0) {
                                adapter.setEmptyView(createEmptyView(false));
                                return;
                            }
                            // An offset of 1 in the response is treated as the first page: the
                            // list is replaced, and load-more is turned off if that page does not
                            // fill the screen. Any other offset appends the rows.
                            if (result.getOffset() == 1) {
                                adapter.setNewInstance(result.getList());
                                adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                            } else {
                                adapter.addData(result.getList());
                            }
                            // loadMoreEnd(false) marks the list as finished and keeps the end view
                            // shown.
                            if (result.getHasMore()) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd(false);
                            }
                            // The offset the server returned is sent back unchanged as the next
                            // request's offset.
                            requestParams.put("offset", String.valueOf(result.getOffset()));
                        } else {
                            // With no rows yet, a failure shows the tappable error view. Otherwise
                            // only the load-more footer switches to its failed state.
                            if (adapter.getItemCount() == 0) {
                                adapter.setEmptyView(createEmptyView(true));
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

    /**
     * Set when the fragment is constructed, so it already exists when onViewCreated registers it.
     */
    private OnLoadMoreListener loadMoreListener = this::onLoadMore;

    private void onLoadMore() {
        loadRecords(false);
    }

    private static class RecordAdapter extends BaseQuickAdapter<RedEnvelopeGet, BaseViewHolder> implements LoadMoreModule {

        RecordAdapter() {
            super(R.layout.adapter_red_envelope_get_record);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void convert(@NonNull BaseViewHolder helper, RedEnvelopeGet envelope) {

            // The default avatar is used both while loading and when loading fails, and the
            // animation is turned off.
            Glide.with(helper.itemView.getContext())
                    .load(envelope.headimgurl)
                    .error(R.mipmap.default_avatar)
                    .placeholder(R.mipmap.default_avatar)
                    .dontAnimate()
                    .into((ImageView) helper.getView(R.id.ivAvatar));

            helper.setText(R.id.tvUserName, envelope.username);
            // The info line reads time, a space, then "领取" followed by amount and unit joined with
            // no separator.
            helper.setText(R.id.tvInfo, buildTimeAndAmountText(envelope.getted_at, "领取"+envelope.amount+""+envelope.unit));
        }

        /**
         * Only the time part is gray. For time "12:30", the span covers characters 0 to 4, and the
         * space and amount text keep the default color.
         */
        private SpannableString buildTimeAndAmountText(String time, String amountText) {
            SpannableString spannableString = new SpannableString(time + " " + amountText);
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(AppContext.getContext(), R.color.text_gray)),
                    0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            return spannableString;
        }
    }
}
