/*
 * A bottom-sheet dialog that shows a match screen and a rules screen as child fragments inside its
 * own root view, and switches between them with slide animations. When the view is created, it
 * reuses any fragments the child manager already holds, or adds a new match fragment. It then
 * fetches activity details using the "id" argument and passes them to the match fragment. The
 * match fragment's listener reloads the details when the activity ends and opens the rules screen
 * once details exist, and the rules fragment's listener returns to the match screen.
 */
package com.rensatro.tklive.dialog;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.fragment.LiveMatchFragment;
import com.rensatro.tklive.fragment.LiveMatchRulesFragment;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.ActivityInfo;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.Map;

public final class LiveMatchDialog extends BaseBottomSheetDialogFragment {
    private LiveMatchFragment matchFragment;// 赛程信息界面
    private LiveMatchRulesFragment rulesFragment;// 赛程规则fragment
    /**
     * Holds the last successful result of loadActivityInfo. It stays null until the first request
     * succeeds, and onRuleClick ignores clicks while it is null.
     */
    private ActivityInfo activityInfo;

    /**
     * Single callback instances, so a restored rules fragment and a newly created one get the same
     * listener object.
     */
    private final MatchCallback matchCallback = new MatchCallback();
    private final RulesCallback rulesCallback = new RulesCallback();

    /**
     * 加载活动详情
     */
    private void loadActivityInfo() {
        // Builds the request from the shared session parameters plus the activity id from the
        // arguments, always starting at offset 0.
        final Map<String, String> params = LiveSession.buildParams();
        params.put("aid", getArguments() == null ? null : getArguments().getString("id"));
        params.put("offset", "0");
        // The request is bound to this dialog's lifecycle, and only onSuccess updates
        // activityInfo.
        ApiClient.getInstance().createService(Api.class)
                .getActivityInit(params)
                .compose(ApiClient.applySchedulers())
                .compose(getLifecycleProvider().bindToLifecycle())
                .subscribe(new ToastErrorObserver<ActivityInfo>() {
                    @Override protected void onSuccess(ActivityInfo result) {
                        activityInfo = result;
                        // The result is also kept in activityInfo so a later rule click can give
                        // its activity to the rules screen.
                        matchFragment.setActivityInfo(result);
                    }
                });
    }

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_live_match, container, false);
    }

    /**
     * Reloads both the activity details and the match fragment's own data. This needs
     * onViewCreated to have run first, because matchFragment is assigned there.
     */
    public void refresh() {
        this.loadActivityInfo();
        this.matchFragment.refresh();
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setDraggable(false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clipping the root to the outline cuts every child fragment to the rounded top corners.
        this.getView().setOutlineProvider(new TopRoundOutlineProvider());
        this.getView().setClipToOutline(true);

        String id = getArguments() == null ? null : getArguments().getString("id");
        // Scans existing child fragments first, because the manager restores them on recreation
        // and adding another match fragment would stack a duplicate. A restored rules fragment
        // gets its listener set again here.
        this.matchFragment = null;
        for (Fragment fragment : this.getChildFragmentManager().getFragments()) {
            if (fragment instanceof LiveMatchFragment) {
                this.matchFragment = (LiveMatchFragment) fragment;
            } else if (fragment instanceof LiveMatchRulesFragment) {
                this.rulesFragment = (LiveMatchRulesFragment) fragment;
                this.rulesFragment.setRulesListener(this.rulesCallback);
            }
        }
        if (this.matchFragment == null) {
            // A missing "id" argument is passed to the new match fragment as an empty string.
            this.matchFragment = LiveMatchFragment.Companion.createInstance(id == null ? "" : id);
            // Both fragments use the dialog's root view id as their container, so they occupy the
            // same area.
            this.getChildFragmentManager()
                    .beginTransaction()
                    .add(this.getView().getId(), this.matchFragment)
                    .commit();
        }
        // Runs for both a restored and a new match fragment, so callbacks always reach this
        // dialog.
        this.matchFragment.setListener(this.matchCallback);

        this.loadActivityInfo();
    }

    @Override
    protected float getHeightRatio() {
        // Ratio of 0.8 given to the base class for the sheet height.
        return 0.8F;
    }

    @Override
    protected Drawable getDialogBackground() {
        return null;
    }

    /**
     * Dialogs are built through FACTORY.create, which stores the id under "id" and the rule URL
     * under "url" in the arguments bundle.
     */
    public static final DialogFactory FACTORY = new DialogFactory();

    public static final class DialogFactory {

        private DialogFactory() {}

        public LiveMatchDialog create(@NonNull String id, @NonNull String ruleUrl) {
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("url", ruleUrl);
            LiveMatchDialog dialog = new LiveMatchDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    private final class MatchCallback implements LiveMatchFragment.Listener {

        @Override
        public void onActivityEnd() {
            // When the activity ends, the details are fetched again so activityInfo reflects the
            // new state.
            LiveMatchDialog.this.loadActivityInfo();
        }

        @Override public void onRuleClick() {
            // Clicks before the details load do nothing, since the rules screen needs
            // info.getActivity().
            final ActivityInfo info = LiveMatchDialog.this.activityInfo;
            if (info != null) {
                FragmentTransaction transaction = LiveMatchDialog.this.getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.right_to_left_in, R.anim.right_to_left_out);
                // The rules fragment is created on the first click and then kept hidden for later
                // clicks.
                if (LiveMatchDialog.this.rulesFragment == null) {
                    LiveMatchDialog.this.rulesFragment = new LiveMatchRulesFragment();
                    LiveMatchDialog.this.rulesFragment.setRulesListener(LiveMatchDialog.this.rulesCallback);
                    LiveMatchDialog.this.rulesFragment.setActivity(info.getActivity());
                    transaction.hide(LiveMatchDialog.this.matchFragment)
                            .add(LiveMatchDialog.this.getView().getId(), LiveMatchDialog.this.rulesFragment).commit();
                } else {
                    transaction.hide(LiveMatchDialog.this.matchFragment)
                            .show(LiveMatchDialog.this.rulesFragment).commit();
                    // On reuse, the activity is passed again so the rules screen shows the latest
                    // loaded details.
                    LiveMatchDialog.this.rulesFragment.setActivity(info.getActivity());
                }
            }
        }
    }

    private final class RulesCallback implements LiveMatchRulesFragment.OnRulesClickListener {
        @Override
        public void onRulesClick() {
            // Slides back with the reverse animations, keeping the rules fragment added but hidden
            // so onRuleClick can show it again.
            LiveMatchDialog.this.getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.left_to_right_in, R.anim.left_to_right_out)
                    .hide(LiveMatchDialog.this.rulesFragment)
                    .show(LiveMatchDialog.this.matchFragment).commit();
        }
    }

    // Rounds only the top corners: the rect extends past the bottom edge by the radius
    private static final class TopRoundOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // For example, if dp2px(8) returns 24, a 1000-pixel-tall view gets a 1024-pixel
            // rectangle with a 24-pixel radius, so the rounded bottom corners fall outside the
            // view.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + DensityUtils.dp2px(8), DensityUtils.dp2px(8));
        }
    }
}
