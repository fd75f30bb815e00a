/*
 * Holds one web page share: title, description, link and thumbnail URL, plus two load flags and
 * the thumbnail bitmap. Only the four strings go through the parcel, written and read in the same
 * order. A copy rebuilt from a parcel therefore has both flags false and no bitmap.
 */
package com.rensatro.tklive.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享到微信的网页信息：标题、描述、链接和缩略图
 */
public class ShareInfo implements Parcelable {
	private String title;
	private String desc;
	private String link;
	private String imgUrl;
	/**
	 * 缩略图是否已加载（成功或失败）
	 */
	private boolean loadedImg;
	/**
	 * Meant to be set alongside loadedImg when the thumbnail load ended in failure; this class
	 * never sets either flag itself.
	 */
	private boolean loadedImgFailed;
	/**
	 * Not written to the parcel, so it stays with the instance that received it.
	 */
	private transient Bitmap imgBitmap;

	public ShareInfo() {
	}

	/**
	 * The read order must match writeToParcel exactly: title, desc, link, imgUrl.
	 */
	protected ShareInfo(Parcel in) {
		title = in.readString();
		desc = in.readString();
		link = in.readString();
		imgUrl = in.readString();
	}

	public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
		@Override
		public ShareInfo createFromParcel(Parcel in) {
			return new ShareInfo(in);
		}

		@Override
		public ShareInfo[] newArray(int size) {
			return new ShareInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(link);
		dest.writeString(imgUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLink() {
		return link;
	}

	/**
	 * No setter exists for link or imgUrl; within this class, only the parcel constructor fills
	 * them.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public boolean isLoadedImg() {
		return loadedImg;
	}

	public void setLoadedImg(boolean loadedImg) {
		this.loadedImg = loadedImg;
	}

	public boolean isLoadedImgFailed() {
		return loadedImgFailed;
	}

	public void setLoadedImgFailed(boolean loadedImgFailed) {
		this.loadedImgFailed = loadedImgFailed;
	}

	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
}
