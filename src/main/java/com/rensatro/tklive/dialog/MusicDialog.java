/*
 * Bottom-sheet dialog that puts three child fragments in one container: an album list, one album's
 * music list and a tuning screen. It switches between them with hide/show transactions rather than
 * replacing them. The album list is added in onActivityCreated and reports album clicks and search
 * start/clear through albumListCallback. A shared click listener handles the back and settings
 * buttons. The mode field records which screen or search state the back button should unwind, and
 * each switch also updates the title and fades the back and settings buttons in or out.
 */
package com.rensatro.tklive.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.databinding.DialogTitleFragmentBinding;
import com.rensatro.tklive.fragment.MusicAlbumFragment;
import com.rensatro.tklive.fragment.MusicAlbumListFragment;
import com.rensatro.tklive.fragment.MusicConfigFragment;
import com.rensatro.tklive.model.MusicAlbum;
import com.sdyjjj.yjys.R;

/**
 * @Description: 音乐dialog
 */
public final class MusicDialog extends BaseBottomSheetDialogFragment {

    /**
     * Values for mode. The field starts at 0, which matches none of them, so a back click before
     * any switch only hides the back button.
     */
    private static final int MODE_ALBUM_LIST = 1;           // 专辑列表
    private static final int MODE_MUSIC_LIST = 2;           // 音乐列表
    private static final int MODE_SETTING = 3;              // 设置

    /**
     * Set in createContentView, and every listener and helper below reads views through it, so
     * none of them may run before the content view exists.
     */
    private DialogTitleFragmentBinding binding;

    /**
     * The album list is found or added in onActivityCreated. The other two stay null until their
     * screen is first opened, then are kept and reused by hide/show.
     */
    private MusicAlbumListFragment albumListFragment;
    private MusicAlbumFragment albumFragment;
    private MusicConfigFragment configFragment;

    // UI 模式
    private int mode;

    /** 点击事件 */
    private final SafeClickListener buttonClickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Back unwinds the current mode: in album-list mode it only clears the search, and in
            // the other two modes it hides the current screen and shows the album list again.
            if (v.equals(binding.btnBack)) {
                //返回按钮
                // 回到专辑
                // 搜索回到主界面
                if (mode == MODE_ALBUM_LIST) {
                    albumListFragment.clearSearch();
                }
                else if (mode == MODE_MUSIC_LIST) {
                    // The left-to-right animation mirrors the right-to-left one used when the
                    // album was opened.
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.left_to_right_in, R.anim.left_to_right_out)
                            .hide(albumFragment)
                            .show(albumListFragment)
                            .commit();

                    binding.tvTitle.setText("精选背景音乐");
                    setSettingsButtonVisible(true);
                }
                else if (mode == MODE_SETTING) {
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                            .hide(configFragment)
                            .show(albumListFragment)
                            .commit();

                    binding.tvTitle.setText("精选背景音乐");
                    setSettingsButtonVisible(true);
                }
                // Runs in every branch, including mode 0, because the album list is the root
                // screen and has no back step.
                setBackButtonVisible(false);
            }
            else if (v.equals(binding.btnRightImg)) {
                // The config fragment is added on the first open and only shown afterwards, so the
                // same instance is reused on each visit.
                mode = MODE_SETTING;
                FragmentTransaction trans = getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
                if (configFragment == null) {
                    configFragment = new MusicConfigFragment();
                    trans.hide(albumListFragment)
                            .add(binding.fragmentContainer.getId(), configFragment)
                            .commit();
                }
                else {
                    trans.hide(albumListFragment)
                            .show(configFragment)
                            .commit();
                }

                binding.tvTitle.setText("调音");

                setBackButtonVisible(true);
                setSettingsButtonVisible(false);
            }
        }
    };

    /** 专辑列表子fragment事件 */
    private final MusicAlbumListFragment.OnAlbumActionListener albumListCallback
            = new MusicAlbumListFragment.OnAlbumActionListener()
    {
        @Override
        public void onAlbumClick(final MusicAlbum album) {
            // Same lazy add-then-show pattern as the config screen. The clicked album's id is
            // passed both to a new instance and to the reused one.
            mode = MODE_MUSIC_LIST;
            FragmentTransaction trans = getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.right_to_left_in, R.anim.right_to_left_out);
            if (albumFragment == null) {
                albumFragment = new MusicAlbumFragment();
                albumFragment.setAlbumId(album.getId());
                trans.hide(albumListFragment)
                        .add(binding.fragmentContainer.getId(), albumFragment)
                        .commit();
            }
            else {
                albumFragment.setAlbumId(album.getId());
                trans.hide(albumListFragment)
                        .show(albumFragment)
                        .commit();
            }

            // The title shows the clicked album's name instead of the list title.
            binding.tvTitle.setText(album.getName());

            setBackButtonVisible(true);
            setSettingsButtonVisible(false);
        }

        @Override
        public void onSearchStarted() {
            // A search inside the album list counts as album-list mode, so back clears the search
            // instead of switching screens.
            mode = MODE_ALBUM_LIST;
            setBackButtonVisible(true);
            setSettingsButtonVisible(false);
        }

        @Override
        public void onSearchCleared() {
            // Restores the root-screen buttons without changing mode.
            setBackButtonVisible(false);
            setSettingsButtonVisible(true);
        }
    };

    // 设置按钮隐藏动画
    private void setSettingsButtonVisible(final boolean visible) {
        // Both branches fade alpha over 400 ms and only switch visibility to VISIBLE or GONE in
        // onAnimationEnd. While hiding, the button therefore stays visible and clickable until the
        // fade finishes.
        if (visible) {
            binding.btnRightImg.animate()
                    .alpha(1)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            binding.btnRightImg.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        }
        else {
            binding.btnRightImg.animate()
                    .alpha(0)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            binding.btnRightImg.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    // 返回按钮隐藏动画
    private void setBackButtonVisible(final boolean visible) {
        if (visible) {
            // Alpha is reset to 0 first, so the back button always fades in from transparent. The
            // settings button instead fades from whatever alpha it currently has.
            binding.btnBack.setAlpha(0);
            binding.btnBack.animate()
                    .alpha(1)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            binding.btnBack.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        }
        else {
            binding.btnBack.animate()
                    .alpha(0)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            binding.btnBack.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Height ratio handed to the base bottom sheet; 0.75 for this dialog.
     */
    @Override
    protected float getHeightRatio() {
        return 0.75f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogTitleFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 设置主界面为专辑列表
        albumListFragment = (MusicAlbumListFragment) getChildFragmentManager().findFragmentByTag("javaClass");
        if (albumListFragment == null) {
            albumListFragment = new MusicAlbumListFragment();
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.add(binding.fragmentContainer.getId(), albumListFragment, "javaClass").commit();
        }
        albumListFragment.setListener(albumListCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initial state matches the root album-list screen: list title, settings button visible,
        // and both buttons routed to the shared listener.
        binding.tvTitle.setText("精选背景音乐");

        binding.btnRightImg.setImageResource(R.mipmap.icon_adjust);
        binding.btnRightImg.setVisibility(View.VISIBLE);

        binding.btnRightImg.setOnClickListener(buttonClickListener);
        binding.btnBack.setOnClickListener(buttonClickListener);
    }
}
