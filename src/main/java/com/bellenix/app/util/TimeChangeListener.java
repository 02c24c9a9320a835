/*
 * Copies the hour and minute picked in the TimePicker into the owning dialog's shared dateTime,
 * then calls its onPrepare hook.
 */
package com.bellenix.app.util;

import android.widget.TimePicker;

class TimeChangeListener implements TimePicker.OnTimeChangedListener {
	final DateTimeDialog owner;

	TimeChangeListener(DateTimeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeChanged(TimePicker picker, int hour, int minute) {
		owner.dateTime.hour = hour;
		owner.dateTime.minute = minute;

		// 时间改变的事件
		owner.onPrepare();
	}
}
