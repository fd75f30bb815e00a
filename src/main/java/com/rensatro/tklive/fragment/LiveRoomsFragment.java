/*
 * Shows an anchor's live rooms in a refreshable, pageable list and sends each item action to
 * entering the room, editing its notice, sharing or statistics. When the "isAnchor" argument is
 * true, onCreate registers request definitions for three event codes. Each onResume posts
 * LIVE_CAN, and onEvent answers that response by resetting the offset and posting LIVE_ROOM_LIST.
 * The list response then closes the progress overlay and ends the matching refresh indicator.
 * Non-anchors get only an empty view whose button opens WeChat. currItem is shared state: an item
 * action sets it, and the entry checks, share dialogs and relay-stop request all read it.
 */
package com.rensatro.tklive.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.CertificationActivity;
import com.rensatro.tklive.activity.CreateLiveRoomActivity;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.activity.web.CommonWebActivity;
import com.rensatro.tklive.activity.web.EditNoticeActivity;
import com.rensatro.tklive.adapter.LiveRoomAdapter;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.databinding.FragmentLiveRoomsBinding;
import com.rensatro.tklive.dialog.BottomActionSheet;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.dialog.ShareDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.LiveRoom;
import com.rensatro.tklive.model.ShareInfo;
import com.rensatro.tklive.mqtt.MqttManager;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.PrefsHelper;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.landalin.xlib.progress.ProgressManager;

import java.util.Objects;

public final class LiveRoomsFragment extends BaseFragment implements EventReceiver {

    /**
     * Request body for every LIVE_ROOM_LIST post. Refresh, refreshList and LIVE_CAN responses
     * reset "offset" to 0, while load more sends whatever offset is stored at that moment. onEvent
     * reads the same key to choose which indicator to stop.
     */
    final ArrayMap<String, Object> params = new ArrayMap<>();

    /**
     * Read once from the arguments. It gates all event registration, list setup and the LIVE_CAN
     * post in onResume.
     */
    boolean isAnchor;
    /**
     * Decides in updateButtonVisibility whether either create button may appear.
     */
    boolean canCreate;
    /**
     * Keeps the progress overlay to the first onResume only. The first LIVE_CAN response clears
     * it, so later resumes reload silently.
     */
    private boolean firstLoad = true;

    FragmentLiveRoomsBinding binding;
    LiveRoomAdapter adapter;

    /**
     * Item last acted on, or null before any action. enterRoom, the share dialogs and stopTransfer
     * dereference it, so they must only run after an item action.
     */
    LiveRoom currItem;

    private final OnRefreshLoadMoreListener refreshCallback = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout smartRefreshLayout) {
            // A pull refresh restarts at the first page, while onLoadMore keeps the stored offset.
            params.put("offset", 0);
            subscribeRoomList();
        }

        @Override
        public void onLoadMore(@NonNull RefreshLayout smartRefreshLayout) {
            subscribeRoomList();
        }
    };

    private final LiveRoomAdapter.OnItemActionListener itemClickCallback = new LiveRoomAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(@NonNull View v, int action, @NonNull LiveRoom item) {
            // Returns before currItem is assigned, so an ignored double tap leaves the previous
            // target in place.
            if (CommonUtils.isDoubleClick(LiveRoomsFragment.this)) return;
            currItem = item;

            switch (action) {
                // Starting a live and a plain row tap both go through the same entry checks.
                case LiveRoomAdapter.ACTION_START_LIVE:
                case LiveRoomAdapter.ACTION_ITEM_CLICK:
                    enterRoom();
                    break;
                case LiveRoomAdapter.ACTION_FORECAST:     // 编辑直播预告
                    EditNoticeActivity.Launcher.start(requireActivity(), item);
                    break;
                case LiveRoomAdapter.ACTION_SHARE:
                    // Rooms with a notice offer a choice between notice and room sharing;
                    // otherwise the room share (type 1) opens at once.
                    if (item.getHas_notice()) showShareSheet();
                    else showShareDialog(1);
                    break;
                case LiveRoomAdapter.ACTION_LIVE_STATISTICS:     // 数据统计
                    CommonWebActivity.open(requireActivity()
                            , item.getStatistic_url(), item.getId(),
                            item.getWid(), item.getGroup_id(), item.getUnid());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs guard checks in order, and each failure returns early. The order is: network, a
     * LIVE_CAN request still processing, MQTT needing a resubscribe, an active relay, a live
     * already pushing from device 0, and missing certification. Only when all pass does it open
     * CreateLiveRoomActivity with true and currItem.
     */
    void enterRoom() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络");
            return;
        }
        if (EventBus.registrar(EventCodes.LIVE_CAN).isProcessing()) {
            ToastUtils.showShort("数据更新中，请稍后进入");
            return;
        }
        // Drops the current subscription and the connection before returning, so a later attempt
        // starts from a fresh MQTT state.
        if (MqttManager.getInstance().needsResubscribe()) {
            ToastUtils.showShort("暂时不能进入，请稍后");
            MqttManager.getInstance().unsubscribeCurrent();
            MqttManager.getInstance().disconnect();
            return;
        }

        // A relay takes precedence over live status: the relay dialog is shown even when the room
        // is live.
        if (currItem.is_trans()) {
            showTransferDialog();
            return;
        }

        // 正在直播
        if (currItem.getLive_status() == 1 && currItem.getPush_device() == 0) {
            MessageDialog messageDialog = new MessageDialog(requireContext());
            messageDialog.setMessage("正在直播中，不能进入");
            messageDialog.setConfirmButton("确定", (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }
        // Uncertified users are sent to certification, with the room parcelled under "LiveInfo",
        // instead of starting.
        if (!PrefsHelper.getPref("is_certificated", false)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("LiveInfo", currItem);
            ActivityUtils.startActivity(bundle, requireActivity(), CertificationActivity.class);
            return;
        }
        CreateLiveRoomActivity.launcher.start(requireActivity(), true, currItem);
    }

    /**
     * Posts params unchanged, so the caller decides the offset beforehand.
     */
    void subscribeRoomList() {
        EventSender roomList = EventBus.sender(EventCodes.LIVE_ROOM_LIST);
        roomList.setValues(params, ProgressTag.EMPTY);
        roomList.post();
    }

    private final SafeClickListener clickCallback = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // The floating create button always opens an empty create screen. The empty-view
            // button creates only for anchors and otherwise launches WeChat.
            if (v == binding.btnCreateLive) {
                CreateLiveRoomActivity.launcher.start(requireActivity(), false, null);
            } else if (v == binding.btnEmpty) {
                if (isAnchor) CreateLiveRoomActivity.launcher.start(requireActivity(), false, null);
                else CommonUtils.launchWeChat(requireContext());
            }
        }
    };

    /**
     * Public entry for a first-page reload: resets the offset, then posts like subscribeRoomList.
     */
    public void refreshList() {
        params.put("offset", 0);
        EventSender roomList = EventBus.sender(EventCodes.LIVE_ROOM_LIST);
        roomList.setValues(params, ProgressTag.EMPTY);
        roomList.post();
    }

    /**
     * For an empty list, only btnEmpty may show, and only when canCreate is true; btnCreateLive is
     * hidden. For a non-empty list, btnEmpty is left as it is and btnCreateLive follows canCreate.
     * Example: empty list with canCreate false hides both buttons.
     */
    void updateButtonVisibility(boolean isEmpty) {
        if (isEmpty) {
            if (canCreate) {
                binding.btnEmpty.setVisibility(View.VISIBLE);
            } else {
                binding.btnEmpty.setVisibility(View.GONE);
            }
            binding.btnCreateLive.setVisibility(View.GONE);
        } else {
            if (!canCreate) {
                binding.btnCreateLive.setVisibility(View.GONE);
            } else {
                // Changes visibility only from GONE, so an INVISIBLE button stays INVISIBLE.
                if (binding.btnCreateLive.getVisibility() == View.GONE) {
                    binding.btnCreateLive.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    void showShareSheet() {
        BottomActionSheet.Builder builder = new BottomActionSheet.Builder();
        builder.setItems("分享直播预告", "分享直播间");
        builder.setOnItemClickListener((sheet, which) -> {
            sheet.dismiss();
            // Indexes follow the setItems order: 0 is the notice share, 1 is the room share.
            switch (which) {
                case 0:
                    showShareDialog(0);
                    break;
                case 1:
                    showShareDialog(1);
                    break;
            }
        });
        builder.build().showSheet(getChildFragmentManager());
    }

    void showShareDialog(int type) {
        // Type 0 takes the notice share info and any other type takes the room share info. Only
        // type 1 enables the custom option.
        ShareInfo shareInfo = type == 0 ? currItem.getShare_notice() : currItem.getShare_info();
        ShareDialog dialog = ShareDialog.newInstance(shareInfo, currItem.getId());
        dialog.setDimBackground(true);
        if (type == 1) dialog.setCustomVisible(true);
        dialog.show(getChildFragmentManager(), "ShareDialog");
    }

    private void showTransferDialog() {
        MessageDialog messageDialog = new MessageDialog(requireContext());
        messageDialog.setMessage("当前正在转播“"+ currItem.getBe_trans_live_name() +"”的直播间，您需要先停止转播才能重新开播！");
        // Confirm opens the pusher on the current room despite the relay; cancel asks the server
        // to stop relaying.
        messageDialog.setConfirmButton("进入直播间", (dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("LiveInfo", currItem);
                    ActivityUtils.startActivity(bundle, requireActivity(), LivePusherActivity.class);
                    dialog.dismiss();
                }).setCancelButton("停止转播", (dialog, which) -> stopTransfer())
                .show();
    }

    private void stopTransfer() {
        ApiClient.getInstance().createService(Api.class)
                .unbindTrans(currItem.getId(), currItem.getWid(), currItem.getGroup_id())
                .compose(getRxLifecycle().bindToLifecycle())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ToastErrorObserver<BaseResult>() {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        // Marks the cached room as no longer relaying with status 3, then redraws
                        // only its row. The row is found by the adapter list's indexOf on the same
                        // currItem.
                        currItem.set_trans(false);
                        currItem.setLive_status(3);
                        adapter.notifyItemChanged(adapter.getItems().indexOf(currItem));
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments mean not an anchor, so nothing is registered.
        isAnchor = args != null && args.getBoolean("isAnchor");
        if (isAnchor) {
            EventRegistrar roomListRegistrar = EventBus.registrar(EventCodes.LIVE_ROOM_LIST);
            // The list response is parsed into ListModel<LiveRoom> through the type token. Each
            // registrar is bound to this fragment's lifecycle and delivers to onEvent.
            roomListRegistrar.setRequest(new PostRequest("live/liveList-roomList", new LiveRoomListType().getType()));
            roomListRegistrar.bindLifecycle(this);
            roomListRegistrar.register(this);

            EventRegistrar canCreateRegistrar = EventBus.registrar(EventCodes.LIVE_CAN);
            canCreateRegistrar.setRequest(new PostRequest("live/liveCan", BaseResult.class));
            canCreateRegistrar.bindLifecycle(this);
            canCreateRegistrar.register(this);

            EventRegistrar vipLevListRegistrar = EventBus.registrar(EventCodes.LIVE_INIT);
            vipLevListRegistrar.setRequest(new PostRequest("app/user/live-init", new VipLevListType().getType()));
            vipLevListRegistrar.bindLifecycle(this);
            vipLevListRegistrar.register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLiveRoomsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isAnchor) {
            return;
        }
        // LIVE_CAN is posted on every resume. Its response triggers the list reload, so returning
        // to the fragment always refreshes from offset 0.
        if (firstLoad) {
            ProgressManager.getInstance().show();
        }
        EventSender canCreateSender = EventBus.sender(EventCodes.LIVE_CAN);
        canCreateSender.setValues(ProgressTag.EMPTY);
        canCreateSender.post();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAnchor) {
            ClassicsHeader header = new ClassicsHeader(getContext());
            header.setBackgroundColor(Color.WHITE);
            header.setEnableLastTime(false);
            binding.refreshLayout.setRefreshHeader(header);
            binding.refreshLayout.setOnRefreshLoadMoreListener(refreshCallback);

            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.recyclerView.addItemDecoration(new LiveRoomsFragmentOnViewCreatedClosure());
            binding.recyclerView.setAdapter(adapter = new LiveRoomAdapter(itemClickCallback));
            // A zero change duration makes notifyItemChanged, as after stopTransfer, redraw the
            // row without a crossfade.
            RecyclerView.ItemAnimator animator = binding.recyclerView.getItemAnimator();
            if (animator != null) {
                animator.setChangeDuration(0L);
            }

            binding.btnCreateLive.setOnClickListener(clickCallback);
        } else {
            binding.refreshLayout.setVisibility(View.GONE);
            binding.viewEmpty.setVisibility(View.VISIBLE);
            binding.ivEmpty.setImageResource(R.mipmap.img_empty_not_anchor);
            binding.tvEmptyContent.setText("您还不是主播");
            binding.tvEmptyContentSub.setText("前往微信，联系社群管理员成为主播");
            binding.btnEmpty.setText("前往微信");
        }
        // Set in both branches, because onSafeClick handles btnEmpty for anchors and non-anchors
        // alike.
        binding.btnEmpty.setOnClickListener(clickCallback);
    }

    @Override
    public void onEvent(EventMessage event) {
        // Regardless of the result passed to CanCreateCallback, this resets to the first page,
        // clears firstLoad and reloads the list.
        if (event.isEvent(EventCodes.LIVE_CAN)) {
            params.put("offset", 0);
            firstLoad = false;
            DensityUtils.handleResult(event, new CanCreateCallback(event, this));
            subscribeRoomList();
        } else if (event.isEvent(EventCodes.LIVE_ROOM_LIST)) {
            // Closes the overlay opened on the first onResume.
            ProgressManager.getInstance().dismiss();
            DensityUtils.handleResult(event, new RoomListLoadAction(event, this));
            // Stored offsets 0 and 1 count as a refresh, and any other value as load more.
            // Example: after a pull refresh put 0, finishRefresh runs. The boxed values must equal
            // Integer 0 or 1 to match.
            if (Objects.equals(params.get("offset"), 0) || Objects.equals(params.get("offset"), 1)) {
                binding.refreshLayout.finishRefresh();
            } else {
                binding.refreshLayout.finishLoadMore();
            }
        } else if (event.isEvent(EventCodes.LIVE_INIT)) {
            // The LIVE_INIT result goes only to VipLevelsCacheAction; the list UI is not touched.
            DensityUtils.handleResult(event, new VipLevelsCacheAction(event));
        }
    }
}
