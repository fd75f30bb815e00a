/*
 * Response envelope with the same four fields as BaseResp that also implements the xlib
 * BaseResponse contract. Generic response handling reads getCode, getMessage and isSuccess, which
 * map to errorid, error and ok.
 */
package com.rensatro.tklive.model;

import com.landalin.xlib.http.BaseResponse;

public class BaseResult implements BaseResponse {

	private String error = "";

	private int errorid;

	private boolean ok;

	private int servertime;

	public final String getError() {
		return this.error;
	}

	/**
	 * The error id doubles as the response code.
	 */
	@Override
	public int getCode() {
		return errorid;
	}

	public final int getErrorid() {
		return this.errorid;
	}

	@Override
	public String getMessage() {
		return error;
	}

	public final boolean getOk() {
		return this.ok;
	}

	public final int getServertime() {
		return this.servertime;
	}

	/**
	 * Success is exactly the server's ok flag; errorid is not consulted here.
	 */
	@Override
	public boolean isSuccess() {
		return ok;
	}

	public final void setError(String error) {
		this.error = error;
	}

	public final void setErrorid(int errorid) {
		this.errorid = errorid;
	}

	public final void setOk(boolean ok) {
		this.ok = ok;
	}

	public final void setServertime(int servertime) {
		this.servertime = servertime;
	}
}
