/*
 * Fan-group response extending BaseResult with totals, rank, membership flag, a nested Group and
 * price fields.
 */
package com.rensatro.tklive.model;

public class FansGroup extends BaseResult {

	public int gang_total;
	public String gang_name;
	public int rank;
	public boolean is_gang;
	public String gang_tips_url;
	public Group group;
	public String unit;
	public String amount;
	public String price;

	/**
	 * Group details nested inside the response; all ids are strings.
	 */
	public static class Group {
		public String id;
		public int group_prop;
		public String icon;
		public String popularity;
		public String title;
		public String unid;
		public String wid;
	}
}
