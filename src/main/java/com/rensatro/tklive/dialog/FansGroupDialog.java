/*
 * Shows a fan group in a bottom sheet that switches between a list page and a name-edit page
 * inside one child fragment container. onViewCreated places the list page. The edit button slides
 * the edit page in, creating it on first use, fades the back button in, and fades the help and
 * edit buttons out. The back button reverses all of this and restores the group name as the title.
 * setGroup must be called before the view is created, because every branch reads the group.
 */
package com.rensatro.tklive.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.rensatro.tklive.activity.web.CommonWebActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.databinding.DialogFansGroupBinding;
import com.rensatro.tklive.fragment.FansGroupEditFragment;
import com.rensatro.tklive.fragment.FansGroupListFragment;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.FansGroup;
import com.sdyjjj.yjys.R;

public class FansGroupDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    private DialogFansGroupBinding binding;
    private FansGroup group;
    private FansGroupListFragment listFragment;
    private FansGroupEditFragment editFragment;

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // The binding is kept in a field because the click handlers, getSaveButton and
        // showDefaultState read its views long after inflation.
        binding = DialogFansGroupBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public TextView getSaveButton() {
        return binding.btnSave;
    }

    public void showDefaultState() {
        // Resets the title, then replays a back tap, so returning to the list page uses the same
        // transaction and button fades as a user tap.
        binding.tvTitle.setText(CommonUtils.truncateByWidth(group.gang_name, 26));
        binding.btnBack.performClick();
    }

    public void setGroup(FansGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnBack) {
            // Hides any keyboard left open by the name editor before its page slides away.
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im.isActive()) {
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            getChildFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.left_to_right_in, R.anim.left_to_right_out
            ).hide(editFragment).show(listFragment).commit();
            // The fade lasts 400 ms, and the button is set to GONE only when it ends, so it stays
            // visible while fading out.
            binding.btnBack.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    binding.btnBack.setVisibility(View.GONE);
                }
            }).start();
            binding.btnHow.setVisibility(View.VISIBLE);
            // Clearing the listener matters because a view's animator keeps its last listener.
            // Without this, an earlier fade-out's end callback would hide the button again right
            // after this fade-in.
            binding.btnHow.animate().alpha(1).setDuration(400).setListener(null).start();
            binding.btnEdit.setVisibility(View.VISIBLE);
            binding.btnEdit.animate().alpha(1).setDuration(400).setListener(null).start();
            binding.btnSave.setVisibility(View.GONE);
            binding.tvTitle.setText(CommonUtils.truncateByWidth(group.gang_name, 26));
        } else if (v == binding.btnEdit) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.right_to_left_in, R.anim.right_to_left_out);
            // The first edit tap builds and adds the edit page. Later taps reuse the hidden
            // instance but pass the group again so it shows the current data.
            if (editFragment == null) {
                editFragment = new FansGroupEditFragment();
                editFragment.setFansGroup(group);
                ft.hide(listFragment).add(R.id.fragmentContainer, editFragment).commit();
            } else {
                editFragment.setFansGroup(group);
                ft.hide(listFragment).show(editFragment).commit();
            }
            binding.btnBack.setVisibility(View.VISIBLE);
            binding.btnBack.animate().alpha(1).setDuration(400).setListener(null).start();
            binding.btnHow.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    binding.btnHow.setVisibility(View.GONE);
                }
            }).start();
            binding.btnEdit.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    binding.btnEdit.setVisibility(View.GONE);
                }
            }).start();
            // In edit mode the title is a fixed label rather than the group name.
            binding.tvTitle.setText("粉丝团名称");
        } else if (v == binding.btnHow) {
            // Sets the shared session flag before opening the group's tips URL, passing the
            // session's live, wid, group and unid values.
            LiveSession.isSubPageOpen = true;
            CommonWebActivity.launch(getActivity(), group.gang_tips_url, LiveSession.liveId,
                    LiveSession.wid, LiveSession.groupId, LiveSession.unid, false);
        } else if (v == binding.btnSave) {
            // Save only forwards to the edit page, which performs the submission itself.
            editFragment.submitName();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 系统恢复的弹窗没有粉丝团数据，直接关闭
        if (group == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Every listener is registered only after the null check, so a dialog that closes early
        // never reacts to taps.
        binding.btnBack.setOnClickListener(this);
        binding.btnEdit.setOnClickListener(this);
        binding.btnHow.setOnClickListener(this);
        binding.btnSave.setOnClickListener(this);
        binding.tvTitle.setText(CommonUtils.truncateByWidth(group.gang_name, 26));
        // The list page is reused if it already exists, and gets the group again. replace clears
        // whatever the container held, including an edit page.
        if (listFragment == null) {
            listFragment = new FansGroupListFragment();
        }
        listFragment.setFansGroup(group);
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, listFragment).commit();
    }

    @Override
    protected float getHeightRatio() {
        // The base class is given a height ratio of 0.7.
        return 0.7f;
    }
}
