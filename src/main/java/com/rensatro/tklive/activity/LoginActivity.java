/*
 * Runs the phone-number sign-in screen: it clears any stored session token, pre-fills the saved
 * phone number and loads a captcha image as soon as it is created. Asking for an SMS code checks
 * the number, disables the get-code view and, on success, runs a 60-second countdown before it can
 * be used again. Submitting sends the phone, the SMS code and the captcha answer, paired with the
 * request id of the captcha last received. handleLoginInfo then either opens the platform chooser
 * for accounts with more than one platform, or stores the session, switches the API base URL and
 * opens the home screen.
 */
package com.rensatro.tklive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.rensatro.tklive.activity.web.CommonWebActivity;
import com.rensatro.tklive.api.ApiManager;
import com.rensatro.tklive.databinding.ActivityLoginBinding;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiRequestSigner;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.Captcha;
import com.rensatro.tklive.model.LoginInfo;
import com.rensatro.tklive.push.PushManager;
import com.rensatro.tklive.util.PrefsHelper;
import com.rensatro.tklive.util.UserPrefs;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.landalin.xlib.config.TitleBarConfig;
import com.landalin.xlib.http.ApiClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the single click listener for the five views wired in onCreate; onClick tells them apart
 * by reference.
 */
public final class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ActivityLoginBinding binding;

    /**
     * The captcha from the latest successful requestCaptcha. It stays null until one arrives, and
     * submitLogin refuses to send while it is null. Each refresh replaces it, so the request id
     * sent always belongs to the image on screen.
     */
    private Captcha captcha;

    @Override
    protected void initBinding() {
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    public void applyConfig(TitleBarConfig config) {
        super.applyConfig(config);
        // Set after the super call, so this value is the one left in config.
        config.showTitleBar = false;
    }

    @Override
    protected View getContentView() {
        return binding.getRoot();
    }

    private void init() {
        // Clears the token in prefs, in the request signer and in ApiManager before any request is
        // made here. The captcha and SMS calls from this screen therefore go out without an
        // earlier session's token.
        PrefsHelper.putPref("token", "");
        ApiRequestSigner.accessToken = "";
        ApiManager.INSTANCE.setToken("");

        // The phone is stored by handleLoginInfo on the multi-platform path. The cursor is moved
        // to the end of the pre-filled text.
        String phone = PrefsHelper.getPref("phone", "");
        if (phone.length() > 0) {
            binding.phoneInput.setText(phone);
            binding.phoneInput.setSelection(phone.length());
        }
        requestCaptcha();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        binding.getCodeText.setOnClickListener(this);
        binding.loginButton.setOnClickListener(this);
        binding.serviceText.setOnClickListener(this);
        binding.privacyText.setOnClickListener(this);
        binding.captchaButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Came back from the platform switch screen without picking a platform
        if (requestCode == 12021 && resultCode == 0) {
            ToastUtils.showShort("选择平台后才能进入！");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == binding.getCodeText) {
            sendSmsCode();
        } else if (v == binding.loginButton) {
            submitLogin();
        } else if (v == binding.serviceText) {
            // The four trailing empty strings fill the remaining CommonWebActivity.open
            // parameters.
            CommonWebActivity.open(this, "https://portal.example/agree.html","","","","");
        } else if (v == binding.privacyText) {
            CommonWebActivity.open(this, "https://portal.example/privacy.html","","","","");
        } else if (v == binding.captchaButton) {
            requestCaptcha();
        }
    }

    private void requestCaptcha() {
        // Bound until ON_DESTROY, so a reply that arrives after the screen is destroyed is
        // dropped. On success the captcha is stored and its image URL is loaded into captchaImage.
        // The captcha button calls this again to fetch a new one.
        ApiClient.getInstance().createService(Api.class)
                .getLoginCaptcha("")
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(new ApiResultCallback<Captcha>() {
                    @Override
                    protected void onSuccess(Captcha result) {
                        captcha = result;
                        Glide.with(LoginActivity.this)
                                .load(result.getUrl())
                                .into(binding.captchaImage);
                    }
                });
    }

    private void submitLogin() {
        String phone = String.valueOf(binding.phoneInput.getText());
        String code = String.valueOf(binding.codeInput.getText());
        final String captchaText = String.valueOf(binding.captchaInput.getText());

        // The checks run in order: phone, SMS code, agreement box, captcha. The first one that
        // fails shows a toast and stops. Unlike sendSmsCode, no length or prefix check is made
        // here.
        if (phone.length() == 0) {
            ToastUtils.showShort("手机号不能为空");
            return;
        }
        if (code.length() == 0) {
            ToastUtils.showShort("验证码不能为空");
            return;
        }
        if (!binding.agreementCheckBox.isChecked()) {
            ToastUtils.showShort("请先同意服务协议及隐私政策");
            return;
        }
        // A null captcha means no captcha has loaded yet, for example because the request failed.
        // The user can tap the captcha button to try again.
        if (captchaText.length() == 0 || captcha == null) {
            ToastUtils.showShort("请输入计算结果");
            return;
        }

        Observable.just(new String[]{phone, code})
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(getRxLifecycle().bindToLifecycle())
                .flatMap(values -> {
                    // A LinkedHashMap keeps the insertion order: account, verify_code, then
                    // request_id and captcha.
                    Map<String, String> params = new LinkedHashMap<String, String>() {{
                        put("account", values[0]);
                        put("verify_code", values[1]);
                    }};

                    // The field is read into a local once, so the id and the null check refer to
                    // the same captcha object even if a refresh replaces the field.
                    Captcha current = captcha;
                    if (current != null) {
                        params.put("request_id", current.getRequest_id());
                        params.put("captcha", captchaText);
                    }

                    // applyLoading and applySchedulers are applied to the login call, and a
                    // successful LoginInfo goes to handleLoginInfo.
                    return ApiClient.getInstance().createService(Api.class)
                            .loginCommon(params)
                            .compose(ApiClient.applyLoading())
                            .compose(ApiClient.applySchedulers());
                })
                .subscribe(new ApiResultCallback<LoginInfo>() {
                    @Override
                    protected void onSuccess(LoginInfo result) {
                        handleLoginInfo(LoginActivity.this, result);
                    }
                });
    }

    private static void handleLoginInfo(LoginActivity activity, LoginInfo result) {
        // The account belongs to several platforms: let the user pick one first
        if (result.getTotal() > 1) {
            PrefsHelper.putPref("phone", result.getPhone());
            PrefsHelper.putPref("token", result.getAccess_token());
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromLogin", true);
            ActivityUtils.startActivityForResult(bundle, activity, SwitchPlatformActivity.class, 12021);
        } else {
            PrefsHelper.instance.saveLoginInfo(result);
            UserPrefs.setUserId(result.getUser_id());
            UserPrefs.put("PlatformID", result.getPlatform_id());
            // The returned api host plus "/" becomes the base URL for ApiClient services created
            // afterwards.
            ApiClient.getInstance().setBaseUrl(result.getApi() + "/");
            PushManager.Companion.start();

            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("tabInfo", result.getTab());
            intent.putExtra("menuUrl", result.getMenu());
            // NEW_TASK together with CLEAR_TASK removes the existing task stack, so pressing back
            // from Home cannot return here. finish() closes this activity as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    private void sendSmsCode() {
        String phone = String.valueOf(binding.phoneInput.getText());

        if (phone.length() == 0) {
            ToastUtils.showShort("请先输入手机号");
            return;
        }
        // Only 11 characters beginning with "1" are accepted. For example, "13800000000" passes,
        // while 10 digits, or any number starting with "2", fails. The other characters are not
        // checked.
        if (!(phone.length() == 11 && phone.startsWith("1"))) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        // Disabled before the request to block repeat taps. onFailure enables it again; after a
        // success it stays disabled until resetCodeButton runs at the end of the countdown.
        binding.getCodeText.setEnabled(false);

        Observable.just(phone)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getRxLifecycle().bindToLifecycle())
                .flatMap(number -> ApiClient.getInstance().createService(Api.class)
                        .getSmsCode(number)
                        .compose(ApiClient.applyLoading())
                        .compose(ApiClient.applySchedulers()))
                .subscribe(new ApiResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(Exception e) {
                        super.onFailure(e);
                        binding.getCodeText.setEnabled(true);
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        ToastUtils.showShort("验证码已发送到你的手机");
                        binding.codeInput.requestFocus();
                        startCountdownFromActivity(LoginActivity.this);
                    }
                });
    }

    private void startCountdown() {
        // intervalRange(start 0, count 61, initial delay 0, period 1 s) emits 0 through 60.
        // countdownText turns these into "60" down to "0", with the first one shown at once. After
        // about 60 seconds onComplete resets the button. bindToLifecycle ends the timer along with
        // the activity.
        Observable.intervalRange(0L, 61L, 0L, 1L, TimeUnit.SECONDS, Schedulers.computation())
                .map(seconds -> countdownText(seconds))
                .compose(getRxLifecycle().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(time -> updateCountdownText(this, time))
                .doOnComplete(() -> resetCodeButton(this))
                .subscribe();
    }

    /**
     * A static hop that lets the anonymous SMS callback start the countdown on the given activity.
     */
    private static void startCountdownFromActivity(LoginActivity activity) {
        activity.startCountdown();
    }

    /**
     * For example, 0 becomes "60" and 60 becomes "0".
     */
    private static String countdownText(Long seconds) {
        return String.valueOf(60 - seconds);
    }

    private static void updateCountdownText(LoginActivity activity, String seconds) {
        activity.binding.getCodeText.setText(seconds + "秒后重新获取");
    }

    private static void resetCodeButton(LoginActivity activity) {
        activity.binding.getCodeText.setText("获取验证码");
        activity.binding.getCodeText.setEnabled(true);
    }
}
