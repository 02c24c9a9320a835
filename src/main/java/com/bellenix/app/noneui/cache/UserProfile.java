/*
 * Holds a user's profile on top of BmsObject, whose object id serves as the user id, and uses
 * DataStore for the friend, stranger and friendship-timestamp bookkeeping. Login status lives in
 * state: 4 and 5 count as logged in, 5 as verified, 0 as logged out, and 1 is the initial value.
 * Owned outtings are a string in either bracketed JSON form or bare comma form, and
 * addOwnedOutting accepts both. resolveDisplayName chooses the shown name and may overwrite
 * displayName with a contact name looked up by phone number.
 */
package com.bellenix.app.noneui.cache;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class UserProfile extends BmsObject {
	String loginName = null;
	String displayName = null;
	boolean registered = false;
	int state = 1;
	String phoneNumber = null;
	String ownedOuttings = null;

	int province = 0;
	int city = 0;
	String location = null;
	String description = null;
	String email = null;
	String gender = "n";

	/**
	 * The object id starts at 0 until a real id is assigned.
	 */
	public UserProfile() {
		super(20);

		this.setObjId(0);
	}

	/**
	 * Copies only displayName, description and gender; login name, phone number, state and
	 * location are left untouched.
	 */
	public void copyIdentity(UserProfile rhs) {
		this.displayName = rhs.displayName;

		this.description = rhs.description;
		this.gender = rhs.gender;
	}

	/**
	 * Marks the profile logged in, with saving, then removes the DataStore stranger entry found by
	 * this profile's phone number.
	 */
	public void reloadLoginState() {
		setLoggedIn(true, true);

		UserProfile stranger = DataStore.getStrangerByName(phoneNumber);
		DataStore.removeStranger(stranger);
	}

	public String getOwnedOuttings() {
		return ownedOuttings;
	}

	/**
	 * A null rhs is ignored. Base-class fields are copied before the identity fields.
	 */
	public void copyFrom(UserProfile rhs) {
		if (rhs != null) {
			super.copyFrom(rhs);
			copyIdentity(rhs);
		}
	}

	@Override
	public void dump(boolean before) {
		DbDumper.log("Profile.mLoginName : " + loginName);
		DbDumper.log("Profile.mDisplayName : " + displayName);
		DbDumper.log("Profile.mRegistered : " + String.valueOf(registered));
		DbDumper.log("Profile.mState : " + String.valueOf(state));
		DbDumper.log("Profile.mPhoneNumber : " + phoneNumber);
		DbDumper.log("Profile.mOwnedOuttings : " + ownedOuttings);
		DbDumper.log("Profile.mProvince : " + String.valueOf(province));
		DbDumper.log("Profile.mCity : " + String.valueOf(city));
		DbDumper.log("Profile.mLocation : " + location);
		DbDumper.log("Profile.mDesc : " + description);
		DbDumper.log("Profile.mEmail : " + email);
		DbDumper.log("Profile.mGender : " + gender);

		super.dump(before);
	}

	/**
	 * With save set and a real change in login status, the DataStore friendship timestamp is
	 * increased by one. Logging in sets 4 only from a logged-out state, so a verified 5 stays 5;
	 * logging out always sets 0.
	 */
	public void setLoggedIn(boolean loggedIn, boolean save) {
		if (save && isLoggedIn() != loggedIn) {
			long ts = DataStore.getFriendshipTs();
			DataStore.setFriendshipTs(ts + 1, true);
		}

		if (loggedIn) {
			if (!isLoggedIn()) state = 4;
		} else {
			state = 0;
		}
	}

	public void mergeFrom(UserProfile rhs) {
		if (rhs != null) {
			super.mergeFrom(rhs);
			copyIdentity(rhs);
		}
	}

	public void setRegistered(boolean mRegistered) {
		this.registered = mRegistered;
	}

	public void onLoginChanged(boolean loggedIn) {
	}

	/**
	 * The argument becomes the object id before the profile is stored as a friend. Afterwards only
	 * the initial state 1 is turned into 0.
	 */
	public void setStateAndSave(int state) {
		this.setObjId(state);
		DataStore.putFriend(this);
		if (this.state == 1) {
			this.state = 0;
		}
	}

	/**
	 * With nothing stored yet, adding 5 gives "[5]".
	 */
	public void addOwnedOutting(int outtingId) {
		if (this.ownedOuttings == null) {
			this.ownedOuttings = "[" +
					String.valueOf(outtingId) +
					"]";
		} else {
			// If the stored text is not valid JSON, the exception is swallowed and ownedOuttings
			// stays unchanged.
			try {
				JSONArray array;
				if (this.ownedOuttings.endsWith("]")) {
					array = new JSONArray(this.ownedOuttings);
				} else {
					// The bare form from setOwnedOuttingsFromArray is wrapped first; e.g. "3,7"
					// plus 9 becomes "[3,7,9]", now in bracketed form.
					array = new JSONArray("[" + this.ownedOuttings + "]");
				}

				array.put(outtingId);
				this.ownedOuttings = array.toString();
			} catch (JSONException e) {
			}
		}
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public void setLoginName(String mLoginName) {
		this.loginName = mLoginName;
	}

	public void setCity(int city) {
		this.city = city;
	}

	/**
	 * Null is ignored, and one leading dot is stripped, so ".Ann" is stored as "Ann".
	 */
	public void setDisplayName(String displayName) {
		if (displayName != null) {
			if (!displayName.startsWith(".")) {
				this.displayName = displayName;
			} else {
				this.displayName = displayName.substring(1);
			}
		}
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = AppUtils.normalizePhone(phoneNumber);
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Drops this user's friend entry from DataStore by object id.
	 */
	public void refreshDisplayCopy() {
		DataStore.removeFriend(this.getObjId());
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginName() {
		return this.loginName;
	}

	public void setGender(String newGender) {
		this.gender = newGender;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setOwnedOuttings(String ownedOuttings) {
		this.ownedOuttings = ownedOuttings;
	}

	/**
	 * Stores the array without its brackets, e.g. [3,7] becomes "3,7". An empty array keeps the
	 * previous value.
	 */
	public void setOwnedOuttingsFromArray(JSONArray outtingIds) {
		if (outtingIds.length() != 0) {
			String s = outtingIds.toString();
			this.ownedOuttings = s.substring(1, s.length() - 1);
		}
	}

	public int getUserId() {
		return getObjId();
	}

	public String getNickname() {
		return resolveDisplayName();
	}

	public String getName() {
		return this.displayName;
	}

	/**
	 * The current user gets a fixed literal. A missing or empty name falls back to the contact
	 * name for the phone number, and if there is none, to a fixed unknown-user literal. Otherwise
	 * the name may first be replaced by a contact lookup, which changes the stored displayName.
	 */
	public String resolveDisplayName() {
		String result = null;
		if (getObjId() == DataStore.getCurrentUserId()) {
			result = "我";
		} else if (this.displayName == null || this.displayName.length() == 0) {
			// Uses the contact name when the lookup by phone number returns non-empty text.
			if (this.phoneNumber != null && (result = AppUtils.getContactName(MyApplication.getInstance(), this.phoneNumber)).length() != 0) {}
			else {
				result = "未知用户";
			}
		} else {
			// a leading dot means the name is looked up by the phone number
			if (this.displayName.startsWith(".")) {
				String tmpDisplayName = AppUtils.getContactName(MyApplication.getInstance(), this.phoneNumber);
				if (tmpDisplayName.length() != 0) {
					this.displayName = tmpDisplayName;
				}
			} else if (this.isMobileNumber(this.displayName)) {
				// The name itself is looked up as a number and replaced unless the lookup returns
				// the fixed stranger literal.
				String mobileResolution = AppUtils.getContactName(MyApplication.getInstance(), this.displayName);
				if (!mobileResolution.equals("陌生人")) {
					this.displayName = mobileResolution;
				}
			}

			result = this.displayName;
		}

		return result;
	}

	/**
	 * For example, "+8613..." and "8613..." match because a 1 follows the prefix, and "13..."
	 * matches outright; "+8620..." does not.
	 */
	protected boolean isMobileNumber(String str) {
		boolean result = false;
		if (str.startsWith("+86")) {
			if (str.startsWith("1", 3)) result = true;
		} else if (str.startsWith("86")) {
			if (str.startsWith("1", 2)) result = true;
		} else if (str.startsWith("1")) {
			result = true;
		}

		return result;
	}

	public boolean isRegistered() {
		return registered;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public int getProvince() {
		return this.province;
	}

	public int getCity() {
		return this.city;
	}

	public String getLocation() {
		return this.location;
	}

	public String getDescription() {
		return this.description;
	}

	public String getEmail() {
		return this.email;
	}

	public String getGender() {
		return this.gender;
	}

	/**
	 * 4 is set by setLoggedIn; 5 also counts and is the only state that isVerified accepts.
	 */
	public boolean isLoggedIn() {
		return (state == 5 ||
				state == 4);
	}

	public boolean isVerified() {
		return (state == 5);
	}
	public int getState() {
		return this.state;
	}
}
