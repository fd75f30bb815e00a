/*
 * Lets the user edit a live room's share title and description, with a live preview. onCreate
 * reads the ShareInfo and LiveId arguments. onViewCreated fills the edit fields, and the text
 * watchers mirror them into the preview views. On save, the preview text is compared with
 * ShareInfo. Only a change is sent through shareLive; on success ShareInfo is updated and the
 * sheet closes.
 */
package com.rensatro.tklive.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rensatro.tklive.DensityUtils;
import com.rensatro.tklive.databinding.DialogShareSettingBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.ShareInfo;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.PrefsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.Map;

public final class ShareSettingDialog extends BaseBottomSheetDialogFragment
        implements View.OnClickListener {

    private DialogShareSettingBinding binding;

    private ShareInfo shareInfo;
    private String liveId;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DialogShareSettingBinding.inflate(getLayoutInflater(), container, false);

        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // Compares the preview views, not the edit fields, so the description is compared after
        // line breaks are stripped. A stored description "a\nb" previews as "ab", so saving
        // without edits still counts as changed.
        String title = binding.tvTitle.getText().toString();
        String content = binding.tvContent.getText().toString();
        // Only submit when the title or the description was edited
        boolean changed = !TextUtils.equals(title, shareInfo.getTitle())
                || !TextUtils.equals(content, shareInfo.getDesc());

        if (changed) {
            submitSettings();
        } else {
            dismiss();
        }
    }

    private void submitSettings() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        // Holds an empty string when the LiveId argument was missing.
        map.put("live_id", liveId);
        final String title = binding.tvTitle.getText().toString();
        final String content = binding.tvContent.getText().toString();
        map.put("title", title);
        map.put("desc", content);

        // Bound to the fragment lifecycle. Only onSuccess updates shareInfo and dismisses, so on
        // any other outcome the sheet stays open with the edits.
        ApiClient.getInstance().createService(Api.class)
                .shareLive(map)
                .compose(getLifecycleProvider().bindToLifecycle())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ToastErrorObserver<BaseResult>() {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        // Stores the submitted text so that a second save with the same text
                        // counts as unchanged and just dismisses.
                        shareInfo.setTitle(title);
                        shareInfo.setDesc(content);
                        ShareSettingDialog.this.dismiss();
                    }
                });
    }

    @Override
    protected float getPeekRatio() {
        return 0.6f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must contain a ShareInfo; onViewCreated and onClick dereference it without
        // a check.
        shareInfo = requireArguments().getParcelable("ShareInfo");
        String liveId = requireArguments().getString("LiveId");
        this.liveId = liveId == null ? "" : liveId;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.viewTitleBinding.tvDialogTitle.setText("直播间分享设置");
        // The watchers are attached before setText runs, so the initial title and description also
        // fill the preview and the counter.
        binding.etTitle.addTextChangedListener(titleWatcher);
        binding.etContent.addTextChangedListener(descWatcher);

        // Both backgrounds use the split-line color, with corner radii of 4 dp on the title field
        // and 8 dp on the content area.
        int background = ContextCompat.getColor(requireContext(), R.color.split_line);
        binding.etTitle.setBackground(CommonUtils.createRoundedDrawable(background, DensityUtils.dp2px(4)));
        binding.viewContent.setBackground(CommonUtils.createRoundedDrawable(background, DensityUtils.dp2px(8)));

        binding.etTitle.setText(shareInfo.getTitle());
        binding.etContent.setText(shareInfo.getDesc());
        Glide.with(requireContext())
                .load(shareInfo.getImgUrl())
                .centerCrop()
                .placeholder(R.drawable.default_image)
                .into(binding.ivPic);

        String avatar = PrefsHelper.getPref("avatar", "");
        Glide.with(requireContext())
                .load(avatar)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .transform(new RoundedCorners(DensityUtils.dp2px(4)))
                .into(binding.ivAvatar);

        binding.btnSave.setOnClickListener(this);
    }

    /**
     * Initialized when the fragment is constructed, before binding exists; binding is read only
     * inside the callbacks, which run after the view is inflated.
     */
    private final TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            binding.tvTitle.setText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The preview and the counter use the description without line breaks
            if (!TextUtils.isEmpty(s)) {
                // For example, "ab\ncd" becomes "abcd", so the counter shows 4/36 and the preview
                // shows one line.
                s = StringsKt.replace(s.toString(), "\n", "", false);
            }
            // The counter reports the stripped length against 36 but does not limit input; an
            // empty field shows 0/36.
            binding.tvContentCount.setText(s.length() + "/36");
            binding.tvContent.setText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
