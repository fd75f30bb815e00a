/*
 * Builds the settings screen, where each row opens an agreement page, clears the cache, checks for
 * updates, logs out or opens account cancellation. Taps on every row go through one shared click
 * listener, which picks the action by comparing the tapped view with the binding's views. Reading
 * and clearing the cache run on an IO thread, report the size back on the main thread, and
 * register their subscriptions in a composite that is cleared when the view is destroyed. Logging
 * out blanks stored session values and resets the API base URL before returning to the login
 * screen.
 */
package com.rensatro.tklive.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import com.rensatro.tklive.activity.CancelAccountActivity;
import com.rensatro.tklive.activity.LoginActivity;
import com.rensatro.tklive.activity.web.CommonWebActivity;
import com.rensatro.tklive.common.SafeClickListener;
import com.rensatro.tklive.databinding.FragmentSettingBinding;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.util.CacheManager;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.PrefsHelper;
import com.rensatro.tklive.model.VersionInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.sdyjjj.yjys.R;
import com.landalin.updatemanager.UpdateManager;
import com.landalin.xlib.http.ApiClient;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import q.rorbin.badgeview.QBadgeView;

public final class SettingFragment extends BaseFragment {
    /**
     * Set in onCreateView and read by the click listener and by the cache-size subscribers, so
     * these must only run while the view exists.
     */
    private FragmentSettingBinding mBinding;

    /**
     * Holds the cache-size and cache-clearing subscriptions so onDestroyView can cancel them
     * before they write to a dead view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The view is matched by reference, and each branch returns, so one tap runs exactly one
     * action; a view that matches no branch does nothing.
     */
    private final SafeClickListener clickListener = new SafeClickListener() {
        @RequiresApi(Build.VERSION_CODES.M)
        @Override
        protected void onSafeClick(View v) {
            if (v == mBinding.flLiveProtocol) {
                CommonWebActivity.open(requireActivity(), "https://portal.example/agreement.html", "", "", "",""); //用户协议
                return;
            }

            if (v == mBinding.flCleanCache) {
                showClearCacheDialog();
                return;
            }

            if (v == mBinding.flCheckVer) {
                checkUpdate();
                return;
            }

            if (v == mBinding.tvLogout) {
                showLogoutDialog();
                return;
            }

            if (v == mBinding.flLiveProtocolYs) {
                CommonWebActivity.open(requireActivity(), "https://portal.example/privacy.html", "", "", "",""); //隐私协议
                return;
            }

            if (v == mBinding.flCancel) {
                com.blankj.utilcode.util.ActivityUtils.startActivity(requireActivity(), CancelAccountActivity.class);
                return;
            }
        }
    };

    private void loadCacheSize() {
        // The size is computed on the IO scheduler and delivered on the main thread, because the
        // text view may only be touched from the UI thread.
        Disposable disposable = Observable
                .<String>create(emitter -> emitter.onNext(CacheManager.getCacheSize(getContext())))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(s -> mBinding.tvCacheSize.setText(s));
        disposables.add(disposable);
    }

    //检查更新
    private void checkUpdate() {
        // The builder's callback fetches version data from the server and passes the result back
        // through callback.onVersionLoaded; the request is bound to the fragment lifecycle.
        final UpdateManager.Builder builder = new UpdateManager.Builder(requireContext());
        builder.setCallback(callback -> {
            Api service = ApiClient.getInstance().createService(Api.class);
            service.checkVersion("")
                    .compose(ApiClient.<VersionInfo>applySchedulers())
                    .compose(getRxLifecycle().bindToLifecycle())
                    .subscribe(new ApiResultCallback<VersionInfo>() {
                        @Override
                        protected void onSuccess(VersionInfo result) {
                            callback.onVersionLoaded(result);
                        }
                    });
        });
        // Shows the "already latest" toast only when the loaded info reports no new version.
        builder.setNoUpdateListener(info -> {
            if (!info.hasNewVersion()) {
                ToastUtils.showShort("已是最新版");
            }
        });
        builder.setTopImage(R.mipmap.update_dialog_top_img, Color.parseColor("#FC2824"));
        final UpdateManager manager = builder.build();
        manager.check();
    }

    //清除缓存
    private void clearCache() {
        // The cache is cleared and then measured again in the same emission, so the label shows
        // the size after clearing, not a stale value.
        Disposable disposable = Observable
                .<String>create(emitter -> {
                    CacheManager.clear(getContext());//清除缓存文件
                    emitter.onNext(CacheManager.getCacheSize(getContext()));
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(s -> {
                    mBinding.tvCacheSize.setText(s);
                    ToastUtils.showShort("缓存已清除");
                });
        disposables.add(disposable);
    }

    //显示版本号
    private void showVersionInfo() {
        // Starts empty; if the package lookup fails, the checked exception is rethrown unchecked,
        // so the label is never set in that case.
        String versionName = "";
        try {
            versionName = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        // A versionName of "2.3.1" is displayed as "v2.3.1".
        mBinding.tvVersion.setText(String.format("v%s", versionName));
        // The badge is only created when UpdateManager already reports a pending update, and it is
        // attached to the check-version row.
        if (UpdateManager.hasUpdate()) {
            QBadgeView qBadgeView = new QBadgeView(requireContext());
            qBadgeView.bindTarget(mBinding.flCheckVer);
            qBadgeView.setShowShadow(false);
            qBadgeView.setBadgeText("新版本");
            qBadgeView.setBadgeTextSize(7f, true);
            qBadgeView.setBadgeGravity(Gravity.START | Gravity.CENTER);
            qBadgeView.setGravityOffset(125, 0, true);
        }
    }

    //显示清除缓存的提示框
    private void showClearCacheDialog() {
        MessageDialog dialog = new MessageDialog(requireContext());
        dialog.setMessage("是否要清除缓存？");
        // One listener serves both buttons: only the positive button clears the cache, and the
        // dialog is dismissed for either choice.
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                clearCache();
            }
            dialogInterface.dismiss();
        };
        dialog.setConfirmButton(R.string.confirm, listener);
        dialog.setCancelButton(R.string.cancel, listener);
        dialog.show();
    }

    //显示退出登陆的提示框
    private void showLogoutDialog() {
        MessageDialog dialog = new MessageDialog(requireContext());
        dialog.setMessage("是否退出登录？");
        // Only the positive button logs out; cancel just dismisses the dialog.
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                // Blanks the stored phone, token and platform values so no session data survives
                // the logout.
                PrefsHelper.putPref("phone", "");
                PrefsHelper.putPref("token", "");
                PrefsHelper.putPref("platform_id", "");
                PrefsHelper.putPref("YYSID", "");
                PrefsHelper.putPref("YYSName", "");
                CommonUtils.clearCookies(getActivity());
                // Restores the default API base URL, so the next login starts from that endpoint.
                ApiClient.getInstance().setBaseUrl("https://api.example/platform/api/");
                Intent intent = new Intent(requireActivity(), LoginActivity.class);
                // The flags start the login screen in a new task and clear whatever is stacked
                // above an existing login instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                com.blankj.utilcode.util.ActivityUtils.startActivity(intent);
                // Runs after the login screen has been started, so finishing every other activity
                // still leaves that screen open.
                com.blankj.utilcode.util.ActivityUtils.finishOtherActivities(LoginActivity.class);
            }
            dialogInterface.dismiss();
        };
        dialog.setConfirmButton(R.string.confirm, listener);
        dialog.setCancelButton(R.string.cancel, listener);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        mBinding = FragmentSettingBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() cancels the subscriptions but keeps the composite usable, so a recreated view
        // can add new ones.
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All six rows share one listener, which dispatches on the view's identity.
        mBinding.flLiveProtocol.setOnClickListener(clickListener);//用户协议
        mBinding.flCleanCache.setOnClickListener(clickListener);//清除缓存
        mBinding.flCheckVer.setOnClickListener(clickListener);//检查更新
        mBinding.tvLogout.setOnClickListener(clickListener);//退出登录
        mBinding.flLiveProtocolYs.setOnClickListener(clickListener);//隐私政策
        mBinding.flCancel.setOnClickListener(clickListener);//注销

        // Runs each time the view is created, so the version label and the cache size are
        // refreshed whenever the screen is rebuilt.
        showVersionInfo();
        loadCacheSize();
    }
}
