/*
 * Captcha response giving a request id and a URL, both set to empty strings and exposed without
 * setters.
 */
package com.rensatro.tklive.model;

public final class Captcha extends BaseResult {
	private final String request_id;

	private final String url;

	public Captcha() {
		this.request_id = "";
		this.url = "";
	}

	public final String getRequest_id() {
		return this.request_id;
	}

	public final String getUrl() {
		return this.url;
	}
}
