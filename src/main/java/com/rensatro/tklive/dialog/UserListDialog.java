/*
 * Shows the members of a live session in a bottom sheet, fetched page by page through the event
 * bus as a POST request, and can let the user pick one or several of them. onCreate registers the
 * request for LIVE_MEMBER_LIST and fills the shared params map with the fixed fields. The first
 * load, search, load-more and retry each post that same map with a different offset and keyword.
 * onEvent sends each reply to onUserListResponse, which marks rows that are already chosen and
 * hands the page to EmptyView. The choices live in selectedUsers, keyed by user id, so they
 * survive paging and searching. setSelectionMode and setSelectedUsers affect the bottom bar and
 * the checkmarks only if they are called before onViewCreated runs.
 */
package com.rensatro.tklive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.databinding.DialogUserListBinding;
import com.rensatro.tklive.util.EmptyView;
import com.rensatro.tklive.model.ListDataHolder;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.UserInfo;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 用户列表弹窗
 */
public class UserListDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener, EventReceiver {

    /**
     * Set in createContentView and used by every view-touching method afterwards.
     */
    private DialogUserListBinding binding;
    /**
     * Created once in onViewCreated; onActivityCreated dereferences it, relying on the fragment
     * calling onViewCreated first.
     */
    private UserListAdapter adapter;

    /**
     * Holds the paging and search state; load-more reads its offsets, and each response updates
     * them.
     */
    private ListDataHolder<UserInfo> dataHolder;
    /**
     * Request body shared by every post. live_id, wid and type are set once in onCreate, while
     * offset and keyword are rewritten before each request.
     */
    private HashMap<String, String> params = new HashMap<>();
    //是否可以选择用户
    private boolean selectable;
    /**
     * Only matters when selectable is true.
     */
    private boolean multiSelect;
    private OnItemsSelectedListener itemsSelectedListener;
    /**
     * Keyed by user id, so a user chosen on one page stays chosen when rows are reloaded or
     * searched, and duplicate ids collapse to one entry.
     */
    private Map<String, UserInfo> selectedUsers = new ArrayMap<>();
    /**
     * Built in onViewCreated together with the adapter, so it is null before then.
     */
    private EmptyView.DefaultProvider statusView;

    /**
     * The ids are stored under the keys "wid" and "liveId"; onCreate reads them back into params.
     */
    public static UserListDialog newInstance(String live_id, String wid) {

        Bundle args = new Bundle();
        args.putString("wid", wid);
        args.putString("liveId", live_id);
        UserListDialog fragment = new UserListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected float getWidthRatio() {
        return 0.7F;
    }

    @Override
    protected float getHeightRatio() {
        return 0.6F;
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogUserListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * 设置选择模式
     *
     * @param selectable  是否可以选择用户
     * @param multiSelect 是否多选
     */
    public void setSelectionMode(boolean selectable, boolean multiSelect) {
        this.selectable = selectable;
        this.multiSelect = multiSelect;
    }

    /**
     * 设置已经选择的用户
     *
     * @param selectedUsers 已经选择的用户列表
     */
    public void setSelectedUsers(List<UserInfo> selectedUsers) {
        // A null list leaves the current choice untouched. Otherwise the choice is replaced, and
        // when two users share an id the later one wins.
        if (selectedUsers == null) return;
        this.selectedUsers.clear();
        for (UserInfo user : selectedUsers) {
            this.selectedUsers.put(user.getId(), user);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any rows and hides the empty view while the first page is in flight.
        adapter.setUseEmpty(false);
        adapter.setNewInstance(null);
        // The first load always starts at offset 0 with no keyword, so reopening shows the full
        // list rather than the last search.
        params.put("offset", "0");
        params.remove("keyword");
        EventSender sender = EventBus.sender(EventCodes.LIVE_MEMBER_LIST);
        sender.setValues(params);
        sender.post();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.searchBinding.btnSearch) {//搜索
            // Switches the holder into search paging before the request, so load-more later reads
            // searchOffset.
            dataHolder.initSearch();
            params.put("offset", "0");
            // The keyword is trimmed, so a query made only of spaces is sent as an empty keyword.
            params.put("keyword", binding.searchBinding.etSearch.getText().toString().trim());
            EventSender sender = EventBus.sender(EventCodes.LIVE_MEMBER_LIST);
            sender.setValues(params);
            sender.post();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(binding.searchBinding.etSearch.getWindowToken(), 0);
        } else if (v == binding.btnCancel) {//关闭
            dismiss();
        } else if (v == binding.btnConfirm) {//完成
            if (itemsSelectedListener != null) {
                // Passes a copy of the chosen users, so later changes to selectedUsers do not
                // reach the caller; the dialog closes whether or not a listener is set.
                itemsSelectedListener.onItemsSelected(new ArrayList<>(selectedUsers.values()));
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventRegistrar registrar = EventBus.registrar(EventCodes.LIVE_MEMBER_LIST);
        // Tells the registrar which endpoint to call and which type to parse the reply into; every
        // sender in this class uses the same event code.
        registrar.setRequest(new PostRequest("live/live-member",
                new TypeToken<ListModel<UserInfo>>() {
                }.getType()));
        registrar.bindLifecycle(this);
        registrar.register(this);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        params.put("live_id", getArguments().getString("liveId"));
        params.put("wid", getArguments().getString("wid"));
        params.put("type", "-1");
        dataHolder = new ListDataHolder<>();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The search button is shown only while the field has text.
            binding.searchBinding.btnSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            // Fires only when a deletion empties the field. For example, deleting the last
            // character gives before=1 and count=0, which leaves search mode and shows the
            // non-search data again. The setText("") in onViewCreated gives 0 and 0, so it never
            // fires this.
            if (TextUtils.isEmpty(s) && before > count) {
                params.remove("keyword");
                dataHolder.isSearch = false;
                EmptyView.setData(adapter, dataHolder, null, statusView);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            // Taps are ignored unless selection is on.
            if (!selectable) return;
            UserInfo userInfo = (UserInfo) adapter.getItem(position);
            if (multiSelect) {
                // The flag is flipped on the row object itself so that convert redraws the
                // checkmark, and selectedUsers is then kept in step by id.
                userInfo.setSelected(!userInfo.isSelected());
                UserListDialog.this.adapter.notifyItemChanged(position);
                if (userInfo.isSelected()) {
                    // If the id is already present, the stored instance is kept.
                    if (!selectedUsers.containsKey(userInfo.getId())) {
                        selectedUsers.put(userInfo.getId(), userInfo);
                    }
                } else {
                    selectedUsers.remove(userInfo.getId());
                }
                // For example, three chosen users give "已选择3个".
                binding.tvSelectCount.setText(String.format(Locale.getDefault(),
                        "已选择%d个", selectedUsers.size()));
            } else {
                // In single-select mode the listener gets a one-element list and the dialog stays
                // open.
                if (itemsSelectedListener != null) {
                    List<UserInfo> userInfos = new ArrayList<>();
                    userInfos.add(userInfo);
                    itemsSelectedListener.onItemsSelected(userInfos);
                }
            }
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The offset comes from the search counter or the normal counter, whichever list is
            // showing; while searching, the keyword is still in params.
            params.put("offset", String.valueOf(dataHolder.isSearch
                    ? dataHolder.searchOffset : dataHolder.offset));
            EventSender sender = EventBus.sender(EventCodes.LIVE_MEMBER_LIST);
            sender.setValues(params, ProgressTag.EMPTY);
            sender.post();
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared before the watcher is attached, so this reset cannot trigger a search reset.
        binding.searchBinding.etSearch.setText("");
        binding.searchBinding.etSearch.addTextChangedListener(searchWatcher);
        binding.searchBinding.btnSearch.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
        // The bottom bar with the count and the confirm button appears only in multi-select mode.
        if (selectable && multiSelect) {
            binding.viewBotBar.setVisibility(View.VISIBLE);
            binding.tvSelectCount.setText(String.format(Locale.getDefault(),
                    "已选择%d个", selectedUsers.size()));
        }
        // The adapter, the status view and the retry hook are built once per fragment instance.
        if (adapter == null) {
            EmptyView.Builder statusBuilder = new EmptyView
                    .Builder(getContext());
            statusBuilder.setEmptyText("暂无用户");
            statusBuilder.setOnRetryClickListener(retryListener);
            statusView = statusBuilder.build();
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.recyclerView.setAdapter(adapter = new UserListAdapter());
            adapter.setOnItemClickListener(itemClickListener);
            adapter.getLoadMoreModule().setOnLoadMoreListener(loadMoreListener);
            // Checkmarks are drawn only in multi-select mode.
            adapter.setShowCheck(selectable && multiSelect);
        }
    }

    private EmptyView.EmptyClickListener retryListener = (view) -> onRetryClicked(view);

    /**
     * Resends params as they stand, so a retry repeats the last offset and keyword.
     */
    private void onRetryClicked(View view) {
        EventSender sender = EventBus.sender(EventCodes.LIVE_MEMBER_LIST);
        sender.setValues(params);
        sender.post();
    }

    public void setOnItemsSelectedListener(OnItemsSelectedListener l) {
        itemsSelectedListener = l;
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        // Only replies carrying this code are handled here.
        if (message.isEvent(EventCodes.LIVE_MEMBER_LIST)) {
            DensityUtils.handleResult(message, () -> onUserListResponse(message));
        }
    }

    /**
     * Returns Unit (null here) so it fits the Kotlin function type of the lambda passed to
     * handleResult.
     */
    private Unit onUserListResponse(EventMessage message) {
        ListModel<UserInfo> listModel;
        // Marked as requested on both success and failure.
        dataHolder.setRequested();
        if (message.isSuccess()) {
            listModel = (ListModel<UserInfo>) message.getData(new TypeToken<ListModel<UserInfo>>() {
            }.getType());
            for (UserInfo mUserInfo : listModel.getList()) {
                // Restores each row's check state from selectedUsers, so earlier choices show
                // again on new pages and in search results.
                mUserInfo.setSelected(selectedUsers.containsKey(mUserInfo.getId()));
            }
            // Stores total, offset and hasMore; load-more takes its next offset from these.
            dataHolder.setStatusData(listModel.getTotal(), listModel.getOffset(), listModel.getHasMore());
        } else {
            dataHolder.setRequestedErr();
            listModel = null;
        }
        // On failure the list passed on is null, and the holder's error flag drives what is shown.
        EmptyView.setData(adapter, dataHolder, listModel == null ? null : listModel.getList(), statusView);
        return null;
    }

    /**
     * Mixing in LoadMoreModule gives it the load-more module that onViewCreated attaches the
     * listener to.
     */
    static class UserListAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder>
            implements LoadMoreModule {

        private boolean showCheck;

        UserListAdapter() {
            // Starts with no data; rows arrive through EmptyView.setData.
            super(R.layout.adapter_user_list, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, UserInfo item) {
            // Shows default_avatar when the thumbnail fails to load.
            Glide.with(helper.itemView.getContext())
                    .load(item.getThumb_pic())
                    .error(R.mipmap.default_avatar)
                    .into((ImageView) helper.getView(R.id.ivAvatar));
            helper.setText(R.id.tvName, item.getName());
            // When showCheck is false, ivCheck keeps whatever visibility the layout gives it.
            if (showCheck) {
                helper.setGone(R.id.ivCheck, false);
                helper.setImageResource(R.id.ivCheck, item.isSelected() ?
                        R.mipmap.icon_checked : R.mipmap.icon_uncheck);
            }
        }

        void setShowCheck(boolean showCheck) {
            this.showCheck = showCheck;
        }
    }

    /**
     * 选择结果回调
     */
    public interface OnItemsSelectedListener {
        /**
         * In single-select mode the list holds exactly one user; on confirm it holds every chosen
         * user.
         */
        void onItemsSelected(List<UserInfo> userInfos);
    }
}
