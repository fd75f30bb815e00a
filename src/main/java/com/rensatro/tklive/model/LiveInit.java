/*
 * Live room initialization response extending BaseResult. Gson fills it from JSON with the stream
 * list, products, activity, share info, online and VIP users, level info, a carousel and other
 * room settings. Nested DisplayUsers and PictureAdDefine group a list with a count or show flag.
 */
package com.rensatro.tklive.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LiveInit extends BaseResult {

	/*广告位定义信息*/
	public PictureAdDefine define;
	/** 视频流 **/
	public List<Anchor> live;

	public int acc_never_receive;
	public boolean acc_show;

	/** 库存商品列表 **/
	public List<Commodity> products;

	public Position products_position;

	public String welcome;

	public ActivityInit activity;

	public Anchor union_live;

	public String commonTopic;

	public boolean isSysMain;


	public int spectator;
	public int spectator_online;

	public ShareInfo shareInfo;

	/** 在线用户 */
	public DisplayUsers online_user;

	/** VIP用户*/
	public DisplayUsers vip;

	public String clientId;

	public String fans_num;
	public String popularity;

	public String head_url;

	public String like_num;

	public String paid_user_url;

	public String title;

	public static class DisplayUsers {
		/**
		 * If the JSON omits list, this empty list remains, because Gson uses the implicit
		 * no-argument constructor and so runs the initializer.
		 */
		public List<UserInfo> list = new ArrayList<>();
		public int total;
	}

	/**
	 * 主播荣誉级别
	 */
	public LevInfo lev;

	public String topic;

	public String union_url;
	public boolean pk_show;
	public boolean live_gifts;
	public String content;
	public int never_receive;
	public int visitor_speak;
	public int visitor_manager_speak;

	/**
	 * JSON key "carousel" fills the streamer field.
	 */
	@SerializedName(value = "carousel")
	public Streamer streamer;

	/**
	 * JSON key "icon_list" fills avatar_list.
	 */
	@SerializedName("icon_list")
	public List<String> avatar_list;
	/**
	 * Ad slot definition: a show value plus the ads to display.
	 */
	public static class PictureAdDefine{
		public int show;
		public List<PictureAd> list;
	}

}
