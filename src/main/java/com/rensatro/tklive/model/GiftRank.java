/*
 * Gift ranking row with user picture, xuid, total, name and rank.
 */
package com.rensatro.tklive.model;

public class GiftRank {

	public String thumb_pic;
	public String xuid;
	public String total;
	public String name;
	public int rank;
}
