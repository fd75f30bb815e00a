/*
 * Runs a bottom-sheet dialog that swaps between two child fragments: a share-template list and an
 * image picker for one CommodityMaterial. Callers build it with Companion.newInstance and must
 * pass the material through setMaterial before showing it. The list's change-image callback
 * reaches showImages, which hides the list and shows the picker. The picker's selection callback
 * reaches onImagesSelected, which updates the list if needed and clicks the back button. The back
 * button, the back key and onImagesSelected all share one path back to the list.
 */
package com.rensatro.tklive.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.databinding.DialogTitleFragmentBinding;
import com.rensatro.tklive.fragment.ShareMaterialFragment;
import com.rensatro.tklive.fragment.ShareMaterialImagesFragment;
import com.rensatro.tklive.model.CommodityMaterial;
import com.sdyjjj.yjys.R;

import java.util.List;

public final class ShareMaterialDialog extends BaseBottomSheetDialogFragment {

    public static final Companion Companion = new Companion();

    private DialogTitleFragmentBinding binding;
    private ShareMaterialFragment materialFragment;
    private ShareMaterialImagesFragment imagesFragment;
    private CommodityMaterial material;
    // Returns from the image picker to the template list
    private final SafeClickListener backClickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // This branch is the single exit from the picker, because both the back-key handler
            // and onImagesSelected reach it through performClick.
            if (v == binding.btnBack) {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                        .hide(imagesFragment)
                        .show(materialFragment)
                        .commit();
                binding.tvTitle.setText("请选择转发模版");
                binding.viewSplitLine.setVisibility(View.GONE);

                // The button only becomes GONE once its 400 ms fade-out ends.
                setButtonVisible(false);
            }
        }
    };
    /**
     * Method references send the child fragments' callbacks back to this dialog instance; the same
     * listener objects are reused each time a fragment is set up.
     */
    private final ShareMaterialFragment.ImageSelectListener onChangeImageListener = (ShareMaterialDialog.this::showImages);
    private final ShareMaterialImagesFragment.OnImageSelectedListener onImageSelectedListener =
            (ShareMaterialDialog.this::onImagesSelected);


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogTitleFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    protected float getExpandRatio() {
        return 0.8f;
    }

    @Override
    protected float getPeekRatio() {
        return 0.6f;
    }

    /**
     * The material is kept only in this field and not in the arguments, so a dialog the system
     * recreates has none and closes itself in onActivityCreated.
     */
    public void setMaterial(@NonNull CommodityMaterial material) {
        this.material = material;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 系统恢复的弹窗没有素材，直接关闭
        if (material == null) {
            dismissAllowingStateLoss();
            return;
        }

        final Dialog dialog = getDialog();
        if (dialog != null) {
            // While the back button is shown, the back key leaves the image picker instead of closing the dialog
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false in every other case leaves the dialog's normal back
                    // handling, closing, in place.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && binding.btnBack.getVisibility() == View.VISIBLE) {
                        binding.btnBack.performClick();
                        return true;
                    }
                    return false;
                }
            });
        }

        // Binding already exists here because onViewCreated ran first; the template fragment gets
        // the same arguments Bundle, holding wid and unid.
        materialFragment = new ShareMaterialFragment();
        materialFragment.setArguments(getArguments());
        materialFragment.setMaterial(material);
        materialFragment.setOnChangeImageButtonClickListener(onChangeImageListener);
        getChildFragmentManager().beginTransaction()
                .add(binding.fragmentContainer.getId(), materialFragment, "javaClass")
                .commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The starting state matches the template list: no split line, the list title, and the
        // back button wired to backClickListener.
        binding.viewSplitLine.setVisibility(View.GONE);
        binding.tvTitle.setTextSize(13);
        binding.tvTitle.setText("请选择转发模版");
        binding.btnBack.setOnClickListener(backClickListener);
    }

    private void setButtonVisible(final boolean buttonVisible) {
        if (buttonVisible) {
            // Alpha is reset to 0 so the fade starts from invisible, while visibility turns
            // VISIBLE only at the end, so the back-key check sees the picker as active about 400
            // ms after it opens.
            binding.btnBack.setAlpha(0f);
            binding.btnBack.animate()
                    .alpha(1f)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            binding.btnBack.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        } else {
            binding.btnBack.animate()
                    .alpha(0f)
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

    private void showImages(final @NonNull List<String> selList, int maxSelectCount) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
        // The picker fragment is added only once and then reused through hide/show; each call
        // refreshes its data with the material's pictures, the current selection and the selection
        // limit.
        if (imagesFragment == null) {
            imagesFragment = new ShareMaterialImagesFragment();
            imagesFragment.setData(material.getPictures(), selList, maxSelectCount);
            imagesFragment.setOnImageSelectedListener(onImageSelectedListener);
            fragmentTransaction.hide(materialFragment)
                    .add(binding.fragmentContainer.getId(), imagesFragment)
                    .commit();
        } else {
            imagesFragment.setData(material.getPictures(), selList, maxSelectCount);
            fragmentTransaction.hide(materialFragment)
                    .show(imagesFragment)
                    .commit();
        }
        binding.tvTitle.setText("选择图片");
        binding.viewSplitLine.setVisibility(View.VISIBLE);
        setButtonVisible(true);
    }

    private void onImagesSelected(final @NonNull List<String> selList, boolean changed) {
        // An unchanged selection skips updating the template fragment; either way the simulated
        // back click returns to the list.
        if (changed) {
            materialFragment.updateImages(selList);
        }
        binding.btnBack.performClick();
    }

    /**
     * The private constructor leaves the static Companion field as the only instance, giving a
     * Companion.newInstance entry point.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * wid and unid go into the arguments under those keys, and onActivityCreated passes this
         * Bundle on to the template fragment.
         */
        public final ShareMaterialDialog newInstance(@NonNull String wid, @NonNull String unid) {
            ShareMaterialDialog dialog = new ShareMaterialDialog();
            Bundle args = new Bundle();
            args.putString("wid", wid);
            args.putString("unid", unid);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
