package com.bellenix.app.util;

import android.text.format.Time;

/**
 * A Time with a copy constructor and the factories the app uses. month is 0-based, as in Time.
 */
public class DateTime extends Time {

	public DateTime() {
		super();
	}

	public DateTime(DateTime other) {
		super(other);
	}

	/**
	 * An empty time in the default zone, to be filled by parse3339 or set.
	 */
	public static DateTime create() {
		return new DateTime();
	}

	public static DateTime now() {
		DateTime time = new DateTime();
		time.setToNow();
		return time;
	}

	/**
	 * Returns a new time this many hours later; this one stays as it is.
	 */
	public DateTime addHours(int hours) {
		DateTime later = new DateTime(this);
		later.hour += hours;
		later.normalize(false);
		return later;
	}
}
