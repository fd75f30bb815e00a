/*
 * Shows the live-session level card and daily task list in a bottom sheet. createContentView
 * builds the views and an empty adapter. onStart then requests the grade data on every start; the
 * response stores the rules URL, fills the level card through bindLevInfo and replaces the task
 * list. Tapping the help icon opens the rules URL in a web page, but only once a response has
 * supplied it. The static level-to-resource mappers are shared with UserInfoDialog.
 */
package com.rensatro.tklive.dialog;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.rensatro.tklive.activity.web.CommonWebActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.DialogTaskBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.LevInfo;
import com.rensatro.tklive.model.TaskInfo;
import com.rensatro.tklive.util.CommonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

public class TaskDialog extends BaseBottomSheetDialogFragment {

    /**
     * Assigned in createContentView; bindLevInfo and the request callback dereference it, so they
     * must run only after the view is created.
     */
    private DialogTaskBinding binding;
    private TaskAdapter adapter;
    /**
     * Stays null until the first successful getLiveGrade response, so the help click is ignored
     * until then.
     */
    private String rulesUrl;

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogTaskBinding.inflate(inflater, container, false);
        binding.ivHow.setOnClickListener(clickListener);

        // The top view is rounded with 9dp on all corners; the bottom view gets the 9dp radius
        // only on the first two corner arguments and zero on the last two.
        int radius = SizeUtils.dp2px(9);
        binding.viewTop.setBackground(CommonUtils.createRoundedDrawable(
                0xffffffff, (float) radius));
        binding.viewBot.setBackground(CommonUtils.createCornerRadiiDrawable(
                0xffffffff, (float) radius, (float) radius,
                0, 0));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter();
        binding.recyclerView.setAdapter(adapter);
        return binding.getRoot();
    }

    /**
     * Requires binding to exist and info.current to be non-null; info.next being null is how the
     * top level is detected.
     */
    public void bindLevInfo(LevInfo info) {
        binding.tvCurrLev.setText(info.current.name);
        binding.tvCurrLev.setBackgroundResource(getLevBackgroundRes(info.current.lev));
        binding.tvCurrLev.setCompoundDrawablesWithIntrinsicBounds(
                getLevIconRes(info.current.lev), 0, 0, 0);

        // With no next level, the bar's max is the current star count and the next-level name and
        // value are hidden.
        if (info.next == null) {
            binding.valueBar.setMaxValue(info.current.star);

            binding.tvNextLev.setVisibility(View.GONE);
            binding.tvNextVal.setVisibility(View.GONE);
            binding.valueBar.setProgress(0, info.current.star);
        } else {
            // Example: current.init_star=100, current.star=150, next.star=300 gives max 300,
            // progress(100, 150) and a next-value label of "300".
            binding.valueBar.setMaxValue(info.next.star);
            binding.tvNextLev.setText(info.next.name);
            binding.tvNextLev.setBackgroundResource(getLevBackgroundRes(info.next.lev));
            binding.tvNextLev.setCompoundDrawablesWithIntrinsicBounds(getLevIconRes(info.next.lev),
                    0, 0, 0);
            binding.tvNextLev.setVisibility(View.VISIBLE);
            binding.tvNextVal.setText(String.valueOf(info.next.star));
            binding.tvNextVal.setVisibility(View.VISIBLE);

            binding.valueBar.setProgress(info.current.init_star, info.current.star);
        }

        // The bar and current-level label are made visible here, so they only appear after the
        // first bind.
        binding.valueBar.setVisibility(View.VISIBLE);
        binding.tvCurrLev.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(rulesUrl)) return;

            CommonWebActivity.launch(getActivity(), rulesUrl,
                    LiveSession.liveId, LiveSession.wid, LiveSession.groupId,
                    LiveSession.unid, false);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so returning to the sheet re-fetches; the subscription is tied to
        // the fragment's lifecycle provider.
        ApiClient.getInstance().createService(Api.class)
                .getLiveGrade(LiveSession.liveId, LiveSession.wid, LiveSession.unid)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ToastErrorObserver<TaskInfo>() {
                    @Override
                    protected void onSuccess(@NonNull TaskInfo taskInfo) {
                        // The URL is stored before binding so the help click works as soon as the
                        // card shows; setNewInstance replaces the whole task list.
                        TaskDialog.this.rulesUrl = taskInfo.rules_url;
                        bindLevInfo(taskInfo.lev);
                        adapter.setNewInstance(taskInfo.task);
                    }
                });
    }

    /**
     * Only levels 1 to 4 have resources; any other level returns 0, which setBackgroundResource
     * treats as no background and setCompoundDrawablesWithIntrinsicBounds as no icon.
     */
    public static int getLevBackgroundRes(int lev) {
        if (lev == 1) {
            return R.mipmap.img_bg_lev_1;
        } else if (lev == 2) {
            return R.mipmap.img_bg_lev_2;
        } else if (lev == 3) {
            return R.mipmap.img_bg_lev_3;
        } else if (lev == 4) {
            return R.mipmap.img_bg_lev_4;
        } else {
            return 0;
        }
    }

    public static int getLevIconRes(int lev) {
        if (lev == 1) {
            return R.mipmap.icon_lev_1;
        } else if (lev == 2) {
            return R.mipmap.icon_lev_2;
        } else if (lev == 3) {
            return R.mipmap.icon_lev_3;
        } else if (lev == 4) {
            return R.mipmap.icon_lev_4;
        } else {
            return 0;
        }
    }

    /**
     * The expand ratio 0.8 and the peek ratio 0.4 further down are both passed to the base sheet
     * class, with the peek value half the expand value.
     */
    @Override
    protected float getExpandRatio() {
        return 0.8f;
    }

    /**
     * Starts with null data; rows appear only when onStart's callback calls setNewInstance.
     */
    private static class TaskAdapter extends BaseQuickAdapter<TaskInfo.Task, BaseViewHolder> {

        TaskAdapter() {
            super(R.layout.adapter_task, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, TaskInfo.Task item) {
            // Loads each task icon with a placeholder, centre crop and no animation, so recycled
            // rows don't flash a previous icon.
            RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                    .load(item.icon);
            RequestBuilder<Drawable> requestBuilder1 = requestBuilder
                    .placeholder(R.drawable.default_image)
                    .centerCrop()
                    .dontAnimate();
            requestBuilder1.into((ImageView) holder.getView(R.id.ivIcon));

            holder.setText(R.id.tvTitle, item.name);
            holder.setText(R.id.tvInfo, item.star);
            // got_star takes priority over finished: got_star=5 shows a green "今日+5" even when
            // finished is false; with got_star 0, finished picks green versus the primary colour.
            if (item.got_star != 0) {
                holder.setTextColor(R.id.tvState, ContextCompat.getColor(getContext(), R.color.green));
                holder.setText(R.id.tvState, "今日+" + item.got_star);
            } else {
                if (item.finished) {
                    holder.setTextColor(R.id.tvState, ContextCompat.getColor(getContext(), R.color.green));
                    holder.setText(R.id.tvState, "已完成");
                } else {
                    holder.setTextColor(R.id.tvState, ContextCompat.getColor(getContext(), R.color.primary));
                    holder.setText(R.id.tvState, "待完成");
                }
            }

            // tips is appended after the name in the title view; because setText above resets the
            // title on each bind, recycled rows don't accumulate text.
            if (!TextUtils.isEmpty(item.tips)) {
                CharSequence text = item.tips;
                // Only the text before the first "/" is coloured: "3/5" colours "3" and leaves
                // "/5" plain.
                if (item.tips.contains("/")) {
                    int index = item.tips.indexOf("/");
                    SpannableString span = new SpannableString(text);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary));
                    span.setSpan(fcs, 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    text = span;
                }
                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.append(text);
            }
        }
    }

    @Override
    protected float getPeekRatio() {
        return 0.4f;
    }

    @Override
    protected Drawable getDialogBackground() {
        return null;
    }
}
