/*
 * Shows a user's profile in a bottom sheet, with a follow toggle and an ID that can be copied.
 * newInstance puts the UserInfo into the fragment arguments; onCreate reads it back and
 * onViewCreated fills the views from it. A follow tap sends one request at a time; its result sets
 * the button label, updates the user's focus flag and posts a FOCUS_CHANGED event carrying the
 * updated object. The nested UserInfoLoader fetches a user by ID over the event bus and opens this
 * dialog once the data arrives.
 */
package com.rensatro.tklive.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.DialogUserInfoBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.CommonResult;
import com.rensatro.tklive.model.LevInfo;
import com.rensatro.tklive.model.UserInfo;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http2.PostRequest;

import java.util.HashMap;

public class UserInfoDialog extends BaseBottomSheetDialogFragment {

    private DialogUserInfoBinding binding;
    private UserInfo userInfo;
    /**
     * Blocks overlapping follow requests; the result callback clears it whether the request
     * succeeds or fails.
     */
    private boolean isRequesting;

    /**
     * Passing data through arguments requires UserInfo to be Serializable and lets the fragment
     * rebuild it after recreation.
     */
    public static UserInfoDialog newInstance(UserInfo userInfo) {
        UserInfoDialog dialog = new UserInfoDialog();
        Bundle args = new Bundle();
        args.putSerializable("userInfo", userInfo);
        dialog.setArguments(args);
        return dialog;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binding.btnAdd) {
                if (isRequesting) return;
                isRequesting = true;

                // Text colour 0 is fully transparent, which hides the label while the loading view
                // shows; the callback restores the primary colour.
                binding.btnAdd.setTextColor(0);
                binding.viewLoading.setVisibility(View.VISIBLE);

                HashMap<String, String> params = new HashMap<>();
                params.put("unid", LiveSession.unid);
                params.put("wid", LiveSession.wid);
                params.put("group_id", LiveSession.groupId);
                // The same request both follows and unfollows; the returned type decides the
                // resulting state.
                params.put("focus_xuid", userInfo.getId());

                requestFollow(params);
            } else if (v == binding.tvID) {
                ClipboardManager cmb = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare ID, without the "ID: " prefix shown in the label.
                ClipData clip = ClipData.newPlainText("Label", userInfo.getId());
                cmb.setPrimaryClip(clip);
                ToastUtils.showShort("复制成功");
            }
        }
    };

    private void requestFollow(HashMap<String, String> params) {
        ApiClient.getInstance().createService(Api.class)
                .focusLiveClass(params)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ApiResultCallback<CommonResult>() {
                    @Override
                    protected void onResult(
                            boolean isSuccess, @Nullable CommonResult result, @Nullable Exception error) {
                        // Cleared before the success check so a failed request can be retried.
                        isRequesting = false;
                        if (isSuccess) {
                            String type = result.getType();
                            // Only type "1" counts as followed; any other value, including null,
                            // is treated as unfollowed.
                            boolean isFocus = TextUtils.equals(type, "1");
                            if (isFocus) {
                                binding.btnAdd.setText("已关注");
                                Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();
                            } else {
                                binding.btnAdd.setText("+关注");
                                Toast.makeText(getContext(), "已取消关注", Toast.LENGTH_SHORT).show();
                            }
                            // The updated flag lives on the same object the event carries, so
                            // receivers see the new state.
                            userInfo.set_focus(isFocus);

                            EventSender sender = EventBus.sender(EventCodes.FOCUS_CHANGED);
                            sender.setValues(userInfo);
                            sender.post();
                        }
                        // Runs on both outcomes so the button never stays transparent after a
                        // response.
                        binding.btnAdd.setTextColor(ContextCompat.getColor(requireContext(),
                                R.color.primary));
                        binding.viewLoading.setVisibility(View.GONE);
                    }
                });
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogUserInfoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the dialog was built by newInstance; without arguments this throws.
        userInfo = (UserInfo) getArguments().getSerializable("userInfo");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Glide.with(view).load(userInfo.getThumb_pic())
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .dontAnimate()
                .into(binding.ivAvatar);
        binding.tvName.setText(userInfo.getName());
        binding.tvInfo.setText(userInfo.getInfo());
        binding.tvFansCount.setText(userInfo.getFans_num());
        binding.tvAttentionCount.setText(userInfo.getFocus_num());
        binding.tvZanCount.setText(userInfo.getLike_num());
        binding.tvID.setText("ID: " + userInfo.getId());
        binding.btnAdd.setOnClickListener(clickListener);
        binding.tvID.setOnClickListener(clickListener);

        // Only the already-followed case changes the initial label; otherwise the layout's own
        // text remains.
        if (userInfo.is_focus()) {
            binding.btnAdd.setText("取消关注");
        }

        // The level badge is filled only for anchors and needs getLevInfo().current to be
        // non-null; non-1-to-4 levels get no background or icon.
        if (userInfo.is_anchor()) {
            LevInfo levInfo = userInfo.getLevInfo();
            binding.tvLev.setText(levInfo.current.full_name);
            binding.tvLev.setBackgroundResource(
                    TaskDialog.getLevBackgroundRes(levInfo.current.lev));
            binding.tvLev.setCompoundDrawablesWithIntrinsicBounds(
                    TaskDialog.getLevIconRes(levInfo.current.lev),
                    0, 0, 0);
        }
    }

    @Override
    protected float getPeekRatio() {
        return 0.6f;
    }

    @Override
    protected Drawable getDialogBackground() {
        return null;
    }

    /**
     * Requests a user's info over the event bus and shows the dialog once it arrives.
     */
    public static class UserInfoLoader implements EventReceiver {

        /**
         * Held only until the USER_INFO response arrives, then released.
         */
        private FragmentManager fragmentManager;

        /**
         * The created loader is not returned; it acts only through its event-bus callback.
         */
        public static void show(String userId, FragmentManager fragmentManager) {
            new UserInfoLoader(userId, fragmentManager);
        }

        private UserInfoLoader(String userId, FragmentManager fragmentManager) {
            // Registering before requestUserInfo posts ensures the response for this code reaches
            // onEvent; the registrar issues the POST to common/user-info and parses it as
            // CommonResult.
            EventRegistrar registrar = EventBus.registrar(EventCodes.USER_INFO);
            registrar.setRequest(new PostRequest("common/user-info", CommonResult.class));
            registrar.bindLifecycle(this);
            registrar.register(this);

            this.fragmentManager = fragmentManager;

            requestUserInfo(userId);
        }

        private void requestUserInfo(String userId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("wid", LiveSession.wid);
            params.put("unid", LiveSession.unid);
            params.put("user_id", userId);
            params.put("module", "2");

            EventSender sender = EventBus.sender(EventCodes.USER_INFO);
            sender.setValues(params);
            sender.post();
        }

        @Override
        public void onEvent(@NonNull EventMessage message) {
            if (message.isEvent(EventCodes.USER_INFO)) {
                if (message.isSuccess()) {
                    CommonResult result = message.getValue(CommonResult.class);
                    // The info field holds JSON that is parsed into UserInfo and handed to
                    // newInstance.
                    UserInfo info = GsonUtils.fromJson(result.getInfo(), UserInfo.class);

                    UserInfoDialog.newInstance(info)
                            .show(fragmentManager, "UserInfoDialog");
                }
                // Unregisters after any USER_INFO response, successful or not, so each loader
                // shows at most one dialog.
                EventBus.getDefault().unregister(EventCodes.USER_INFO);
                fragmentManager = null;
            }
        }
    }
}
