/*
 * Response extending BaseResp with a unid and a wid string.
 */
package com.rensatro.tklive.model;

public class ChgYysResp extends BaseResp {
	private String unid;

	private String wid;

	public final String getUnid() {
		return this.unid;
	}

	public final String getWid() {
		return this.wid;
	}

	public final void setUnid(String unid) {
		this.unid = unid;
	}

	public final void setWid(String wid) {
		this.wid = wid;
	}
}
