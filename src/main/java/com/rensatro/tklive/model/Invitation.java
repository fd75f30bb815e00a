/*
 * Invitation ranking row with xuid, total count, name, picture and rank.
 */
package com.rensatro.tklive.model;

public class Invitation {

	public String xuid;
	public int total;
	public String name;
	public String thumb_pic;
	public int rank;

}
