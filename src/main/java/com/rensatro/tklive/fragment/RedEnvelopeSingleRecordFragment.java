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
import com.blankj.utilcode.util.z;
import com.bumptech.glide.c_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e.h_2;
import com.chad.library.adapter.base.g.d_2;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.AppContext;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;

//领取记录列表
public class RedEnvelopeSingleRecordFragment extends BaseFragment {
    private View rootView;

    private RecordAdapter adapter;

    private HashMap<String, String> requestParams = new HashMap<>();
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
        if (rootView != null) {
            return;
        }
        requestParams.put("live_id", LiveSession.liveId);
        requestParams.put("wid", LiveSession.wid);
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
            if (!TextUtils.equals(id, requestParams.get("redpaper_id") )) {
                adapter.m0(null);
                requestParams.put("redpaper_id", id);
                requestParams.put("offset", "0");
                loadRecords(true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter != null ) {
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecycleViewItemDivider itemDivider = new RecycleViewItemDivider(getContext(), LinearLayoutManager.VERTICAL, 1, ContextCompat.getColor(getContext(), R.color.split_line));
        itemDivider.setMargin(z.a(15), z.a(15));
        itemDivider.setShowLastDivider(false);
        recyclerView.addItemDecoration(itemDivider);

        recyclerView.setAdapter(adapter = new RecordAdapter());
        adapter.F().setOnLoadMoreListener(loadMoreListener);

        loadRecords(true);
    }

    private View createEmptyView(boolean isError) {
        View view = getLayoutInflater().inflate(R.layout.view_empty, null);
        ((LinearLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, z.a(90), 0, 0);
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

    private void loadRecords(boolean loading) {
        Api service = ApiClient.getInstance().createService(Api.class);
        service.getRedEnvelopeGetList(requestParams)
                .k(loading ? ApiClient.<ListModel<RedEnvelopeGet>>applyLoading() : CommonUtils.<ListModel<RedEnvelopeGet>>identityTransformer())
                .k(ApiClient.<ListModel<RedEnvelopeGet>>applySchedulers())
                .k(getRxLifecycle().b())
                .c(new ApiResultCallback<ListModel<RedEnvelopeGet>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<RedEnvelopeGet> result, @Nullable Exception exception) {
                        if (success) {
                            if (result.getTotal() == 0) {
                                adapter.h0(createEmptyView(false));
                                return;
                            }
                            if (result.getOffset() == 1) {
                                adapter.m0(result.getList());
                                adapter.F().g();
                            } else {
                                adapter.h(result.getList());
                            }
                            if (result.getHasMore()) {
                                adapter.F().p();
                            } else {
                                adapter.F().q(false);
                            }
                            requestParams.put("offset", String.valueOf(result.getOffset()));
                        } else {
                            if (adapter.getItemCount() == 0) {
                                adapter.h0(createEmptyView(true));
                            } else {
                                adapter.F().r();
                            }
                        }
                    }
                });
    }

    private void onRetryClick(View view) {
        loadRecords(true);
    }

    private h_2 loadMoreListener = this::onLoadMore;

    private void onLoadMore() {
        loadRecords(false);
    }

    private static class RecordAdapter extends BaseQuickAdapter<RedEnvelopeGet, BaseViewHolder> implements d_2 {

        RecordAdapter() {
            super(R.layout.adapter_red_envelope_get_record);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void o(@NonNull BaseViewHolder helper, RedEnvelopeGet envelope) {

            c_2.s(helper.itemView.getContext())
                    .v(envelope.headimgurl)
                    .k(R.mipmap.default_avatar)
                    .W(R.mipmap.default_avatar)
                    .i()
                    .z0((ImageView) helper.getView(R.id.ivAvatar));

            helper.setText(R.id.tvUserName, envelope.username);
            helper.setText(R.id.tvInfo, buildTimeAndAmountText(envelope.getted_at, "领取"+envelope.amount+""+envelope.unit));
        }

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
