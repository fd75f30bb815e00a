/*
 * Mutable response envelope holding an error text, error id, ok flag and server time, with final
 * getters and setters that subclasses inherit but cannot override.
 */
package com.rensatro.tklive.model;

public class BaseResp {
	/**
	 * Starts empty rather than null, so callers reading it before any value arrives get "".
	 */
	private String error = "";

	private int errorid;

	private boolean ok;

	private int servertime;

	public final String getError() {
		return this.error;
	}

	public final int getErrorid() {
		return this.errorid;
	}

	public final boolean getOk() {
		return this.ok;
	}

	public final int getServertime() {
		return this.servertime;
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
