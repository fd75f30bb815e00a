/*
 * Serializable data holder for one live stream entry, filled from JSON by Gson and carrying
 * position, cover, user ids, play address and popularity figures.
 */
package com.rensatro.tklive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Anchor implements Serializable {
	private static final long serialVersionUID = -6205054516097206689L;
	/**
	 * 位置
	 */
	public float top = -1;
	/**
	 * Like top, starts at -1 rather than 0, so an unset position stays distinct from a real zero
	 * coordinate.
	 */
	public float left = -1;
	public int live_status;
	/**
	 * 封面
	 */
	public String thumb_pic;
	/**
	 * Gson fills this from either the "id" or the "video_id" key.
	 */
	@SerializedName(value = "id", alternate = "video_id")
	public String id;
	/**
	 * 用户xuid
	 */
	public String xuid;
	/**
	 * 用户wid
	 */
	public String wid;
	/**
	 * 直播名称
	 */
	public String name;

	public String live_id;

	/**
	 * 直播播放地址
	 */
	public String play_url;

	public String title;

	public String logId;

	/**
	 * 是否是在直播
	 */
	public boolean is_show;
	/**
	 * 头像URL
	 */
	public String icon;

	public String acc_task_id;
	
	/** 参与人数*/
	public int acc_people_num;

	/**
	 * 人气
	 */
	public String popularity;
	/** 打赏分成*/
	public String profit;

}
