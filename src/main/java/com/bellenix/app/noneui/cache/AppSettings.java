/*
 * Keeps the app's account and preference values in memory and mirrors them into one private
 * SharedPreferences file. load() fills the fields from that file, and it must run before any
 * indicator method because only load() allocates notificationEnabled. Setters update the field and
 * write the key at once with commit(). The string, uid, token-date and expiry getters lazily
 * reread their key while the field still holds its unset value (null or 0). The indicator methods
 * keep notificationEnabled parallel to indicatorNames by index.
 */
package com.bellenix.app.noneui.cache;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TimeFormatException;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

public class AppSettings {
	String cid = null;
	String sig = null;

	private int uid = 0;
	String token = null;
	DateTime tokenReqDate = null;
	int tokenExpInSeconds = 0;

	/**
	 * flags and loggedState live only in memory; nothing in this class writes them to the
	 * preference file.
	 */
	public int flags = 0;
	public int loggedState = 0;

	String deviceInfo = null;
	String indicatorKey = null;

	String loginPhone = null;
	String passwd = null;
	String huanXId = null;
	String huanXPwd = null;
	String newSysVersion = null;

	/**
	 * Order matters: index i here is the slot notificationEnabled[i], and each name is also used
	 * directly as that flag's preference key.
	 */
	String[] indicatorNames = new String[] {
			"INDICATOR_CREATE_OUTTING",
			"INDICATOR_LEFT_MENU",
			"INDICATOR_CHANGE_TAB",
			"INDICATOR_SEND_PM",
			"INDICATOR_ADD_FRIEND",
			"INDICATOR_CREATE_OUTTING_STEPS",
			"INDICATOR_HD_DETAIL_ACTION_MEMU",
			"INDICATOR_HD_DETAIL_LEFT_MEMU",
			"INDICATOR_HD_DETAIL_CHANGE_TAB",
			"INDICATOR_HD_DETAIL_SHOW_NOTIFICATION",
			"INDICATOR_HD_DETAIL_SHOW_MEMBERS",
	};
	/**
	 * Null until load() runs, then one slot per entry of indicatorNames.
	 */
	boolean[] notificationEnabled;
	/**
	 * Set only by setNotificationEnabled and never persisted.
	 */
	boolean tmpFlag = false;

	/**
	 * Starts at 1, so with nothing stored the first nextLocalTmpId() returns 2.
	 */
	int localTmpId = 1;

	public static int DEFAULT_SAMPLE_SIZE = 5;

	boolean soundEnabled = true;
	boolean vibrateEnabled = true;

	DateTime startTime = null;
	DateTime endTime = null;

	/**
	 * Each current field value is passed as the default, so a key missing from the file leaves
	 * that field as it was. Indicator flags are the exception: a missing key becomes true.
	 */
	public void load() {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("com.bellenix.app.noneui.MyApplication_setting", Activity.MODE_PRIVATE);
		this.cid = sp.getString("cid", this.cid);
		this.sig = sp.getString("sig", this.sig);
		this.uid = sp.getInt("uid", this.uid);
		this.token = sp.getString("token", this.token);
		// The token request time is stored as an RFC 3339 string and parsed back into a DateTime
		// here.
		String tokenReqDateStr = sp.getString("token_req_date", null);
		if (tokenReqDateStr == null) {
			this.tokenReqDate = null;
		} else {
			this.tokenReqDate = new DateTime();
			this.tokenReqDate.parse3339(tokenReqDateStr);
		}
		this.tokenExpInSeconds = sp.getInt("tokenExpInSeconds",
				this.tokenExpInSeconds);

		this.loginPhone = sp.getString("loginPhone", this.loginPhone);
		this.passwd = sp.getString("passwd", this.passwd);
		this.huanXId = sp.getString("huanXID", this.huanXId);
		this.huanXPwd = sp.getString("huanXPwd", this.huanXPwd);
		this.newSysVersion = sp.getString("newSysVer", this.newSysVersion);

		this.localTmpId = sp.getInt("localTmpID", this.localTmpId);

		this.soundEnabled = sp.getBoolean("soundEnable", this.soundEnabled);
		this.vibrateEnabled = sp.getBoolean("vibrateEnable", this.vibrateEnabled);

		notificationEnabled = new boolean[indicatorNames.length];
		for (int i = 0; i < indicatorNames.length; ++i) {
			notificationEnabled[i] = sp.getBoolean(indicatorNames[i], true);
		}
	}

	public void setUid(int uid) {
		this.uid = uid;
		this.saveInt("uid", uid);
	}

	public void setToken(String token) {
		this.token = token;
		this.saveString("token", token);
	}

	/**
	 * saveInt, saveString and saveBoolean all open the same preference file and use commit(), so
	 * the write is finished when the call returns.
	 */
	public void saveInt(String key, int value) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("com.bellenix.app.noneui.MyApplication_setting", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveString(String key, String value) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("com.bellenix.app.noneui.MyApplication_setting", Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void saveBoolean(String key, boolean value) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("com.bellenix.app.noneui.MyApplication_setting", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Writes the key once itself, then setIndicator writes it again and updates the in-memory flag
	 * only if the key is an indicator name. Any other key is only persisted.
	 */
	public void putBoolean(String key, boolean value) {
		saveBoolean(key, value);
		setIndicator(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return readBoolean(key, defaultValue);
	}

	/**
	 * Reads the in-memory indicator flags, not the file, so an unknown key gives false here, while
	 * the two-argument overload reads the stored value.
	 */
	public boolean getBoolean(String key) {
		return isIndicatorOn(key);
	}

	public boolean getFlag(String key) {
		return isIndicatorOn(key);
	}

	public boolean isIndicatorShown(String key) {
		return isIndicatorOn(key);
	}

	public void setBoolean(String key, boolean value) {
		setIndicator(key, value);
	}

	public void setIndicatorShown(String key, boolean value) {
		setIndicator(key, value);
	}

	public int getState() {
		return loggedState;
	}

	public void setState(int state) {
		loggedState = state;
	}

	public int getUserId() {
		return getUid();
	}

	public void setPassword(String passwd) {
		setPasswd(passwd);
	}

	public boolean isRingEnabled() {
		return isSoundEnabled();
	}

	/**
	 * Touches only tmpFlag, not the per-indicator flags.
	 */
	public void setNotificationEnabled(boolean enabled) {
		tmpFlag = enabled;
	}

	public int readInt(String key, int defaultValue) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("com.bellenix.app.noneui.MyApplication_setting", Activity.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	/**
	 * Null means not yet read. A missing key caches "" so later calls skip the file.
	 */
	public String getCid() {
		if (cid == null) {
			cid = this.readString("cid", "");
		}

		return cid;
	}

	public String readString(String key, String defaultValue) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("com.bellenix.app.noneui.MyApplication_setting", Activity.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public void setTokenExpInSeconds(int tokenExpInSeconds) {
		this.tokenExpInSeconds = tokenExpInSeconds;
		this.saveInt("tokenExpInSeconds", tokenExpInSeconds);
	}

	/**
	 * The string is parsed before it is saved, so text that fails to parse never reaches the
	 * preference file; the TimeFormatException is only logged as a warning.
	 */
	public void setTokenReqDate(String dateStr) {
		if (this.tokenReqDate == null) {
			this.tokenReqDate = DateTime.create();
		}
		try {
			this.tokenReqDate.parse3339(dateStr);

			this.saveString("token_req_date", dateStr);
		} catch (TimeFormatException e) {
			Logger.log(Logger.levelWarn, "Setting",
					String.format("setTokenReqDate failed to parse str: %s", dateStr));
		}
	}

	public void setSoundEnabled(boolean value) {
		this.saveBoolean("soundEnable", value);
		this.soundEnabled = value;
	}

	public boolean readBoolean(String key, boolean defaultValue) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("com.bellenix.app.noneui.MyApplication_setting", Activity.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * 0 counts as unset, so each call rereads the file until a non-zero uid is stored.
	 */
	public int getUid() {
		if (uid == 0) {
			uid = this.readInt("uid", 0);
		}

		return uid;
	}

	public void setHuanXIdValue(String value) {
		this.deviceInfo = value;
	}

	/**
	 * A null type applies the value to every indicator. Otherwise the first exact name match is
	 * updated and saved, and an unknown type changes nothing.
	 */
	public void setIndicator(String type, boolean enabled) {
		if (type != null) {
			for (int i = 0; i < indicatorNames.length; ++i) {
				if (indicatorNames[i].compareTo(type) == 0) {
					notificationEnabled[i] = enabled;
					this.saveBoolean(type, enabled);
					break;
				}
			}
		} else {
			for (int i = 0; i < indicatorNames.length; ++i) {
				notificationEnabled[i] = enabled;
				this.saveBoolean(indicatorNames[i], enabled);
			}
		}
	}

	public void setVibrateEnabled(boolean enabled) {
		this.vibrateEnabled = enabled;

		this.saveBoolean("vibrateEnable", enabled);
	}

	/**
	 * Always reads the file, bypassing the cached uid field.
	 */
	public int getStoredUid() {
		return this.readInt("uid", 0);
	}

	public void setIndicatorKey(String key) {
		this.indicatorKey = key;
	}

	public String getSig() {
		if (sig == null) {
			sig = this.readString("sig", "");
		}

		return sig;
	}

	/**
	 * The number is normalized first, so the field and the stored value hold the same normalized
	 * text.
	 */
	public void setLoginPhone(String loginPhone) {
		this.loginPhone = AppUtils.normalizePhone(loginPhone);
		this.saveString("loginPhone", this.loginPhone);
	}

	public String getToken() {
		if (token == null) {
			this.token = this.readString("token", "");
		}

		return token;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
		this.saveString("passwd", passwd);
	}

	/**
	 * Parses the same way load() does; if the key is absent the field stays null and the file is
	 * reread on the next call.
	 */
	public DateTime getTokenReqDate() {
		if (tokenReqDate == null) {
			String tokenReqDateStr = this.readString("token_req_date", null);
			if (tokenReqDateStr == null) {
				this.tokenReqDate = null;
			} else {
				this.tokenReqDate = new DateTime();
				this.tokenReqDate.parse3339(tokenReqDateStr);
			}
		}

		return tokenReqDate;
	}

	public void setHuanXId(String huanXId) {
		this.huanXId = huanXId;
		this.saveString("huanXID", huanXId);
	}

	/**
	 * 0 is treated as unset and triggers a reread of the stored expiry.
	 */
	public int getTokenExpInSeconds() {
		if (tokenExpInSeconds == 0) {
			this.tokenExpInSeconds = this.readInt("tokenExpInSeconds", 0);
		}
		return tokenExpInSeconds;
	}

	public void setHuanXPwd(String huanXPwd) {
		this.huanXPwd = huanXPwd;
		this.saveString("huanXPwd", huanXPwd);
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setNewSysVersion(String version) {
		this.newSysVersion = version;

		this.saveString("newSysVer", version);
	}

	public String getLoginPhone() {
		if (loginPhone == null) {
			this.loginPhone = this.readString("loginPhone", "");
		}
		return this.loginPhone;
	}

	/**
	 * A null type is true only if every flag is true (also true for an empty array). A name not in
	 * indicatorNames gives false.
	 */
	public boolean isIndicatorOn(String type) {
		boolean enabled = false;
		if (type == null) {
			enabled = true;
			for (boolean enabledFlag : notificationEnabled) {
				if (!enabledFlag) {
					enabled = false;
					break;
				}
			}
		} else {
			for (int i = 0; i < indicatorNames.length; ++i) {
				if (indicatorNames[i].compareTo(type) == 0) {
					enabled = notificationEnabled[i];
					break;
				}
			}
		}

		return enabled;
	}

	public String getPasswd() {
		if (passwd == null) {
			this.passwd = this.readString("passwd", "");
		}
		return passwd;
	}

	public String getHuanXId() {
		if (huanXId == null) {
			this.huanXId = this.readString("huanXID", "");
		}

		return huanXId;
	}

	public String getHuanXPwd() {
		if (huanXPwd == null) {
			this.huanXPwd = this.readString("huanXPwd", "");
		}

		return huanXPwd;
	}

	/**
	 * Synchronized so concurrent callers get distinct values; e.g. with 7 stored, this stores and
	 * returns 8.
	 */
	public synchronized int nextLocalTmpId() {
		localTmpId++;
		this.saveInt("localTmpID", localTmpId);
		return localTmpId;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}
}
