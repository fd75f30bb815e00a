/*
 * Serializable chat message: sender details, a MsgContent body, and display flags such as time
 * visibility and deletability.
 */
package com.rensatro.tklive.model;

import android.text.TextUtils;

import com.rensatro.tklive.util.PrefsHelper;

import java.io.Serializable;

public class ChatMsg implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public boolean is_gang;
	/** 0:不能说话 1:能说话 */
	public int can_speak = 1;
	public String user_id;

	public MsgContent msg;
	
	
	public String msgid;

	/**
	 * 用户名
	 */
	public String name;

	/** 用户头像 */
	public String thumb_pic;

	/** 用户VIP等级 */
	public int vip_lev;

	public int role;

	public String time;
	public boolean only_self;

	public boolean isTimeShow = true;

	public boolean is_new = false;

	public boolean can_del = false;

	public ChatMsg(String id){
		msgid = id;
	}

	/**
	 * Builds a message whose body has only its type set. Every other field keeps its default; for
	 * example, can_speak is 1 and isTimeShow is true.
	 */
	public static ChatMsg createMessage(String msgId,int type){
		MsgContent content = new MsgContent();
		content.type = type;
		ChatMsg msg = new ChatMsg(msgId);
		msg.msg = content;
		return msg;
	}

	/**
	 * TextUtils.equals is null-safe, so a null user_id yields false. An empty user_id matches when
	 * no "user_id" preference is stored, because the lookup falls back to "".
	 */
	public boolean isFromSelf(){
		return TextUtils.equals(user_id, PrefsHelper.getPref("user_id",""));
	}
}
