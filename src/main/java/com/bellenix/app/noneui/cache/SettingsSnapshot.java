/*
 * Holds one setting's name, value, label, detail and enabled/changed flags alongside its
 * AppSettings; the constructor sets them to null or false.
 */
package com.bellenix.app.noneui.cache;

public class SettingsSnapshot {
	final AppSettings settings;
	public String name;
	public String value;
	public boolean enabled;
	public boolean changed;
	public String label;
	public String detail;

	public SettingsSnapshot(AppSettings settings) {
		this.settings = settings;

		this.name = null;
		this.value = null;

		this.enabled = false;
		this.changed = false;

		this.label = null;
		this.detail = null;
	}
}
