/*
 * Pairs an id with a single string key, sd, as a minimal bean with no logic.
 */
package com.bellenix.app.noneui.data.entity;

/**
 * Row of bugle_sd_notification: a notice key.
 */
public class KeywordEntity {
	private Long id;
	private String sd;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}
}
