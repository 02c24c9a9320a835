/*
 * Plain holder for one user row: every field is private and reached only through its getter and
 * setter, which store and return the value as given, with no checks, copying or conversion.
 * Nothing in it ties one field to another, such as state to logonState or contact to contactState.
 */
package com.bellenix.app.noneui.storage.data;

/**
 * Row of bugle_user and bugle_draft_user.
 */
public class User {
	/**
	 * Boxed Long fields read null until set; callers that unbox them, as in arithmetic or a
	 * comparison with a long, must check for null first.
	 */
	private Long id;
	private Long province;
	private Long city;
	private Long contactState;
	/**
	 * Stored as given; this class neither sets it from a clock nor checks its range.
	 */
	private Long timestamp;
	/**
	 * Primitive, so an unset state reads 0 and cannot be told apart from a stored 0.
	 */
	private int state;
	private String loginName;
	private String displayName;
	/**
	 * Both password fields are plain strings held and returned as stored; the getters hand back
	 * the same reference that was set.
	 */
	private String userPassword;
	private String userNameEasemob;
	private String userPasswordEasemob;
	/**
	 * The three image URL fields are independent; setting one does not fill the others.
	 */
	private String imgSmallUrl;
	private String imgLargeUrl;
	private String imgHdUrl;
	/**
	 * Kept as text, so leading zeros or a plus sign come back unchanged.
	 */
	private String mobileNumber;
	private String email;
	private String gender;
	private String location;
	/**
	 * The three date fields are strings with no parsing here, so their format is whatever the
	 * setter was given.
	 */
	private String registerDate;
	private String lastLogonDate;
	private String lastAccessDate;
	private String lastLogonIp;
	private String logonState;
	private String roles;
	private String description;
	private String myOutings;
	/**
	 * The two booleans read false until set.
	 */
	private boolean registered;
	private boolean contact;

	public Long getId() {
		return id;
	}

	/**
	 * Accepts null, which clears the id.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public Long getProvince() {
		return province;
	}

	public void setProvince(Long province) {
		this.province = province;
	}

	public Long getCity() {
		return city;
	}

	public void setCity(Long city) {
		this.city = city;
	}

	public Long getContactState() {
		return contactState;
	}

	public void setContactState(Long contactState) {
		this.contactState = contactState;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserNameEasemob() {
		return userNameEasemob;
	}

	public void setUserNameEasemob(String userNameEasemob) {
		this.userNameEasemob = userNameEasemob;
	}

	public String getUserPasswordEasemob() {
		return userPasswordEasemob;
	}

	public void setUserPasswordEasemob(String userPasswordEasemob) {
		this.userPasswordEasemob = userPasswordEasemob;
	}

	public String getImgSmallUrl() {
		return imgSmallUrl;
	}

	public void setImgSmallUrl(String imgSmallUrl) {
		this.imgSmallUrl = imgSmallUrl;
	}

	public String getImgLargeUrl() {
		return imgLargeUrl;
	}

	public void setImgLargeUrl(String imgLargeUrl) {
		this.imgLargeUrl = imgLargeUrl;
	}

	public String getImgHdUrl() {
		return imgHdUrl;
	}

	public void setImgHdUrl(String imgHdUrl) {
		this.imgHdUrl = imgHdUrl;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getLastLogonDate() {
		return lastLogonDate;
	}

	public void setLastLogonDate(String lastLogonDate) {
		this.lastLogonDate = lastLogonDate;
	}

	public String getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(String lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	public String getLastLogonIp() {
		return lastLogonIp;
	}

	public void setLastLogonIp(String lastLogonIp) {
		this.lastLogonIp = lastLogonIp;
	}

	public String getLogonState() {
		return logonState;
	}

	public void setLogonState(String logonState) {
		this.logonState = logonState;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMyOutings() {
		return myOutings;
	}

	public void setMyOutings(String myOutings) {
		this.myOutings = myOutings;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean isContact() {
		return contact;
	}

	public void setContact(boolean contact) {
		this.contact = contact;
	}
}
