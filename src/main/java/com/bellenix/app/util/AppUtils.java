/*
 * Static helpers used across the app: alarm scheduling and cancelling through AlarmManager with
 * AlarmActivity as the launched screen, contact lookup, network, locale and storage checks, screen
 * metrics, and formatting of times, money, percentages and phone numbers. Locations travel as
 * strings. formatLocation writes "baidu::lat::lng::address" and parseLocation reads that back into
 * a LocationInfo, while requestLocation starts a Baidu LocationClient whose LocationReceiver posts
 * one result to a Handler. scheduleAlarm, cancelAlarmByCode and cancelAlarm all match alarms by
 * request code on an AlarmActivity intent, so an alarm set with a code can later be cancelled by
 * that code alone. Most helpers that take a Context or Activity do nothing, or return a fallback
 * value, when it is null.
 */
package com.bellenix.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.TypedValue;
import android.view.Menu;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.bellenix.app.activity.AlarmActivity;
import com.bellenix.app.noneui.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppUtils {

	/**
	 * 获取屏幕状态栏高度
	 * 
	 * @return int
	 */
	public static int getStatusBarHeight(Activity activity) {
		// The height is read as the top edge of the decor view's visible display frame, which is
		// the space above the window's visible area.
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}

	/**
	 * 设置在某个时间执行某个Actvity的闹钟
	 */
	public static PendingIntent scheduleAlarm(Context context,
			int notification_id, int outting_id, DateTime fireTime, String title, String msg,Class target, Bundle bundle) {
		// Returns null when the context is null or the fire time has already passed; otherwise
		// returns the PendingIntent that was scheduled.
		PendingIntent pendingIntent = null;
		if(context == null){
			return pendingIntent;
		}
		
		AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// The caller's target intent and bundle are not launched directly. They are nested as the
		// "target_intent" extra of an AlarmActivity intent, together with the title, message,
		// request code and outting_id.
		Intent origIntent = new Intent(context, target);
		if (bundle != null) {
			origIntent.putExtras(bundle);
		}
		
		Intent alarmIntent = new Intent(context, AlarmActivity.class);
		Bundle alarmBundle = new Bundle();
		alarmBundle.putString("title", title);
		alarmBundle.putString("msg", msg);
		alarmBundle.putParcelable("target_intent", origIntent);
		alarmBundle.putInt("request_code", notification_id);
		alarmBundle.putInt("outting_id", outting_id);
		alarmIntent.putExtras(alarmBundle);
		
		
		// notification_id is the request code that identifies this alarm. cancelAlarmByCode
		// rebuilds a PendingIntent with the same code and the AlarmActivity component, and extras
		// take no part in PendingIntent matching, so that is enough to cancel it.
		pendingIntent = PendingIntent.getActivity(context, notification_id,
				alarmIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		DateTime now = new DateTime();
		now.setToNow();
		
		// A past fire time still cancels any alarm under this request code before returning null,
		// so rescheduling to a past time removes the old alarm.
		if(fireTime.toMillis(true) < now.toMillis(true)){
			cancelAlarm(context, pendingIntent);
			pendingIntent = null;
		}else{
			// Clears any earlier alarm under this code before setting the new one, so only one
			// alarm is kept per code.
			cancelAlarm(context, pendingIntent);
			
			// The fire instant is rebuilt from fireTime's fields, with month used as Calendar's
			// zero-based month. Seconds and milliseconds are zeroed, so 14:23:45 fires at
			// 14:23:00.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			
			c.set(Calendar.YEAR, fireTime.year);
			c.set(Calendar.MONTH, fireTime.month);
			c.set(Calendar.DAY_OF_MONTH, fireTime.monthDay);
			c.set(Calendar.HOUR_OF_DAY, fireTime.hour);
			c.set(Calendar.MINUTE, fireTime.minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			//设置闹钟单次提醒
			 m.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
			 pendingIntent);
		}
		
		return pendingIntent;

	}
		
	/**
	 * 将图片缩放到指定大小
	 * 
	 * @param origin
	 *            原图
	 * @param newWidth
	 *            目标宽度
	 * @param newHeight
	 *            目标高度
	 * @return 新的bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		// Each axis is scaled separately and the aspect ratio is not kept. For example, 200x100 to
		// 50x50 gives factors 0.25 and 0.5. The false argument turns off filtering.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height,
				matrix, false);
		return newBM;
	}

	/**
	 * 解析地理位置
	 * 
	 * @param locationEncr
	 *            编码后的位置字符串
	 * @return 解析后的地址
	 */
	public static LocationInfo parseLocation(String locationEncr) {
		// A null string yields an empty address at coordinates 0,0.
		if (locationEncr == null) {
			return new LocationInfo();
		}		
		LocationInfo result = new LocationInfo();
		// The expected shape is prefix::latitude::longitude::address, as written by
		// formatLocation. parts[0] is never read.
		String[] parts = locationEncr.split("::");
		// For example, "baidu::39.9::116.4::Main St" splits into four parts, giving address "Main
		// St", latitude 39.9 and longitude 116.4. A non-numeric coordinate makes Double.valueOf
		// throw NumberFormatException, which is not caught here.
		if (parts.length == 4) {
			// 如果经纬度信息有了的话，就直接进行解析
			result.address = parts[3];
			result.latLng = new LatLng(Double.valueOf(parts[1]),
					Double.valueOf(parts[2]));
		} else if (parts.length == 3) {//百度的情况分两种，一种是有地址解析的，有详细地址，第二种是只有经纬度没有详细地址
			// 如果直接返回了结果，就直接进行解析
			result.address = "";
			result.latLng = new LatLng(Double.valueOf(parts[1]),
					Double.valueOf(parts[2]));
		} else if (parts.length == 1) {
			// 未编码的地理位置，直接作为地址
			result.address = locationEncr;
		} else {
			// Two parts, or more than four, return the empty LocationInfo and log a warning.
			// levelWarn is not above levelWarn, so Logger sends no feedback for this.
			String text = String.format("unknown location string %s",
					locationEncr);
			Logger.log(Logger.levelWarn, "decodeLocation", text);
		}
		return result;
	}

	public static LoopCounter createCounter(int limit) {
		return new LoopCounter(limit);
	}

	/**
	 * 格式化百分比 返回 35%这种字符串
	 * 
	 */
	public static String formatPercent(float n, float per) {
		// The ratio is truncated, not rounded: 7 of 20 gives "35%", and 0.999 gives "99%". A zero
		// divisor returns an empty string.
		if (per != 0) {
			return String.format("%d%%", (int) (n / per * 100));
		} else {
			return "";
		}
	}

	/**
	 * 根据手机号获取通信录中的用户名称
	 *
	 */
	public static String getContactName(Context ctx, String phone) {
		// "陌生人" is returned when ctx is null, when the cursor is null, or when no contact row
		// matches.
		String ret = "陌生人";
		
		if(ctx == null){
			return ret;
		}

		// 从通讯录的电话表中按号码查询
		Uri uri = Phone.CONTENT_URI;

		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		ContentResolver resolver = MyApplication.getInstance().getContentResolver();
		// NUMBER must equal the given string exactly, so a stored number written with spaces or
		// dashes does not match another form. String.valueOf turns a null phone into "null". The
		// sort makes the first row the alphabetically first display name when several contacts
		// share the number.
		Cursor phonecursor = resolver.query(uri, projection, Phone.NUMBER
				+ " = ?", new String[] { String.valueOf(phone) }, Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC");

		if (phonecursor == null) {
			return ret;
		}
		// The cursor is closed on both the match and no-match paths.
		if (phonecursor.moveToFirst()) {
			ret = phonecursor.getString(phonecursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			phonecursor.close();
		} else {
			phonecursor.close();
		}

		return ret;
	}

	/**
	 * 将地址编码成数据库格式
	 * 
	 */
	public static String formatLocation(LocationInfo locationParsed) {
		// This is the inverse of parseLocation's four-part case. locationParsed and its latLng
		// must be non-null.
		String ret = "baidu::" + locationParsed.latLng.latitude + "::"
				+ locationParsed.latLng.longitude + "::"
				+ locationParsed.address;
		return ret;
	}

	/**
	 * 将DateTime类型的时间格式化为 14:23 这样的格式
	 * 
	 */
	public static String formatTime(DateTime time) {
		if (time == null) {
			return "";
		}

		// Pads both fields to two digits, so hour 9 and minute 5 give "09:05".
		return String.format("%02d:%02d", time.hour, time.minute);
	}

	/**
	 * menu上显示出icon列表。（默认是显示在更多里的）
	 * 
	 */
	public static void showMenuIcons(int featureId, Menu menu) {

		/* 只处理ActionBar的菜单 */
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// The menu is matched by its simple class name, and the hidden setOptionalIconsVisible
			// is called by reflection. Any failure is swallowed, and the menu is left as it was.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 根据唯一标识去除一个已经设定的闹钟
	 */
	public static void cancelAlarmByCode(Context context, int requestCode) {
		if (context != null) {
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Rebuilds a PendingIntent matching scheduleAlarm's by request code and AlarmActivity
			// component, so the alarm is cancelled without the original PendingIntent.
			alarmMgr.cancel(PendingIntent.getActivity(context, requestCode,
					new Intent(context, AlarmActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * 取消一个已经设定的闹钟
	 */
	public static void cancelAlarm(Context context, PendingIntent pIntent) {
		if (context != null) {
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmMgr.cancel(pIntent);
		}
	}

	/**
	 * 请求用户地理位置
	 * 
	 * @param ctx
	 *            上下文
	 * @param handler
	 *            处理函数
	 * @param requestCode
	 *            本次请求的请求码
	 */
	public static void requestLocation(Context ctx, Handler handler,
			int requestCode) {
		if (ctx == null) {
			return;
		}
		// Each call creates its own client. LocationReceiver stops the client on its first
		// callback, so the 1000 ms scan span yields a single result, sent to handler with what set
		// to requestCode.
		LocationClient client = new LocationClient(ctx);
		client.registerLocationListener(new LocationReceiver(client, handler,
				requestCode));

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps,使用gps卫星定位
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setScanSpan(1000); // 设置定时定位的时间间隔。
		option.setTimeOut(5000); // 设置定位超时时间。
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		client.setLocOption(option);

		client.start();
	}

	/**
	 * 计算流逝过去的时间
	 * 
	 * @param tag
	 *            标签
	 * @param startTime
	 */
	public static void logElapsed(String tag, long startTime) {
		long endTime = System.nanoTime();
		// startTime must come from System.nanoTime(). The division truncates, so 2,500,000 ns logs
		// as 2 ms. The entry is logged at debug level and only appears when debug logging is on.
		long cost = endTime - startTime;
		String text = tag + " cost: " + String.valueOf(cost / 1000000) + " :ms.";
		Logger.log(Logger.levelDebug, "DEBUG_TIMING", text);
	}

	/**
	 * 判断外置SD卡是否存在
	 */
	public static boolean isExternalStorageMounted() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Returns false when the context is null or there is no active network.
			if (info != null) {
				return info.isAvailable();
			}
		}

		return false;
	}

	/**
	 * 判断两份日期是否是相同的日期（年月日一样）
	 */
	public static boolean isSameDay(DateTime left, DateTime right) {
		// Only year, month and day are compared; hour and minute are ignored.
		if (left == null || right == null) {
			return false;
		}

		boolean equals = true;
		equals = (left.year == right.year);
		equals = equals && (left.monthDay == right.monthDay);
		equals = equals && (left.month == right.month);

		return equals;
	}

	/**
	 * 判断系统语言是否是中文
	 */
	public static boolean isChineseLocale() {
		boolean result = false;
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// Only the language code is checked, so Chinese variants for every region return true.
		result = language.equals("zh");

		return result;
	}

	/**
	 * DP转换为PX
	 * 
	 * @return 转换后的像素值
	 */
	public static int dpToPx(Context context, int dp) {
		if(context == null){
			return 0;
		}
		
		// The result is truncated toward zero. At a density of 1.5, 10 dp gives 15 px and 3 dp
		// gives 4.
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
		return pixel;
	}

	/**
	 * 格式化货币，整数类型，以分为单位，转为10.24这样的字符串
	 */
	public static String formatMoney(int money) {
		// Amounts are in cents, so 102400 gives "1,024.00" with US grouping. The remainder is made
		// positive so that only one minus sign appears.
		int rest = money % 100;

		if (rest < 0) {
			rest = -rest;
		}
		// Between -99 and -1, money / 100 is 0 and carries no sign, so one is added here: -5 gives
		// "-0.05". At -100 and below, the integer part already carries it: -1024 gives "-10.24".
		String sign = (money < 0 && money > -100) ? "-" : "";
		return String.format(Locale.US, "%s%,d.%02d", sign, money / 100, rest);
	}

	public static String getTopActivityName(Context context) {
		String ret = "";
		
		if(context == null){
			return ret;
		}
		
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first running task is asked for. The result keeps the text after the last dot,
		// so "com.bellenix.app.activity.AlarmActivity" becomes "AlarmActivity".
		List<ActivityManager.RunningTaskInfo> ti = am.getRunningTasks(1);
		if (ti != null) {
			String shortName = ti.get(0).topActivity.getClassName();
			String[] parts = shortName.split("\\.");
			int nCount = parts.length;

			// A class name made only of dots splits into an empty array, hence the length check.
			if (nCount >= 1) {
				ret = parts[nCount - 1];
			} else {
				ret = "";
			}
		} else {
			ret = "";
		}

		return ret;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context ctx){
		int width = 0;
		
		// Width of the default display in pixels, or 0 when ctx is null.
		if(ctx != null){
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Point outSize = new Point();
			wm.getDefaultDisplay().getSize(outSize);
			width = outSize.x;
		}		
		
		return width;
	}
	
	/**
	 * 以用户易于看见的方式格式化时间。如当天的不显示年月日，而直接显示时间
	 * 而不是当天的则完整显示时间
	 */
	public static String formatDateOrTime(DateTime time){
		String result = "";
		
		if(time == null){
			return result;
		}
		
		DateTime now = DateTime.now();
		// Same year, month and day as now shows only "HH:mm" via formatTime; any other day shows
		// the time's format3339(true) string.
		if(now.year == time.year && now.monthDay == time.monthDay && now.month == time.month){
			result = formatTime(time);
		}else{
			result = time.format3339(true);
		}
		
		return result;
	}
	
	/**
	 * 组合出格式化的日期，包含时间和日期两部分
	 */
	public static String formatDateTime(DateTime time){
		String dateTime = "";
		
		if(time == null){
			return dateTime;
		}
		
		// The format3339(true) text is followed by a space and the "HH:mm" text from formatTime.
		dateTime += time.format3339(true);
		dateTime += " " + formatTime(time);
		
		return dateTime;
	}
	
	/**
	 * 以RFC 3339格式显示日期
	 */
	public static String formatDateIso(DateTime time){
		String result = "";
		
		if(time == null){
			return result;
		}
		
		result += time.format3339(true);
		
		return result;
	}
	
	/**
	 * 对手机号进行规范化
	 * @param phone 手机号
	 * @return 规范化之后的手机号
	 */
	public static String normalizePhone(String phone){
		String normal = "";
		
		// phone must be non-null. Every space is removed, then one leading "+86" and then one
		// leading "0086" are stripped, so "+86 138 0000 0000" becomes "13800000000".
		normal = phone.replace(" ", "");
		normal = normal.trim();
		
		if (normal.startsWith("+86")) {
			normal = normal.substring(3);
		}
		if (normal.startsWith("0086")) {
			normal = normal.substring(4);
		}
		
		return normal;
	}
		
	/**
	 * 强制关闭某个Activity的软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus or when the soft input mode is exactly SOFT_INPUT_STATE_HIDDEN.
		if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		  && activity.getCurrentFocus() != null) {
		  imm.hideSoftInputFromWindow(
		  activity.getCurrentFocus().getWindowToken(),
		  InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void disableMenuKey(Context context){
		/*
		 *屏蔽部分手机menu键
		 */
		try {  			
		    // Clears ViewConfiguration's static sHasPermanentMenuKey flag by reflection, so the
		    // device reports no hardware menu key. Because the field is static, the instance
		    // passed to setBoolean is ignored. Any failure is only printed.
		    ViewConfiguration mConfiguration = ViewConfiguration.get(context); 		    
		    Field mHasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey"); 		    
		    if(mHasPermanentMenuKey != null){ 				   
		        mHasPermanentMenuKey.setAccessible(true); 
		        mHasPermanentMenuKey.setBoolean(mConfiguration, false); 		        
		    } 
		} catch (Exception ex) {
			ex.printStackTrace();
		}  
	}
}
