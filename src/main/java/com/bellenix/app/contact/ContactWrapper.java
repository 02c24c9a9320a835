/*
 * Adapts an Outting to contact-style accessors, mapping each contact field onto a differently
 * named Outting field, and collects invitee ids from ContactItem lists. The no-argument
 * constructor creates a fresh Outting for the current user, and getProfile and getOuting return
 * the same object.
 */
package com.bellenix.app.contact;

import android.graphics.Bitmap;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.DateTime;

import java.io.Serializable;
import java.util.List;

public class ContactWrapper  implements Serializable {
	public Outting profile = null;

	public ContactWrapper() {
		profile =new Outting(DataStore.getCurrentUserId());
	}

	public ContactWrapper(Outting p) {
		super();
		this.profile = p;
	}

	public Bitmap loadAvatar(String fileName) {
		return profile.loadPic(fileName);
	}

	public Outting getProfile() {
		return profile;
	}

	public Outting getOuting() {
		return profile;
	}

	/**
	 * Each element must be a ContactItem; its profile's object id is added as an invitee, in list
	 * order.
	 */
	public void updateIds(List members)
	{
		for (int i=0;i<members.size();i++)
        {
            profile.addInvitee(((ContactItem) members.get(i)).getProfile().getObjId());
        }
	}

	// 以下函数代理 profile 字段返回值

	public String getNickname() {
		return profile.getTitle();
	}

	public void setNickname(String nickname) {
		profile.setTitle(nickname);
	}

	public String getGender() {
		return profile.getDetail();
	}

	public void setGender(String gender) {
		profile.setDetail(gender);
	}

	/**
	 * Reads the status text, while setPhoneNumber writes the place, so a number set there comes
	 * back from getRegion, not from this getter.
	 */
	public String getPhoneNumber() {
		return profile.getStatusText(true);
	}

	public void setPhoneNumber(String num) {
		profile.setPlace(num);
	}

	public String getRemark() {
		return profile.formatStartDate(null);
	}

	public String getRegion() {
		return profile.getPlace();
	}

	/**
	 * Album and photos return the Outting's start and end dates.
	 */
	public DateTime getAlbum() {
		return profile.getStartDate();
	}

	public DateTime getPhotos() {
		return profile.getEndDate();
	}

}
