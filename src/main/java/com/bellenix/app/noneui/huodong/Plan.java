/*
 * Holds one timed step of an activity plan tied to its Outting; Outting builds plans from JSON
 * with setTime and setContent and copies them with the two-argument constructor.
 */
package com.bellenix.app.noneui.huodong;

import android.util.TimeFormatException;

import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

public class Plan {
	final Outting outting;
	public DateTime time;
	public String content;
	
	/**
	 * Starts at the activity's start date, which getStartDate fills with the current time when
	 * unset.
	 */
	public Plan(Outting o)
	{
		outting = o;
		time = new DateTime(o.getStartDate());
		content = "";
	}
	
	/**
	 * A null time in p stays null here.
	 */
	public Plan(Outting o, Plan p)
	{
		outting = o;
		content = p.content;
		time = p.time == null ? null : (new DateTime(p.time));
	}
	
	public String getTimeText()
	{
		return time != null ? time.format3339(false) : null;
	}
	
	/**
	 * Null text is ignored; a parse failure is only logged.
	 */
	public void setTime(String timeStr)
	{
		if(timeStr == null) {
			return;
		}
		
		if(time == null) {
			time = new DateTime();
		}
		
		try {
			time.parse3339(timeStr);
		} catch(TimeFormatException e) {
			Logger.log(Logger.levelError, "BMSOutting", "Plan.setmTime TimeFormatException for " + timeStr);
		}
	}

	public void dump(boolean updateOnly) {//测试
		DbDumper.log("Plan.mTime : " + time);
		DbDumper.log("Plan.mContent : " + content);
	}

	public DateTime getTime() {
		return time;
	}

	public void setContent(String c)
	{
		content = c;
	}
	
	public String getContent() {
		return content;
	}

	/**
	 * Formatted time, then the content indented on the next line; getPlansText numbers these.
	 */
	public String getDisplayText() {
		return AppUtils.formatDateTime(getTime()) + "\n  " + getContent() + "\n";
	}
}
