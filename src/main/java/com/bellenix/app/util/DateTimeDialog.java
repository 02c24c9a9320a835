/*
 * Date-and-time picker dialog. show() inflates R.layout.date_time_picker, seeds the DatePicker and
 * the 24-hour TimePicker from dateTime, and attaches DateChangeListener and TimeChangeListener.
 * Those listeners write every change straight back into that shared DateTime and then call
 * onPrepare. The positive button uses positiveListener when set, otherwise ConfirmClickListener,
 * which copies the formatted value into targetView. After the dialog is shown, adjustPickerLayout
 * resizes the inner NumberPickers to fractions of the screen width. setTitle and positiveListener
 * only take effect if set before show().
 */
package com.bellenix.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bellenix.app.R;

import java.util.ArrayList;

/**
 * 选取日期时间的对话框，兼容android 新版本布局不一致的问题
 * 
 */
public class DateTimeDialog {
	Context context = null;
	TextView targetView = null;
	String title = null;
	AlertDialog.Builder builder;

	// 日期时间的控件
	DatePicker datePicker;
	TimePicker timePicker;

	// 日期时间的数据
	DateTime dateTime = new DateTime();

	AlertDialog dialog = null;

	// 指定日期修改所引发的事件
	DialogInterface.OnClickListener positiveListener = null;

	/**
	 * 构建一个选取日期、时间的对话框
	 * 
	 * @param context
	 * @param target
	 *            目标输出控件
	 * @param sourceTime
	 *            输入日期、时间
	 */
	public DateTimeDialog(Context context, View target, DateTime sourceTime) {
		this.context = context;
		// target must be a TextView or null; any other view makes this cast throw
		// ClassCastException.
		this.targetView = (TextView) target;
		// The caller's DateTime is kept by reference, not copied, so picker changes alter the
		// caller's object even when the dialog is cancelled.
		this.dateTime = sourceTime;
	}

	/**
	 * Called once in show() and again after every date or time change. It is empty here, and a
	 * subclass in this package can override it.
	 */
	void onPrepare() {
	};

	/**
	 * 自定义两个日期、时间的选取控件
	 */
	void adjustPickerLayout(Dialog dialog) {
		// dm15 is a 5 dp right margin in pixels, and actionWidth is one ninth of the screen width.
		// On a 1080-pixel-wide screen, each column gets 120 px and the widened column 240 px.
		int dm15 = DensityUtil2.dipToPx(5.0F);
		int actionWidth = AppUtils.getScreenWidth(context) / 9;

		// 修改日期控件的宽度
		LinearLayout datePickerContainer = (LinearLayout) datePicker
				.getChildAt(0);
		// Assumes the DatePicker's first child is a LinearLayout whose own first child holds
		// NumberPicker columns; any other structure makes these casts throw.
		LinearLayout datePickers = (LinearLayout) datePickerContainer
				.getChildAt(0);
		LinearLayout.LayoutParams params = null;
		for (int i = 0; i < datePickers.getChildCount(); i++) {
			NumberPicker v = (NumberPicker) datePickers.getChildAt(i);

			int width = actionWidth;
			// In a Chinese locale the first column gets double width; otherwise the third column
			// does.
			if (AppUtils.isChineseLocale()) {
				if (i == 0) {
					width = actionWidth * 2;
				} else {
					width = actionWidth;
				}
			} else {
				if (i == 2) {
					width = actionWidth * 2;
				} else {
					width = actionWidth;
				}
			}

			params = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, dm15, 0);
			v.setLayoutParams(params);
		}

		// 修改时间控件的宽度
		LinearLayout timePickerContainer = null;
		// The time columns are looked for in the first LinearLayout child of the TimePicker. If
		// there is none, the time pickers keep their sizes.
		for (int i = 0; i < timePicker.getChildCount(); i++) {
			if (timePicker.getChildAt(i) instanceof LinearLayout) {
				timePickerContainer = (LinearLayout) timePicker.getChildAt(i);
				break;
			}
		}
		if (timePickerContainer != null) {
			ArrayList<NumberPicker> pickers = new ArrayList<NumberPicker>();
			LinearLayout container1 = null;
			for (int i = 0; i < timePickerContainer.getChildCount(); i++) {
				if (timePickerContainer.getChildAt(i) instanceof NumberPicker) {
					pickers.add((NumberPicker) timePickerContainer
							.getChildAt(i));
				} else {
					if (timePickerContainer.getChildAt(i) instanceof LinearLayout) {
						container1 = (LinearLayout) timePickerContainer
								.getChildAt(i);
					}
				}
			}

			// When a nested LinearLayout is found, only its NumberPickers are resized. The direct
			// NumberPickers collected in pickers are resized only when there is no nested
			// container.
			if (container1 != null) {
				for (int i = 0; i < container1.getChildCount(); i++) {
					if (container1.getChildAt(i) instanceof NumberPicker) {
						NumberPicker picker = (NumberPicker) container1
								.getChildAt(i);

						params = new LinearLayout.LayoutParams(actionWidth,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, dm15, 0);
						picker.setLayoutParams(params);
					}
				}
			} else {
				for (int i = 0; i < pickers.size(); i++) {
					params = new LinearLayout.LayoutParams(actionWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, dm15, 0);
					pickers.get(i).setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * 设置对话框的标题
	 * 
	 * @param title
	 *            标题名
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 弹出模态对话框
	 */
	public void show() {
		builder = new AlertDialog.Builder(context);

		// 创建Layout
		View wholeLayout = View.inflate(context, R.layout.date_time_picker,
				null);
		datePicker = (DatePicker) wholeLayout.findViewById(R.id.date_picker);
		timePicker = (TimePicker) wholeLayout.findViewById(R.id.time_picker);

		// 初始化日期
		datePicker.init(dateTime.year, dateTime.month, dateTime.monthDay,
				new DateChangeListener(this));

		// 初始化时间
		timePicker.setIs24HourView(true); // 设置时间为24小时制
		timePicker.setCurrentHour(dateTime.hour);
		timePicker.setCurrentMinute(dateTime.minute);
		timePicker.setOnTimeChangedListener(new TimeChangeListener(this));

		builder.setView(wholeLayout);

		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle("选取日期时间");
		}
		// 设置对话框标题图标
		builder.setIcon(R.drawable.dateandtime);

		// A custom positiveListener replaces ConfirmClickListener, so targetView is then not
		// updated automatically.
		if (positiveListener != null) {
			builder.setPositiveButton("确定", positiveListener);
		} else {
			builder.setPositiveButton("确定", new ConfirmClickListener(this));
		}

		// Runs the hook once with the initial dateTime, before the dialog is created.
		onPrepare();

		builder.setNegativeButton("取消", null);

		dialog = builder.create();
		dialog.show();

		// Resizing happens only after dialog.show(), once the dialog window is up.
		adjustPickerLayout(dialog);
	}
}
