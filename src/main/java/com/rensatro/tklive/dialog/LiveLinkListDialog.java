/*
 * Shows a bottom-sheet list of anchors that the host can invite to a PK or, in account mode, ask
 * to join a connection. Two tabs (live anchors, and past PK or connection records) and keyword
 * search all share one request object, one parameter map and one event code. Each request carries
 * the tab position as a parameter so that onEvent can drop replies meant for a tab the user has
 * left. Each tab's rows live in a ListDataHolder, and currentList points to the holder that
 * incoming replies fill. Invites go straight to the Api service, and InvitedEventListener reports
 * the selection and the outcome.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.adapter.AnchorAdapter;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.RecycleViewItemDivider;
import com.rensatro.tklive.databinding.DialogLiveLinkListBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.http.TypedParamRequest;
import com.rensatro.tklive.mqtt.MqttManager;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.EmptyView;
import com.rensatro.tklive.model.Anchor;
import com.rensatro.tklive.model.CommonResult;
import com.rensatro.tklive.model.ListDataHolder;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.SimpleTabEntity;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.reflect.TypeToken;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http2.ProgressTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播间连线用户列表
 */
public class LiveLinkListDialog extends BaseBottomSheetDialogFragment implements EventReceiver {
    private DialogLiveLinkListBinding binding;
    private AnchorAdapter adapter;

    /**
     * anchorList holds tab 0 and logList holds tab 1. currentList points to one of them, or to a
     * throwaway holder made for a search. Any list reply is written into whatever currentList is
     * when the reply arrives.
     */
    private ListDataHolder<Anchor> anchorList;
    private ListDataHolder<Anchor> logList;
    private ListDataHolder<Anchor> currentList;

    /**
     * The event registrar in onCreate is given this request, so changing its URL in switchTab or
     * in search sends later posts of the same event code to a different endpoint.
     */
    private TypedParamRequest listRequest;

    /**
     * Drives the switch icon: true shows icon_uncheck and false shows icon_checked. The switch
     * click sends it as "1" or "2".
     */
    private boolean neverReceive;
    private boolean accountMode;

    private int tabPosition; //tab position 搜索的时候不变 用来判断当前是 直播中 还是 pk记录
    /**
     * Set when an invite is sent and cleared by either callback, so taps on other rows are ignored
     * while a request is pending.
     */
    private boolean inviting;
    /**
     * onCreate seeds this map with video_id, wid and size. Each action then rewrites offset,
     * keyword and platform_search before posting.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private InvitedEventListener invitedListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isDoubleClick is keyed on this listener, so a rapid second tap on any of the three
            // views is swallowed.
            if (CommonUtils.isDoubleClick(this)) return;

            if (v == binding.tvTips) {
                new LivePkTipDialog().show(getChildFragmentManager(), "");

            } else if (v == binding.btnPkSwitch) {

                // This only posts the setting on the event bus. The icon changes only when
                // setNeverReceive is called later.
                HashMap<String, String> params = new HashMap<>();
                params.put("wid", LiveSession.wid);
                params.put("video_id", LiveSession.liveId);
                params.put("never_receive", neverReceive ? "1" : "2");

                EventSender rejectModeRequest = EventBus.sender(accountMode ? EventCodes.ACC_SET_NEVER_RECEIVE : EventCodes.PK_SET_NEVER_RECEIVE);
                rejectModeRequest.setValues(params);
                rejectModeRequest.post();

            } else if (v == binding.searchBinding.btnSearch) {
                // A fresh holder flagged isSearch keeps the tab holders intact for when the
                // keyword is cleared. It also makes load-more read searchOffset instead of offset.
                currentList = new ListDataHolder<>();
                currentList.isSearch = true;
                adapter.setNewData(null);
                requestParams.put("offset", "0");
                String keyword = binding.searchBinding.etSearch.getText().toString().trim();
                requestParams.put("keyword", keyword);
                // platform_search is "1" for search, "0" for tab 0, and removed for tab 1.
                requestParams.put("platform_search", "1");
                //进行搜索
                if (accountMode) {
                    // Search always queries the anchor-list endpoint, even from tab 1. tabPosition
                    // is left unchanged, so onEvent still accepts the reply.
                    listRequest.setUrl("live/acc-anchorList");
                    EventSender sender = EventBus.sender(EventCodes.ACC_ANCHOR_LIST);
                    sender.setValues(requestParams, tabPosition);
                    sender.post();
                } else {
                    listRequest.setUrl("live/pk-anchorList");
                    EventSender sender = EventBus.sender(EventCodes.PK_ANCHOR_LIST);
                    sender.setValues(requestParams, tabPosition);
                    sender.post();
                }
                setTabLayoutHidden(true);
                //搜索时隐藏键盘
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binding.searchBinding.etSearch.getWindowToken(), 0);
            }
        }
    };
    private OnItemChildClickListener itemClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            if (CommonUtils.isDoubleClick(this)) return;
            // Checks run in order: pending invite, then not live, then MQTT not connected. Only
            // after all three pass is the listener told and the request sent.
            if (inviting) {
                return;
            }
            if (!LiveSession.isLiving) {
                ToastUtils.showShort(accountMode ? "您开播后可申请连线" : "您开播后可邀请PK");
                return;
            }
            if (!MqttManager.getInstance().isConnected()) {
                Toast.makeText(getContext(), accountMode ? "服务器连接异常，暂时无法连线，请重进直播间再试" : "服务器连接异常，暂时无法PK，请重进直播间再试", Toast.LENGTH_LONG).show();
                return;
            }
            Anchor anchor = (Anchor) adapter.getItem(position);
            // onInviteSelected fires before the request, so it is called even when the invite
            // later fails.
            if (invitedListener != null) {
                invitedListener.onInviteSelected(anchor);
            }
            inviting = true;
            if (accountMode) {
                sendAccInvite(anchor);
            } else {
                sendPkInvite(anchor);
            }
        }
    };
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Resumes the current holder from its saved offset, or from its search offset when a
            // search is showing. The keyword and URL of the last search or tab switch stay in
            // effect.
            requestParams.put("offset", String.valueOf(currentList.isSearch ? currentList.searchOffset : currentList.offset));
            EventSender sender = EventBus.sender(accountMode ? EventCodes.ACC_ANCHOR_LIST : EventCodes.PK_ANCHOR_LIST);
            // The extra LOAD_MORE tag is passed along with the tab position, which onEvent still
            // reads as the Integer parameter.
            sender.setValues(requestParams, tabPosition, ProgressTag.LOAD_MORE);
            sender.post();
        }
    };
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            switchTab(position);
        }

        @Override
        public void onTabReselect(int position) {
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            binding.searchBinding.btnSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            // before > count means characters were removed. Deleting the last character restores
            // the tab, but an edit that leaves the field empty without a deletion does not.
            if (TextUtils.isEmpty(s) && before > count) {
                //文本被删空 则清除查询当前tab数据
                requestParams.remove("keyword");
                //恢复请求参数
                switchTab(tabPosition);
                //显示tabLayout
                setTabLayoutHidden(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private EmptyView.EmptyViewProvider emptyViewProvider = new EmptyView.EmptyViewProvider() {
        @NonNull
        @Override
        public View getEmptyView(boolean isLoading, boolean isSearch) {
            // Builds a centred grey label in a full-size FrameLayout. Search results take
            // priority, then the tab and mode choose the text.
            FrameLayout container = new FrameLayout(getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView textView = new TextView(getContext());
            if (isSearch) {
                textView.setText("无搜索结果");
            } else {
                textView.setText(tabPosition == 0 ? "暂无直播中的主播" : (accountMode ? "暂无连线记录" : "暂无Pk记录"));
            }
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#666666"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            container.addView(textView, lp);
            return container;
        }
    };


    public static LiveLinkListDialog newInstance() {
        return new LiveLinkListDialog();
    }

    /**
     * On success, the server's result string is stored in anchor.logId before the listener gets
     * success=true. On failure, super.onFailure runs first, then inviting is cleared and the
     * listener gets false.
     */
    private void sendAccInvite(Anchor anchor) {
        ApiClient.getInstance().createService(Api.class)
                .applyAccompany(LiveSession.liveId, LiveSession.wid, anchor.id)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ApiResultCallback<CommonResult>() {
                    @Override
                    protected void onSuccess(@NonNull CommonResult model) {
                        inviting = false;
                        ToastUtils.showShort("邀请已发出，对方同意后即可开始连线");
                        anchor.logId = model.getResult();
                        if (invitedListener != null)
                            invitedListener.onInviteResult(LiveLinkListDialog.this, anchor, true);
                    }

                    @Override
                    protected void onFailure(@NonNull Exception e) {
                        super.onFailure(e);
                        inviting = false;
                        if (invitedListener != null)
                            invitedListener.onInviteResult(LiveLinkListDialog.this, anchor, false);
                    }
                });
    }

    /**
     * Success is reported only when the result parses as true (case-insensitive). Any other value
     * clears inviting but calls neither listener method.
     */
    private void sendPkInvite(Anchor anchor) {
        //请求邀请
        ApiClient.getInstance().createService(Api.class)
                .inviteLivePk(LiveSession.liveId, LiveSession.wid, anchor.id)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ApiResultCallback<CommonResult>() {
                    @Override
                    protected void onSuccess(@NonNull CommonResult model) {
                        inviting = false;
                        if (Boolean.parseBoolean(model.getResult())) {
                            ToastUtils.showShort("邀请已发出，对方同意后即可开始PK");
                            if (invitedListener != null)
                                invitedListener.onInviteResult(LiveLinkListDialog.this, anchor, true);
                        }
                    }

                    @Override
                    protected void onFailure(@NonNull Exception e) {
                        super.onFailure(e);
                        inviting = false;
                        if (invitedListener != null)
                            invitedListener.onInviteResult(LiveLinkListDialog.this, anchor, false);
                    }
                });
    }

    /**
     * Points currentList at the chosen tab's holder and sets the matching URL. It resumes from
     * that holder's offset and shows cached rows if the tab was already loaded; otherwise it posts
     * a request. Positions other than 0 and 1 keep the previous holder and URL.
     */
    private void switchTab(int nextPosition) {
        tabPosition = nextPosition;
        if (nextPosition == 0) {
            currentList = anchorList;
            // Switching tabs also resets the URL a search may have set, because both tab branches
            // call setUrl.
            listRequest.setUrl(accountMode ? "live/acc-anchorList" : "live/pk-anchorList");
            requestParams.put("platform_search", "0");

        } else if (nextPosition == 1) {
            currentList = logList;
            listRequest.setUrl(accountMode ? "live/acc-logList" : "live/pk-logList");
            requestParams.remove("platform_search");
        }
        requestParams.put("offset", String.valueOf(currentList.offset));

        // isRequested is set on the holder by onEvent, so each tab is fetched at most once until
        // onStart or a search posts again.
        if (currentList.isRequested) {
            EmptyView.setData(adapter, currentList, null, emptyViewProvider);
        } else {
            EventSender sender = EventBus.sender(accountMode ? EventCodes.ACC_ANCHOR_LIST : EventCodes.PK_ANCHOR_LIST);
            sender.setValues(requestParams, tabPosition);
            sender.post();
        }
    }

    private void setTabLayoutHidden(boolean hidden) {
        if (hidden) {
            binding.tabLayout.setVisibility(View.GONE);
        } else {
            binding.tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected float getPeekRatio() {
        // 0.7 is the fraction of the peek height passed to the base sheet class.
        return 0.7f;
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, ViewGroup container) {
        binding = DialogLiveLinkListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * getDialog() is null before the dialog is created and after it is destroyed, so both checks
     * are needed.
     */
    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * This must be called before onCreate, which picks the event code, URL and registration from
     * it. In onViewCreated it also picks the adapter type, tab labels and title.
     */
    public void setAccountMode(boolean accountMode) {
        this.accountMode = accountMode;
    }

    /**
     * The registrar is bound to this fragment's lifecycle. Replies come back through onEvent until
     * the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypeToken<ListModel<Anchor>> token = new TypeToken<ListModel<Anchor>>() {
        };
        listRequest = new TypedParamRequest(accountMode ? "live/acc-anchorList" : "live/pk-anchorList", token.getType());
        EventRegistrar registrar;
        registrar = EventBus.registrar(accountMode ? EventCodes.ACC_ANCHOR_LIST : EventCodes.PK_ANCHOR_LIST);
        registrar.setRequest(listRequest);
        registrar.bindLifecycle(this);
        registrar.register(this);
        requestParams.put("video_id", LiveSession.liveId);
        requestParams.put("wid", LiveSession.wid);
        // The page size is fixed at 10 rows for every list request.
        requestParams.put("size", "10");

        anchorList = new ListDataHolder<>();
        logList = new ListDataHolder<>();
        // Tab 0 is the starting tab, so replies before any tab switch go into anchorList.
        currentList = anchorList;
    }

    /**
     * Runs each time the sheet becomes visible. It clears the rows, turns off the empty view until
     * data arrives, and reloads the first page of the current tab without a keyword. adapter must
     * already exist, which onViewCreated ensures, since it runs earlier in the fragment lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        adapter.setUseEmpty(false);
        adapter.setNewInstance(null);
        EventSender sender;
        requestParams.put("offset", "0");
        requestParams.remove("keyword");
        sender = EventBus.sender(accountMode ? EventCodes.ACC_ANCHOR_LIST : EventCodes.PK_ANCHOR_LIST);
        sender.setValues(requestParams, tabPosition);
        sender.post();
        // The PK guide dialog is never shown in account mode.
        if (GuidePkDialog.shouldShow() && !accountMode) new GuidePkDialog(getContext()).show();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecycleViewItemDivider divider = new RecycleViewItemDivider(getContext(), LinearLayoutManager.VERTICAL,
                1, Color.parseColor("#f5f4f9"));
        divider.setShowLastDivider(false);
        binding.recyclerView.addItemDecoration(divider);
        // Adapter type 2 is used in account mode and type 1 for PK. The type is fixed when the
        // view is created.
        adapter = new AnchorAdapter(accountMode ? 2 : 1);
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(itemClickListener);
        adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);
        binding.tvTips.setOnClickListener(clickListener);
        binding.btnPkSwitch.setOnClickListener(clickListener);
        binding.searchBinding.btnSearch.setOnClickListener(clickListener);
        binding.searchBinding.etSearch.addTextChangedListener(textWatcher);
        binding.searchBinding.etSearch.setHint("搜索主播、直播间");

        ArrayList<CustomTabEntity> list = new ArrayList<>();
        list.add(new SimpleTabEntity("直播中"));
        list.add(new SimpleTabEntity(accountMode ? "连线过" : "PK记录"));
        binding.tabLayout.setTabData(list);
        binding.tabLayout.setOnTabSelectListener(tabSelectListener);

        // In account mode the PK tips link is hidden, and the title and switch text are replaced
        // with connection wording.
        if (accountMode) {
            binding.tvTips.setVisibility(View.GONE);
            binding.tvTitle.setText("多人联盟连线");
            binding.btnPkSwitch.setText("不再接受连线申请");
        }
        // Applies a neverReceive value set while the view did not exist yet.
        if (neverReceive) {
            binding.btnPkSwitch.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_uncheck, 0, 0, 0);
        } else {
            binding.btnPkSwitch.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_checked, 0, 0, 0);
        }
    }

    /**
     * The icon is only updated while the dialog is showing, because binding may be absent
     * otherwise. The stored flag is applied in onViewCreated.
     */
    public void setNeverReceive(boolean never) {
        if (getDialog() != null && getDialog().isShowing()) {
            if (never) {
                binding.btnPkSwitch.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_uncheck, 0, 0, 0);
            } else {
                binding.btnPkSwitch.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_checked, 0, 0, 0);
            }
        }
        this.neverReceive = never;
    }

    public void setOnInvitedEventListener(InvitedEventListener l) {
        this.invitedListener = l;
    }

    /**
     * Handles replies for both list codes. Only one of them is registered, the one chosen in
     * onCreate.
     */
    @Override
    public void onEvent(@NonNull EventMessage message) {
        if (message.isEvent(EventCodes.PK_ANCHOR_LIST) || message.isEvent(EventCodes.ACC_ANCHOR_LIST)) {
            // The holder is marked as requested before the stale-tab check, so a later switchTab
            // shows cached rows for it.
            currentList.setRequested();

            List<Anchor> list = null;
            if (message.isSuccess()) {
                ListModel<Anchor> model = message.getData(new TypeToken<ListModel<Anchor>>() {
                }.getType());
                // The Integer parameter is the tabPosition the request was posted with. For
                // example, tab 0 requested and then a switch to tab 1 gives 0 != 1, and the reply
                // is dropped.
                int position = message.getParam(Integer.class);
                //tab当前位置 与 ui请求位置不相同 即是页面已切换
                if (tabPosition != position) return;
                list = model.getList();
                // The total, offset and hasMore from the server become the holder's paging state,
                // which load-more and switchTab read back.
                currentList.setStatusData(model.getTotal(), model.getOffset(), model.getHasMore());

            } else {
                // On failure the list stays null. EmptyView.setData then gets the error status
                // from the holder and the empty view provider.
                currentList.setRequestedErr();
                ToastUtils.showShort(message.getException().getMessage());
            }
            EmptyView.setData(adapter, currentList, list, emptyViewProvider);
        }
    }

    /**
     * Callbacks for the invite flow. onInviteResult passes the dialog itself so the receiver can
     * act on it, for example to dismiss it.
     */
    public interface InvitedEventListener {

        /**
         * 邀请对象被选中 (发出邀请前被点击)
         *
         * @param invited 邀请的主播
         */
        void onInviteSelected(Anchor invited);

        /**
         * 邀请发出后的响应
         */
        void onInviteResult(LiveLinkListDialog dialog, Anchor selected, boolean success);
    }

}
