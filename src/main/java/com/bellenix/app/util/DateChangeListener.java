/*
 * Copies the year, zero-based month and day picked in the DatePicker into the owning dialog's
 * shared dateTime, then calls its onPrepare hook.
 */
package com.bellenix.app.util;

import android.widget.DatePicker;

class DateChangeListener implements DatePicker.OnDateChangedListener {
	final DateTimeDialog owner;

	DateChangeListener(DateTimeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDateChanged(DatePicker picker, int year, int monthOfYear,
			int dayOfMonth) {
		owner.dateTime.year = year;
		owner.dateTime.month = monthOfYear;
		owner.dateTime.monthDay = dayOfMonth;

		// 日期改变的事件
		owner.onPrepare();
	}
}
