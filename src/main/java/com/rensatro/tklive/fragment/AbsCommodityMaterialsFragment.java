/*
 * Lists one type of material for a merchant or a user, pages it through the refresh layout and
 * keeps it in step with events. Arguments are read in onCreate, where a community list may switch
 * to the merchant stored in preferences. loadData pages with an offset cursor kept in a field.
 * Item child clicks open the manage sheet, the author's home or the subclass handler.
 * MATERIAL_PUBLISHED and COMMUNITY_MERCHANT_CHANGED events patch or reload the list; deletions are
 * announced with MATERIAL_DELETED and, in a user home, insertions with MATERIAL_ADDED.
 */
package com.rensatro.tklive.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.CommodityMaterialPublishActivity;
import com.rensatro.tklive.activity.UserMaterialHomeActivity;
import com.rensatro.tklive.adapter.CommodityMaterialAdapter;
import com.rensatro.tklive.databinding.FragmentCommodityMaterialsBinding;
import com.rensatro.tklive.dialog.BottomActionSheet;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.imagewatcher.ImageWatcher2;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.CommodityMaterial;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.Merchant;
import com.rensatro.tklive.model.UserMaterial;
import com.rensatro.tklive.util.PrefsHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材列表（market/material-list，分页）：社区里某商户的素材，或用户主页里某个用户的素材。
 * 参数 type（UserMaterial.Label）、wid、unid、userId、editable（可修改、删除）、isUserHome（在用户主页里）；
 * 各类素材的按钮（转发、下载、复制）由子类在 onItemButtonClick 处理
 */
public abstract class AbsCommodityMaterialsFragment extends BaseFragment implements EventReceiver {

    private FragmentCommodityMaterialsBinding binding;
    private CommodityMaterialAdapter adapter;
    private ImageWatcher2 imageWatcher;

    private UserMaterial.Label type;
    private String wid;
    private String unid;
    private String userId;
    private boolean editable;
    private boolean isUserHome;
    /**
     * Cursor for the next page: reset to 0 on refresh and replaced by the server's offset after
     * each successful page.
     */
    private int offset;

    public String getWid() {
        return wid;
    }

    public String getUnid() {
        return unid;
    }

    public CommodityMaterialAdapter getMaterialAdapter() {
        return adapter;
    }

    /**
     * 素材上的转发、下载、复制按钮
     */
    protected abstract void onItemButtonClick(CommodityMaterial item, View view);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // type must be present, because onViewCreated and every request read it without a null
        // check.
        type = args.getParcelable("type");
        wid = args.getString("wid", "");
        unid = args.getString("unid", "");
        userId = args.getString("userId", "");
        editable = args.getBoolean("editable");
        isUserHome = args.getBoolean("isUserHome");

        // Registered in onCreate, before the adapter exists, which is why onEvent returns early
        // while adapter is null; a user home does not listen for merchant changes.
        register(EventCodes.MATERIAL_PUBLISHED);
        if (!isUserHome) register(EventCodes.COMMUNITY_MERCHANT_CHANGED);
        // 社区：页面可能在换商户之后才建，用社区当前的商户（CommunityFragment 存在 community_curr_merchant）
        Merchant merchant = GsonUtils.fromJson(PrefsHelper.getPref("community_curr_merchant", ""), Merchant.class);
        // Applies only outside a user home, and only when a stored merchant is found whose wid
        // differs from the argument; both wid and unid are then taken from it.
        if (!isUserHome && merchant != null && !TextUtils.equals(wid, merchant.getWid())) {
            wid = merchant.getWid();
            unid = merchant.getUnid();
        }
    }

    private void register(int code) {
        EventRegistrar registrar = EventBus.registrar(code);
        registrar.bindLifecycle(this);
        registrar.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentCommodityMaterialsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageWatcher = new ImageWatcher2(requireContext());
        imageWatcher.setEnabled(true);

        adapter = new CommodityMaterialAdapter(editable, isUserHome);
        // Child clicks are dispatched by view id in onItemChildClick; taps on nine-grid images
        // open the preview.
        adapter.setOnItemChildClickListener((a, v, position) -> onItemChildClick(adapter.getItem(position), v));
        adapter.setOnImageClickListener((context, nineGridView, position, list) -> showImages(nineGridView, position, list));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });

        binding.emptyImage.setImageResource(R.mipmap.img_commodity_empty);
        binding.emptyTitleText.setText("暂无" + type.getLabel());
        // Only an editable list offers the publish action, which posts PUBLISH_MATERIAL with no
        // values.
        if (editable) {
            // 自己的主页：去发布
            binding.emptySubtitleText.setText("快去发布吧");
            binding.emptyActionText.setText("发布" + type.getLabel());
            binding.emptyActionText.setVisibility(View.VISIBLE);
            binding.emptyActionText.setOnClickListener(v -> EventBus.sender(EventCodes.PUBLISH_MATERIAL).post());
        } else {
            binding.emptySubtitleText.setVisibility(View.GONE);
            binding.emptyActionText.setVisibility(View.GONE);
        }
        // Hidden until a response leaves the list empty.
        binding.emptyLayout.setVisibility(View.GONE);
        loadData(true);
    }

    @Override
    public void onDestroyView() {
        // A null binding tells responses and events that arrive later to leave the views alone.
        binding = null;
        super.onDestroyView();
    }

    private void loadData(boolean refresh) {
        if (refresh) offset = 0;
        ApiClient.getInstance().createService(Api.class)
                .getMaterialList(type.getValue(), wid, userId, offset)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ApiResultCallback<ListModel<CommodityMaterial>>() {
                    @Override
                    protected void onResult(boolean success, @Nullable ListModel<CommodityMaterial> result, @Nullable Exception e) {
                        // A response can arrive after onDestroyView; with no binding, nothing is
                        // touched, not even the adapter data or the offset.
                        if (binding == null) return;
                        // Both indicators stop before the success check, so a failed request still
                        // ends the spinner and keeps the current rows.
                        binding.refreshLayout.finishRefresh();
                        binding.refreshLayout.finishLoadMore();
                        if (!success || result == null) return;
                        if (refresh) adapter.setList(result.getList());
                        else adapter.addData(result.getList());
                        // For example, a first page answering offset 10 makes the next load-more
                        // ask from 10. setNoMoreData turns paging off when hasMore is false, and a
                        // later response with hasMore true turns it back on.
                        offset = result.getOffset();
                        binding.refreshLayout.setNoMoreData(!result.getHasMore());
                        updateEmptyState();
                    }
                });
    }

    private void updateEmptyState() {
        if (binding == null) return;
        binding.emptyLayout.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onItemChildClick(CommodityMaterial item, View v) {
        int id = v.getId();
        // btnManager opens the edit and delete sheet; the avatar or name opens the author's
        // material home, which is ignored inside a user home; any other child view goes to the
        // subclass.
        if (id == R.id.btnManager) {
            showManageSheet(item);
        } else if (id == R.id.ivAvatar || id == R.id.tvName) {
            if (isUserHome) return;
            Bundle bundle = new Bundle();
            bundle.putString("wid", wid);
            bundle.putString("unid", unid);
            // The new page receives this list's wid and unid together with the author's user id.
            bundle.putString("userId", item.getUser_id());
            ActivityUtils.startActivity(bundle, requireActivity(), UserMaterialHomeActivity.class);
        } else {
            onItemButtonClick(item, v);
        }
    }

    // 点开九宫格里的图片
    private void showImages(NineGridView nineGridView, int position, List<ImageInfo> list) {
        // Keyed by child index, so the position from the grid callback picks the tapped ImageView;
        // children that are not images leave gaps.
        SparseArray<ImageView> imageViews = new SparseArray<>();
        for (int i = 0; i < nineGridView.getChildCount(); i++) {
            View child = nineGridView.getChildAt(i);
            if (child instanceof ImageView) imageViews.put(i, (ImageView) child);
        }
        List<Uri> uris = new ArrayList<>();
        for (ImageInfo info : list) {
            // The preview gets the large image URLs in the same order as the grid.
            uris.add(Uri.parse(info.bigImageUrl));
        }
        imageWatcher.show(imageViews.get(position), imageViews, uris);
    }

    private void showManageSheet(CommodityMaterial item) {
        new BottomActionSheet.Builder()
                .setItems("编辑", "删除")
                .setOnItemClickListener((sheet, which) -> {
                    sheet.dismiss();
                    // The index follows the order given to setItems: 0 is edit and 1 is delete.
                    if (which == 0) editMaterial(item);
                    else if (which == 1) confirmDelete(item);
                })
                .build()
                .showSheet(getChildFragmentManager());
    }

    private void editMaterial(CommodityMaterial item) {
        Bundle bundle = new Bundle();
        bundle.putString("wid", wid);
        bundle.putString("unid", unid);
        // Passes the material's id, content, pictures and product with this list's type, so the
        // publish screen works on the existing material; a later MATERIAL_PUBLISHED with the same
        // id replaces the row in place.
        bundle.putParcelable("selType", type);
        bundle.putString("id", item.getId());
        bundle.putString("content", item.getContent());
        bundle.putStringArrayList("imgList", item.getPictures());
        bundle.putSerializable("commodity", item.getProduct());
        ActivityUtils.startActivity(bundle, requireActivity(), CommodityMaterialPublishActivity.class);
    }

    private void confirmDelete(CommodityMaterial item) {
        new MessageDialog(requireContext())
                .setMessage("确定删除该素材？")
                .setConfirmButton("删除", (dialog, which) -> {
                    dialog.dismiss();
                    deleteMaterial(item);
                })
                .setCancelButton("取消", null)
                .show();
    }

    private void deleteMaterial(CommodityMaterial item) {
        ApiClient.getInstance().createService(Api.class)
                .deleteMaterial(item.getId())
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ToastErrorObserver<BaseResult>() {
                    @Override
                    protected void onSuccess(@NonNull BaseResult result) {
                        // The position is looked up again on success because the list may have
                        // changed while the request ran; if the item is already gone, nothing is
                        // removed.
                        int position = adapter.getItemPosition(item);
                        if (position >= 0) adapter.removeAt(position);
                        updateEmptyState();
                        ToastUtils.showShort("删除成功");
                        EventSender sender = EventBus.sender(EventCodes.MATERIAL_DELETED);
                        // The values are the deleted id and the list's type value, in that order.
                        sender.setValues(item.getId(), type.getValue());
                        sender.post();
                    }
                });
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        if (adapter == null) return;
        if (message.isEvent(EventCodes.MATERIAL_PUBLISHED)) {
            // 发布或修改了素材：(素材, 类型)
            CommodityMaterial material = message.getValue(CommodityMaterial.class);
            Integer typeValue = message.getValue(1);
            // The values are (material, type value). A material of another type is ignored, and a
            // list that is not editable also ignores materials whose wid differs from its own.
            if (material == null || typeValue == null || typeValue != type.getValue()) return;
            if (!editable && !TextUtils.equals(wid, material.getWid())) return;
            List<CommodityMaterial> data = adapter.getData();
            // An existing row with the same id is replaced in place and nothing else happens, so
            // an edit neither moves the row nor fires MATERIAL_ADDED.
            for (int i = 0; i < data.size(); i++) {
                if (TextUtils.equals(data.get(i).getId(), material.getId())) {
                    adapter.setData(i, material);
                    return;
                }
            }
            // A new material goes to the top, and the list scrolls there when the view exists.
            adapter.addData(0, material);
            if (binding != null) binding.recyclerView.scrollToPosition(0);
            updateEmptyState();
            // Inside a user home, the insert is passed on as MATERIAL_ADDED with the same values.
            if (isUserHome) {
                EventSender sender = EventBus.sender(EventCodes.MATERIAL_ADDED);
                sender.setValues(material, typeValue);
                sender.post();
            }
        } else if (message.isEvent(EventCodes.COMMUNITY_MERCHANT_CHANGED)) {
            // 社区换了商户：(wid, unid)
            String newWid = message.getValue(0);
            String newUnid = message.getValue(1);
            // Null values become empty strings. The list reloads at once only if its view exists;
            // otherwise the updated wid is used when the view is created again.
            wid = newWid == null ? "" : newWid;
            unid = newUnid == null ? "" : newUnid;
            if (binding != null) loadData(true);
        }
    }
}
