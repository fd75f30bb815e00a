/*
 * Shows a paged list of anchors in a bottom sheet and reports the tapped one through
 * onAnchorSelected. The session parameters copied in onCreate form the request map. loadAnchors
 * sends this map with the current offset, and each successful page writes the next offset back
 * into the same map, so refresh and load-more share one cursor.
 */
package com.rensatro.tklive.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.adapter.AnchorAdapter;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.databinding.DialogCommonListBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.Anchor;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.util.EmptyView;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择联盟主播（live/live-lmList）：点选的主播以 SELECT_ANCHOR 事件发出（值为 Anchor）
 */
public class AnchorListDialog extends BaseBottomSheetDialogFragment {
    private DialogCommonListBinding binding;
    private AnchorAdapter adapter;
    private final Map<String, String> params = new HashMap<>();

    @Override
    protected float getHeightRatio() {
        // The base class reads this in onStart to give the sheet a fixed height, for example 1200
        // px on a 2000 px screen.
        return 0.6f;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogCommonListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the session parameters once, replacing null values with empty strings so that no
        // entry of the request map is null.
        for (Map.Entry<String, String> entry : LiveSession.buildParams().entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.viewTitle.tvDialogTitle.setText("选择联盟主播");
        binding.viewTitle.tvTitleRight.setVisibility(View.GONE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecycleViewItemDivider divider = new RecycleViewItemDivider(getContext(), LinearLayoutManager.VERTICAL,
                1, Color.parseColor("#f5f4f9"));
        divider.setShowLastDivider(false);
        binding.recyclerView.addItemDecoration(divider);
        adapter = new AnchorAdapter(0);
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> onAnchorSelected(adapter.getItem(position)));
        // Load-more asks for the next page using the offset saved from the previous response.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadAnchors(false));
        loadAnchors(true);
    }

    private void loadAnchors(boolean refresh) {
        // Only a refresh rewinds the cursor to 0; a load-more keeps the offset written by the last
        // success.
        if (refresh) params.put("offset", "0");
        ApiClient.getInstance().createService(Api.class)
                .getAnchorList(params)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<Anchor>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<Anchor> result, @Nullable Exception e) {
                        // A failed first load leaves the list as it is; a failed load-more marks
                        // the load-more footer as failed.
                        if (!success || result == null) {
                            if (!refresh) adapter.getLoadMoreModule().loadMoreFail();
                            return;
                        }
                        if (refresh) adapter.setList(result.getList());
                        else adapter.addData(result.getList());
                        // The server's offset becomes the cursor for the next page: if the first
                        // page returns offset 20, the next load-more sends offset=20. When hasMore
                        // is false, loadMoreEnd marks the end of the list.
                        params.put("offset", String.valueOf(result.getOffset()));
                        if (result.getHasMore()) adapter.getLoadMoreModule().loadMoreComplete();
                        else adapter.getLoadMoreModule().loadMoreEnd(false);
                        // The empty view is set only after a successful load that leaves the list
                        // empty.
                        if (adapter.getData().isEmpty()) {
                            adapter.setEmptyView(new EmptyView.Builder(requireContext())
                                    .setEmptyText("暂无主播").build().getEmptyView(false, false));
                        }
                    }
                });
    }

    private void onAnchorSelected(Anchor anchor) {
        // The event is posted before dismiss() and carries the selected Anchor as its only value.
        EventSender sender = EventBus.sender(EventCodes.SELECT_ANCHOR);
        sender.setValues(anchor);
        sender.post();
        dismiss();
    }
}
