/*
 * Models one short-video feed item: author, text, counters, attachments, linked products, share
 * data, an ad slot and per-item flags, each behind a plain getter and setter. id starts as an
 * empty string, and attachment and product start as empty lists. Their setters reject null through
 * Kotlin's Intrinsics check, while every other setter stores what it gets. getVideoTjUrl builds a
 * tracking URL from the first attachment and values read through PrefsHelper.
 */
package com.rensatro.tklive.model;

import com.rensatro.tklive.util.PrefsHelper;
import com.wxbocai.ads.core.entity.AdDrawFeed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class ShortVideo {

	private String id = "";
	private Author author;
	private String content;
	private boolean is_praise;
	private int praise;
	private int comment_num;
	private int views;
	/**
	 * Needs at least one entry before getVideoTjUrl is called, because that method reads index 0.
	 */
	private List<AttacheMent> attachment = new ArrayList<>();

	// 和短视频不一样的地方
	private int type;
	/**
	 * getVideoTjUrl does not use this field; it reads the URL from attachment.get(0).getUrl().
	 */
	private String url;
	private Side side;

	// 短视频添加的属性

	/**
	 * 是否已经领取金币
	 */
	private boolean gotGold;
	/**
	 * 商品类型, 0 小橱窗， 1 团购, 2 爆款
	 */
	private int product_type = -1;
	private List<Product> product = new ArrayList<>();
	private Product group_activity;
	/**
	 * getVideoTjUrl does not use the wid and unid fields. It reads the merchant_id and UNID
	 * preferences into locals of the same names.
	 */
	private int wid;
	private boolean is_focus;
	private boolean is_self;
	private int is_official;
	private ShareInfo shareInfo;
	private String user_url;
	private int unid;
	private String shop_url;
	private boolean is_shop;
	private boolean clicked;
	private AdDrawFeed adv;

	/**
	 * 在url后面拼接上参数之后的地址
	 */
	public final String getVideoTjUrl() {
		// get(0) throws IndexOutOfBoundsException when attachment is empty, which is the list's
		// starting state.
		String url = attachment.get(0).getUrl();

		// These four values are read by key at call time, so the URL reflects the current stored
		// values.
		String yysId = PrefsHelper.getPref("YYSID", "");
		String wid = PrefsHelper.getPref("merchant_id", "");
		String user_id = PrefsHelper.getPref("user_id", "");
		String unid = PrefsHelper.getPref("UNID", "");

		String param = "vid=" + id + "&yys_id=" + yysId + "&wid=" + wid
		               + "&unid=" + unid + "&platform=zcyg&device=android&uid="
		               + user_id;
		// A case-insensitive search for "?" picks the joiner. For example, "v.mp4" becomes
		// "v.mp4?vid=42&yys_id=...", while "v.mp4?a=1" becomes "v.mp4?a=1&vid=42&...".
		if (StringsKt.contains(url, "?", true)) {
			return url + "&" + param;
		} else {
			return url + "?" + param;
		}
	}

	public final AdDrawFeed getAdv() {
		return this.adv;
	}

	public final List<AttacheMent> getAttachment() {
		return this.attachment;
	}

	public final Author getAuthor() {
		return this.author;
	}

	public final boolean getClicked() {
		return this.clicked;
	}

	public final int getComment_num() {
		return this.comment_num;
	}

	public final String getContent() {
		return this.content;
	}

	public final boolean getGotGold() {
		return this.gotGold;
	}

	public final Product getGroup_activity() {
		return this.group_activity;
	}

	public final String getId() {
		return this.id;
	}

	public final int getPraise() {
		return this.praise;
	}

	public final List<Product> getProduct() {
		return this.product;
	}

	public final int getProduct_type() {
		return this.product_type;
	}

	public final ShareInfo getShareInfo() {
		return this.shareInfo;
	}

	public final String getShop_url() {
		return this.shop_url;
	}

	public final Side getSide() {
		return this.side;
	}

	public final int getType() {
		return this.type;
	}

	public final int getUnid() {
		return this.unid;
	}

	public final String getUrl() {
		return this.url;
	}

	public final String getUser_url() {
		return this.user_url;
	}

	public final int getViews() {
		return this.views;
	}

	public final int getWid() {
		return this.wid;
	}

	/**
	 * The boolean getters keep the is_ name, while their setters drop it: set_focus, set_praise,
	 * set_self, set_shop and set_official.
	 */
	public final boolean is_focus() {
		return this.is_focus;
	}

	public final int is_official() {
		return this.is_official;
	}

	public final boolean is_praise() {
		return this.is_praise;
	}

	public final boolean is_self() {
		return this.is_self;
	}

	public final boolean is_shop() {
		return this.is_shop;
	}

	public final void setAdv(AdDrawFeed adv) {
		this.adv = adv;
	}

	public final void setAttachment(List<AttacheMent> attachment) {
		// Throws when given null, so this setter never makes the field null.
		Intrinsics.checkNotNullParameter(attachment, "<set-?>");
		this.attachment = attachment;
	}

	public final void setAuthor(Author author) {
		this.author = author;
	}

	public final void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public final void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setGotGold(boolean gotGold) {
		this.gotGold = gotGold;
	}

	public final void setGroup_activity(Product group_activity) {
		this.group_activity = group_activity;
	}

	public final void setId(String id) {
		Intrinsics.checkNotNullParameter(id, "<set-?>");
		this.id = id;
	}

	public final void setPraise(int praise) {
		this.praise = praise;
	}

	public final void setProduct(List<Product> product) {
		Intrinsics.checkNotNullParameter(product, "<set-?>");
		this.product = product;
	}

	public final void setProduct_type(int product_type) {
		this.product_type = product_type;
	}

	public final void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public final void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public final void setSide(Side side) {
		this.side = side;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setUnid(int unid) {
		this.unid = unid;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setUser_url(String user_url) {
		this.user_url = user_url;
	}

	public final void setViews(int views) {
		this.views = views;
	}

	public final void setWid(int wid) {
		this.wid = wid;
	}

	public final void set_focus(boolean is_focus) {
		this.is_focus = is_focus;
	}

	public final void set_official(int is_official) {
		this.is_official = is_official;
	}

	public final void set_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public final void set_self(boolean is_self) {
		this.is_self = is_self;
	}

	public final void set_shop(boolean is_shop) {
		this.is_shop = is_shop;
	}
}
