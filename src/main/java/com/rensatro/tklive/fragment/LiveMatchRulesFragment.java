/*
 * Shows the details of an Activity model: its time range, rules, reward and an optional statement
 * section, plus a back button that notifies a listener. setActivity must be called before the view
 * is created, because onViewCreated binds the activity straight away without a null check. The
 * listener is optional, and a click is ignored while it is unset.
 */
package com.rensatro.tklive.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.databinding.FragmentLiveMatchRulesBinding;
import com.rensatro.tklive.model.Activity;
import com.rensatro.tklive.util.CommonUtils;
import com.sdyjjj.yjys.R;

import kotlin.text.StringsKt;

public final class LiveMatchRulesFragment extends BaseFragment {
    /**
     * Implemented by the host to learn that the back button was pressed.
     */
    public interface OnRulesClickListener {
        void onRulesClick();
    }

    public LiveMatchRulesFragment() {
    }

    private FragmentLiveMatchRulesBinding binding;
    private Activity activity;
    private LiveMatchRulesFragment.OnRulesClickListener rulesListener;
    private final SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(@NonNull View v) {
            // Only btnBack reacts to clicks; the listener is read into a local so the null check
            // and the call use the same reference.
            if (v.equals(binding.btnBack)) {
                OnRulesClickListener rl = rulesListener;
                if (rl != null) {
                    rl.onRulesClick();
                }

            }
        }
    };

    /**
     * Must run before onViewCreated, since bindActivity dereferences this field there.
     */
    public final void setActivity(@NonNull Activity info) {
        activity = info;
    }

    public final void setRulesListener(@NonNull LiveMatchRulesFragment.OnRulesClickListener listener) {
        rulesListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLiveMatchRulesBinding.inflate(inflater,
                container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both dp sizes are converted to pixels so the border and radius scale with screen
        // density.
        binding.btnBack.setBackground(CommonUtils.createStrokedDrawable(ContextCompat.getColor(requireContext(), R.color.purple), DensityUtils.dp2px(5), Color.parseColor("#FFB28CFF"), DensityUtils.dp2px(1)));
        binding.btnBack.setOnClickListener(clickListener);

        bindActivity();
    }

    private void bindActivity() {
        // The stored times are in seconds and are multiplied by 1000 to get milliseconds; only the
        // start shows the year, so the text reads "yyyy MM.dd HH:mm:ss - MM.dd HH:mm:ss".
        String startTime = CommonUtils.formatTime(activity.getStart_time() * 1000, "yyyy MM.dd HH:mm:ss");
        String endTime = CommonUtils.formatTime(activity.getEnd_time() * 1000, "MM.dd HH:mm:ss");
        binding.tvTime.setText(startTime + " - " + endTime);
        binding.tvRankRule.setText(activity.getRules());
        binding.tvReward.setText(activity.getReward());
        // A null or whitespace-only statement hides both the title and the body; otherwise both
        // are made visible again, because a reused view may still hold the GONE state.
        if (activity.getState() == null || StringsKt.isBlank(activity.getState())) {
            binding.tvStatementTitle.setVisibility(View.GONE);
            binding.tvStatement.setVisibility(View.GONE);
        } else {
            binding.tvStatementTitle.setVisibility(View.VISIBLE);
            binding.tvStatement.setText(activity.getState());
            binding.tvStatement.setVisibility(View.VISIBLE);
        }
    }
}
