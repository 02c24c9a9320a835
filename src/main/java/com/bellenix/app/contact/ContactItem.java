/*
 * Wraps a UserProfile and gives list-friendly getters for its display name, description, phone
 * number and first picture, each reading the wrapped profile directly.
 */
package com.bellenix.app.contact;

import android.graphics.Bitmap;

import com.bellenix.app.noneui.cache.UserProfile;

import java.io.Serializable;

public class ContactItem implements Serializable{
	public UserProfile profile = null;

	public ContactItem(UserProfile profile) {
		super();
		this.profile = profile;
	}

	public UserProfile getProfile() {
		return profile;
	}

	public String getName() {
		return profile.resolveDisplayName();

	}
	public String getSlogan() {
		return profile.getDescription();
	}
	public String getMobile() {
		return profile.getPhoneNumber();
	}
	/**
	 * Returns the profile's picture at index 0.
	 */
	public Bitmap getAvatar() {
		return profile.getPicAt(0);
	}


}
