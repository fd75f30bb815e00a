/*
 * Edits the name of a fans group shown inside a parent FansGroupDialog. setFansGroup must supply
 * the shared FansGroup before the view is created, because the view fills the text field from it
 * at once. Each edit compares the text with the stored name and fades the parent's save button in
 * or out. submitName trims and checks the text, then sends it with the session ids; only on
 * success is the shared FansGroup updated and the parent returned to its default state.
 */
package com.rensatro.tklive.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.dialog.FansGroupDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.FansGroup;
import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

import java.util.HashMap;

public class FansGroupEditFragment extends BaseFragment {

    private EditText nameEditText;

    private FansGroup fansGroup;

    /**
     * The request is tied to the fragment lifecycle, so the success callback is dropped if the
     * fragment is destroyed first.
     */
    private void saveName(HashMap<String, String> params) {
        ApiClient.getInstance().createService(Api.class).setGangName(params)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ToastErrorObserver<BaseResult>() {
                    @Override
                    protected void onSuccess(@NonNull BaseResult o) {
                        setConfirmViewVisible(false);
                        // The model changes only after the server accepts the name, so later edits
                        // are compared with the saved value.
                        fansGroup.gang_name = params.get("name");
                        FansGroupDialog parentFragment = (FansGroupDialog) getParentFragment();
                        parentFragment.showDefaultState();
                    }
                });
    }

    private void setConfirmViewVisible(boolean visible) {
        FansGroupDialog parentFragment = (FansGroupDialog) getParentFragment();
        View confirmView = parentFragment.getSaveButton();
        if (visible) {
            // Returning early avoids resetting alpha to 0 and replaying the fade on every
            // keystroke.
            if (confirmView.getVisibility() == View.VISIBLE) return;
            confirmView.setAlpha(0);
            confirmView.setVisibility(View.VISIBLE);
            confirmView.animate()
                    .alpha(1)
                    .setDuration(400)
                    .setListener(null)
                    .start();
        } else {
            if (confirmView.getVisibility() == View.GONE) return;
            confirmView.animate()
                    .alpha(0)
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            confirmView.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares the untrimmed text: with a stored name "Fans", typing "Fans " still shows
            // the button, though submitting would send "Fans".
            setConfirmViewVisible(!TextUtils.equals(s, fansGroup.gang_name));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void submitName() {
        String name = nameEditText.getText().toString().trim();
        // An empty or whitespace-only name shows a toast and sends nothing.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), "不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("unid", LiveSession.unid);
        params.put("name", name);
        saveName(params);
    }

    public void setFansGroup(FansGroup fansGroup) {
        this.fansGroup = fansGroup;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fans_group_edit, null);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any change in hidden state drops unsaved edits; the resulting text change hides the save
        // button again.
        nameEditText.setText(fansGroup.gang_name);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEditText = view.findViewById(R.id.et);
        nameEditText.setBackground(CommonUtils.createRoundedDrawable(ContextCompat.getColor(getContext(), R.color.page_background), SizeUtils.dp2px(30)));
        nameEditText.addTextChangedListener(nameWatcher);
        // Set after the watcher is attached, so the watcher runs on the stored name and hides the
        // button.
        nameEditText.setText(fansGroup.gang_name);
    }
}
