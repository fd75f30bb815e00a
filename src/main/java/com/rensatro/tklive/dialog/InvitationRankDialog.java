/*
 * A bottom sheet that switches between a rank-type page and a detail page, driven by events on
 * EventBus. A null payload on the selected-rank event closes the sheet and posts the closed event.
 * Otherwise the payload is a Pair of rank type and invitation: the detail page opens for that
 * type, and the title is built from the type and the invitation's total. The back button returns
 * to the rank-type page. The dialog is a ViewPagerBottomSheetDialog, and resetSheetState asks its
 * behavior to find the scrolling child again.
 */
package com.rensatro.tklive.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.ViewPagerBottomSheetBehavior;
import com.rensatro.tklive.fragment.InvitationDetailFragment;
import com.rensatro.tklive.fragment.InvitationRankTypeFragment;
import com.rensatro.tklive.model.Invitation;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventRegistrar;

public class InvitationRankDialog extends BaseBottomSheetDialogFragment implements EventReceiver {
    private TextView titleView;
    private View backButton;

    private InvitationRankTypeFragment rankTypeFragment;
    private InvitationDetailFragment detailFragment;

    /**
     * Acts only for the view with id btnBack. It slides the detail page out and the rank-type page
     * in, fades the back button out, and restores the fixed rank title.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnBack) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.left_to_right_in, R.anim.left_to_right_out
                ).hide(detailFragment).show(rankTypeFragment).commit();
                // GONE is set only when the fade ends, so the button stays visible during the 400
                // ms fade.
                backButton.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backButton.setVisibility(View.GONE);
                    }
                }).start();
                titleView.setText("邀约PK榜");
            }
        }
    };

    public static InvitationRankDialog newInstance() {
        return new InvitationRankDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.dialog_invitation_rank, container, false);
    }

    public void resetSheetState() {
        // The instanceof test passes only for a non-null ViewPagerBottomSheetBehavior, so any
        // other behavior is left as it is.
        if (behavior != null && behavior instanceof ViewPagerBottomSheetBehavior) {
            ((ViewPagerBottomSheetBehavior) behavior).updateScrollingChild();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        // Subscribes to the single selected-rank code, and bindLifecycle ties the registrar to
        // this fragment before register is called.
        EventRegistrar eventRegistrar = EventBus.registrar(EventCodes.INVITATION_RANK_SELECTED);
        eventRegistrar.bindLifecycle(this);
        eventRegistrar.register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ViewPagerBottomSheetDialog(getContext(), getTheme());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tvTitle);
        backButton = view.findViewById(R.id.btnBack);
        backButton.setOnClickListener(backClickListener);

        // A fragment the child manager has restored under the tag "rankType" is reused, so a
        // second copy is never added on top of it.
        rankTypeFragment = (InvitationRankTypeFragment) getChildFragmentManager().findFragmentByTag("rankType");
        if (rankTypeFragment == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            rankTypeFragment = InvitationRankTypeFragment.newInstance();
            ft.add(R.id.fragmentContainer, rankTypeFragment, "rankType").commit();
        }
    }

    @Override
    public void onEvent(@NonNull EventMessage message) {
        if (!message.isEvent(EventCodes.INVITATION_RANK_SELECTED)) {
            return;
        }
        // pair.first is the rank-type code and pair.second may be null; both are read without a
        // type check.
        Pair<Integer, Invitation> pair = message.getValue(Pair.class);
        if (pair == null) {
            dismiss();
            EventBus.sender(EventCodes.INVITATION_RANK_CLOSED).post();
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // The first selection creates the detail page with the type as a string, for example 2
        // becomes "2". Later selections replace its arguments with a new Bundle under "rankType"
        // and show it again.
        if (detailFragment == null) {
            detailFragment = InvitationDetailFragment.newInstance(String.valueOf(pair.first));
            ft.hide(rankTypeFragment).add(R.id.fragmentContainer, detailFragment).commit();
        } else {
            Bundle args = new Bundle();
            args.putString("rankType", String.valueOf(pair.first));
            detailFragment.setArguments(args);
            ft.hide(rankTypeFragment).show(detailFragment).commit();
        }

        backButton.setVisibility(View.VISIBLE);
        // setListener(null) drops the end listener from the back click's fade-out, so the button
        // is not set GONE again after it fades in.
        backButton.animate().alpha(1).setDuration(400).setListener(null).start();

        // Type 1, and any type other than 2 or 3, keeps the "total" prefix; 2 picks the today
        // prefix and 3 the yesterday prefix. For example, (3, total 15) gives the yesterday
        // prefix, then "15", then the person suffix.
        String prefix = "我总共邀约";
        if (pair.first != 1) {
            if (pair.first == 2) {// 今日
                prefix = "我今日邀约";
            } else if (pair.first == 3) {// 昨日
                prefix = "我昨日邀约";
            }
        }

        // With no invitation the count is shown as 0 instead of failing on a null total.
        if (pair.second != null) {
            titleView.setText(prefix + pair.second.total + "人");
        } else {
            titleView.setText(prefix + "0人");
        }
    }

    @Override
    protected float getHeightRatio() {
        return 0.75f;
    }
}
