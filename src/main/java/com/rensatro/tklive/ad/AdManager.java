/*
 * Holds ad state shared across the process in static fields and decides which ad networks may show
 * a given placement. Per-id limits come from a map of ad id to "gold" and "max" values, either set
 * directly or parsed lazily from the "ad_config" preference. getAdId turns a network name and
 * alias into an ad id through that network's id map; pickChannelCount compares the counter kept by
 * BUtils against "max" to give each network a random weight, and reportEvent increments that
 * counter. Reward tracking calls go through the Api service and pass results to Kotlin callbacks.
 */
package com.rensatro.tklive.ad;

import android.text.TextUtils;

import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.model.Merchant;
import com.rensatro.tklive.model.TrackVideoResult;
import com.rensatro.tklive.model.TrendsRewardResp;
import com.rensatro.tklive.util.BUtils;
import com.rensatro.tklive.util.PrefsHelper;
import com.google.gson.Gson;
import com.landalin.xlib.http.ApiClient;
import com.wxbocai.ads.baidu.TogetherAdBaidu;
import com.wxbocai.ads.csj.TogetherAdCsj;
import com.wxbocai.ads.gdt.TogetherAdGdt;
import com.wxbocai.ads.ks.TogetherAdKs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class AdManager {

	/**
	 * Parsed config keyed by ad id; null until set or first read by getAdConfig, and it stays null
	 * while the "ad_config" preference is empty, so each lookup retries the parse.
	 */
	private static Map<String, ? extends Map<String, Integer>> adConfigCache;

	public static final AdManager instance = new AdManager();

	private static String coinName = PrefsHelper.getPref("coin_name", "");

	/**
	 * Defaults to the time this class was loaded until setStartTime replaces it.
	 */
	private static long startTime = System.currentTimeMillis();

	private static boolean adSwitch;

	private static boolean adAlert;

	static {
		// Both flags fall back to false when their preference is missing.
		Boolean defaultValue = Boolean.FALSE;
		adSwitch = PrefsHelper.getPref("ad_switch", defaultValue).booleanValue();
		adAlert = PrefsHelper.getPref("ad_alert", defaultValue).booleanValue();
	}

	private AdManager() {
	}

	/**
	 * Networks are tried in the fixed order csj, ks, baidu, gdt, and LinkedHashMap keeps that
	 * order; a network with weight 0 (no id for the alias, or its count has reached max) is left
	 * out, so the map can be empty.
	 */
	public final LinkedHashMap<String, Integer> getChannelCounts(String alias) {
		LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
		int count = this.pickChannelCount("csj", alias);
		if (count > 0) {
			map.put("csj", count);
		}

		count = this.pickChannelCount("ks", alias);
		if (count > 0) {
			map.put("ks", count);
		}

		count = this.pickChannelCount("baidu", alias);
		if (count > 0) {
			map.put("baidu", count);
		}

		count = this.pickChannelCount("gdt", alias);
		if (count > 0) {
			map.put("gdt", count);
		}

		return map;
	}

	public final LinkedHashMap<String, Integer> getSplashChannels() {
		return this.getChannelCounts("ad_splash");
	}

	public final boolean isAdAlert() {
		return adAlert;
	}

	public final void setAdAlert(boolean alert) {
		adAlert = alert;
	}

	public final void setAdConfigCache(Map<String, ? extends Map<String, Integer>> config) {
		adConfigCache = config;
	}

	public final boolean isAdSwitch() {
		return adSwitch;
	}

	public final void setAdSwitch(boolean enabled) {
		adSwitch = enabled;
	}

	public final String getCoinName() {
		return coinName;
	}

	public final void setCoinName(String name) {
		coinName = name;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long time) {
		startTime = time;
	}

	/**
	 * Sums the "max" of fixed ids; an id with no config adds 0.
	 */
	public final int getTotalMaxOther() {
		return this.getMax("947416439") + this.getMax("7637053") + this.getMax("9002211971960600");
	}

	public final int getTotalMax() {
		return this.getMax("947416447") + this.getMax("6569000001");
	}

	public final int getGold(String id) {
		Map<String, Integer> config = this.getAdConfig(id);
		int gold = 0;
		if (config != null) {
			Integer value = config.get("gold");
			if (value != null) {
				gold = value;
			}
		}
		return gold;
	}

	public final int getMax(String id) {
		Map<String, Integer> config = this.getAdConfig(id);
		int max = 0;
		if (config != null) {
			Integer value = config.get("max");
			if (value != null) {
				max = value;
			}
		}
		return max;
	}

	/**
	 * Parses only while the cache is null, so later changes to the preference are not seen unless
	 * setAdConfigCache replaces the map; returns null when the id is absent or no config exists.
	 */
	public final Map<String, Integer> getAdConfig(String id) {
		if (null == adConfigCache) {
			String json = PrefsHelper.getPref("ad_config", "");
			if (!"".equals(json)) {
				adConfigCache = new Gson().fromJson(json, new AdConfigTypeToken().getType());
			}
		}

		Map<String, ? extends Map<String, Integer>> config = adConfigCache;
		return config != null ? config.get(id) : null;
	}

	// 当日展示次数未达上限时，随机返回 1~10 的权重
	public final int pickChannelCount(String prodType, String alias) {
		String adId = this.getAdId(prodType, alias);
		if (!"".equals(adId) && adId != null) {
			// With no config entry max is 0, so a count of 0 or more fails the check and the
			// network gets weight 0.
			if (BUtils.INSTANCE.getCount(adId) < this.getMax(adId)) {
				// Uniform over 1..10 inclusive; e.g. a count of 2 against max 5 yields some value
				// from 1 to 10.
				return RangesKt.random(new IntRange(1, 10), Random.Default);
			}
		}
		return 0;
	}

	/**
	 * Without a name it shows the configured gold followed by coinName, e.g. gold 50 gives "50"
	 * plus the coin name; otherwise it shows count followed by name.
	 */
	public final String rewardMessage(String id, String name, int count) {
		String reward;
		if (TextUtils.isEmpty(name)) {
			reward = this.getGold(id) + coinName;
		} else {
			reward = count + name;
		}

		return "恭喜完成任务, 获得" + reward;
	}

	/**
	 * An unknown network name yields an empty string; a known network whose map lacks the alias
	 * yields null.
	 */
	public final String getAdId(String prodType, String alias) {
		switch (prodType) {
			case "ks":
				return TogetherAdKs.INSTANCE.getIdMapKs().get(alias);
			case "csj":
				return TogetherAdCsj.INSTANCE.getIdMapCsj().get(alias);
			case "gdt":
				return TogetherAdGdt.INSTANCE.getIdMapGdt().get(alias);
			case "baidu":
				return TogetherAdBaidu.INSTANCE.getIdMapBaidu().get(alias);
		}
		return "";
	}

	public final void reportEvent(String prodType, String alias) {
		String adId = this.getAdId(prodType, alias);
		// requireNonNull throws NullPointerException when no id exists for the network and alias.
		BUtils.INSTANCE.incrementCount(Objects.requireNonNull(adId));
	}

	public final void trackVideoReward(String prodType, String alias, String action, Function1<? super TrackVideoResult, Unit> r) {
		String adId = this.getAdId(prodType, alias);
		Merchant currentMerchant = BUtils.INSTANCE.getCurrentMerchant();
		// Sends the current merchant's wid and unid with the ad id and action, and hands r to
		// TrackVideoCallback to receive the result.
		ApiClient.getInstance().createService(Api.class).trackAds(currentMerchant.getWid(), currentMerchant.getUnid(), Objects.requireNonNull(adId), action).compose(ApiClient.applySchedulers()).subscribe(new TrackVideoCallback(r));
	}

	public final void fetchTrendsReward(String wid, String unid, String id, Function1<? super TrendsRewardResp, Unit> r) {
		ApiClient.getInstance().createService(Api.class).rewardTrends(wid, unid, id).compose(ApiClient.applySchedulers()).subscribe(new TrendsRewardCallback(r));
	}
}
