/*
 * Holds two independent paged states for products, the main list and search results, and carries
 * both across Parcel boundaries. Each state keeps its list, offset, more-pages flag and requested
 * flag. resetSearch clears only the search half, so the main list survives a new search.
 */
package com.rensatro.tklive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块：商品
 * 功能说明：仅用于列表显示与记录
 */
public class CommodityListData implements Parcelable {

	/*================================================商品列表===============================================*/
	/**
	 * 商品列表，在分页查询时需要保留
	 */
	public List<Commodity> list = new ArrayList<>();
	/**
	 * 是否还有商品未显示，在分页查询时需要保留
	 */
	public boolean hasMore;
	/**
	 * 商品列表查询分页，在分页查询时需要保留
	 */
	public int offset;
	/**
	 * 是否已请求过商品列表
	 */
	public boolean isRequested;
	/*================================================搜索结果===============================================*/
	/**
	 * 搜索结果列表
	 */
	public List<Commodity> searchList = new ArrayList<>();
	/**
	 * 是否还有商品未显示
	 */
	public boolean searchHasMore;
	/**
	 * 查询分页，在分页查询时需要保留
	 */
	public int searchOffset;
	/**
	 * 是否已请求过搜索结果列表
	 */
	public boolean isSearchRequested;

	/**
	 * 搜索后才需要调用此方法
	 */
	public void resetSearch() {
		// Clears the search fields back to their initial values, so the next search page request
		// starts from offset 0 with an empty list.
		searchList.clear();
		searchOffset = 0;
		searchHasMore = false;
		isSearchRequested = false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must exactly match the Parcel constructor's reads; a swap would shift
		// every later value. Booleans are written as bytes, 1 or 0.
		dest.writeInt(this.offset);
		dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
		dest.writeList(this.list);
		dest.writeByte(this.isRequested ? (byte) 1 : (byte) 0);
		dest.writeInt(this.searchOffset);
		dest.writeByte(this.searchHasMore ? (byte) 1 : (byte) 0);
		dest.writeList(this.searchList);
		dest.writeByte(this.isSearchRequested ? (byte) 1 : (byte) 0);
	}

	public CommodityListData() {
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them; any nonzero byte reads as true.
	 */
	protected CommodityListData(Parcel in) {
		this.offset = in.readInt();
		this.hasMore = in.readByte() != 0;
		// A fresh list replaces the field initializer's list before readList fills it. Commodity
		// is Serializable, not Parcelable, so its entries travel through Java serialization.
		this.list = new ArrayList<Commodity>();
		in.readList(this.list, Commodity.class.getClassLoader());
		this.isRequested = in.readByte() != 0;
		this.searchOffset = in.readInt();
		this.searchHasMore = in.readByte() != 0;
		this.searchList = new ArrayList<Commodity>();
		in.readList(this.searchList, Commodity.class.getClassLoader());
		this.isSearchRequested = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Parcelable; the framework uses it to rebuild instances from the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CommodityListData> CREATOR = new Parcelable.Creator<CommodityListData>() {
		@Override
		public CommodityListData createFromParcel(Parcel source) {
			return new CommodityListData(source);
		}

		@Override
		public CommodityListData[] newArray(int size) {
			return new CommodityListData[size];
		}
	};
}
