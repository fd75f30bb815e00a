/*
 * Supplies the common parameters sent with every API request and signs them. getParams gathers
 * device, screen, version, time and token values, filling access_token and wid from preferences.
 * saveParams sorts all entries by key together with an added "key" entry, URL-encodes the
 * non-empty values, joins them as key=value pairs separated by "&", and stores the lowercase MD5
 * hex of that string under "sign". The signature covers only the map it is given, so any parameter
 * added after saveParams is left out of it.
 */
package com.rensatro.tklive.http;

import android.os.Build;
import android.text.TextUtils;

import com.rensatro.tklive.TKApplication;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.PrefsHelper;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.landalin.xlib.http.CommonParams;

import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ApiRequestSigner implements CommonParams {

	private final String apiVersion = "1.2";

	/**
	 * Device, version and screen values are read once when the signer is created and reused for
	 * every request.
	 */
	private final String deviceUuid = DeviceUtils.getUniqueDeviceId();

	private final String appVersion = AppUtils.getAppVersionName();

	private final int screenWidth = ScreenUtils.getScreenWidth();

	private final int screenHeight = ScreenUtils.getScreenHeight();

	private final int screenDpi = ScreenUtils.getScreenDensityDpi();

	/**
	 * 按 key 排序拼接参数，计算 MD5 签名并写入 sign
	 */
	@Override
	public void saveParams(Map<String, String> params) {
		try {
			// Works on a copy, so the added "key" entry takes part in the signature but is never
			// written back into params.
			List<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());
			list.add(new AbstractMap.SimpleEntry<>("key", "YOUR_SIGN_KEY"));
			// String.compareTo orders keys by UTF-16 code units, so uppercase keys sort before
			// lowercase ones.
			Collections.sort(list, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : list) {
				// Empty or null values are left out of the signed string but stay in params.
				if (!TextUtils.isEmpty(entry.getValue())) {
					// URLEncoder turns spaces into "+", so a value "a b" is signed as "a+b".
					String fval = URLEncoder.encode(entry.getValue(), "UTF-8");
					// 对编码结果中的特殊字符补充转义
					if (fval.contains("(")) {
						fval = fval.replace("(", "%28");
					}
					if (fval.contains(")")) {
						fval = fval.replace(")", "%29");
					}
					if (fval.contains("\"")) {
						fval = fval.replace("\"", "%22");
					}
					if (fval.contains("!")) {
						fval = fval.replace("!", "%21");
					}
					if (fval.contains("'")) {
						fval = fval.replace("'", "%27");
					}
					if (fval.contains("*")) {
						fval = fval.replace("*", "%2A");
					}
					sb.append(entry.getKey()).append("=").append(fval).append("&");
				}
			}
			// Drops the trailing "&"; e.g. entries a=1 and b=2 give "a=1&b=2". The "key" entry
			// always has a non-empty value, so the builder is never empty here.
			String signValue = EncryptUtils.encryptMD5ToString(sb.substring(0, sb.length() - 1));
			signValue = signValue.toLowerCase(Locale.getDefault());
			params.put("sign", signValue);
		} catch (Throwable thrown) {
			// Rethrows any exception unchanged, such as UnsupportedEncodingException, even though
			// saveParams declares no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	public static final Companion Companion = new Companion();

	/**
	 * Shared by all instances; getParams reads it again from preferences while it is empty, so a
	 * token saved later is picked up.
	 */
	public static String accessToken = PrefsHelper.getPref("token", "");

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();

		params.put("device", "android");
		params.put("device_version", Build.VERSION.RELEASE);
		params.put("ver", this.appVersion);
		params.put("deviceuuid", this.deviceUuid);
		// Integer division truncates the server time value from getServerTime.
		params.put("timesign", String.valueOf(CommonUtils.getServerTime() / 1000L));
		params.put("width", String.valueOf(this.screenWidth));
		params.put("height", String.valueOf(this.screenHeight));
		params.put("dpi", String.valueOf(this.screenDpi));
		params.put("api_version", this.apiVersion);
		params.put("package", TKApplication.Companion.getAppContext().getPackageName());
		if (TextUtils.isEmpty(accessToken)) {
			accessToken = PrefsHelper.getPref("token", "");
		}
		params.put("access_token", accessToken);
		if (!params.containsKey("wid")) {
			// Falls back to an empty string when no merchant_id is stored.
			params.put("wid", PrefsHelper.getPref("merchant_id", ""));
		}
		return params;
	}

	// 不包装地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
