/*
 * Shows a form docked to the bottom of the screen for creating (action 1) or editing (action 2)
 * one bill of a bill task, and sends the bill through the API manager. onCreate looks up the task,
 * binds the views and calls initView2, which fills both spinners and picks the bill; for an edit
 * it snapshots the bill in originalBill before setupViews adds listeners and builds the share
 * list. User input writes straight into the shared bill object and raises modified. The OK click
 * validates the input, converts the amount and posts the request, and handleMessage takes the
 * reply on the main thread, refreshes the detail activity if it is open, and closes. A chosen
 * photo goes through a crop step whose result is decoded from cameraUri and saved with the bill.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.app.R;
import com.bellenix.app.adapter.ShareAdapter;
import com.bellenix.app.adapter.ShareItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillShare;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.DateTimeDialog;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TaskSingleBillActivity extends Activity implements Handler.Callback,
		View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener {
	Uri imageUri = null;
	/**
	 * Passed as the crop output target in cropPhoto and read back in the cropped-picture branch of
	 * onActivityResult.
	 */
	Uri cameraUri = null;

	private String[] billTypeNames;
	/**
	 * Holds display names in the same order as task.assignees keys, so spinner position i always
	 * maps to task.assignees.keyAt(i).
	 */
	private ArrayList payerNames = new ArrayList();

	BillTask task = null;
	Bill originalBill = null;
	Bill bill = null;
	/**
	 * 1 creates a new bill and 2 edits an existing one; any other value closes the activity in
	 * initView2.
	 */
	int action = 0;
	/**
	 * Set by spinner changes, share changes and a new photo; in edit mode, a false value at OK
	 * closes without any request.
	 */
	boolean modified = false;
	Bitmap billBitmap = null;
	LoadingDialog loading = new LoadingDialog(TaskSingleBillActivity.this, 1);

	Handler handler = new Handler(this);

	View okButton, cancelButton;
	TextView okText, cancelText;
	Spinner payerSpinner, typeSpinner;
	EditText amountEdit, commentEdit;
	ImageView takePicButton, photoView, eeChooseIcon;
	TextView dateTimeText, eeChooseText, payerTagText;
	View dateTimeRow, eeChooseRow;
	ListView eeListView;
	ShareAdapter eeAdapter;

	int posHeight;
	/**
	 * True while the sharer list is closed; each toggleEeSelection call flips it.
	 */
	boolean selecting = true;
	String savedEeText = null;
	Drawable savedEeIcon = null;
	TextWatcher amountWatcher;

	public TaskSingleBillActivity() {
		// The watcher is attached in onCreate only after initView2, so the amount text set by
		// populateFields does not reach it.
		amountWatcher = new AmountWatcher(this);
	}

	/**
	 * For an edit, copies the loaded bill into the widgets. If the payer uid is not among the
	 * assignees, the payer spinner keeps the index chosen in initView2.
	 */
	void populateFields() {
		typeSpinner.setSelection(bill.billType);
		amountEdit.setText(bill.getAmountString());
		for (int i = 0; i < task.assignees.size(); i++) {
			if (task.assignees.keyAt(i) == bill.payerUid) {
				payerSpinner.setSelection(i);
				break;
			}
		}
		dateTimeText.setText(bill.getTime().format3339(true) + " "
				+ bill.getTimeDisplay());
		commentEdit.setText(bill.description);

		// The photo row is shown only when the bill has a saved picture.
		billBitmap = bill.loadPic("billpic.jpg");
		if (billBitmap != null) {
			photoView.setVisibility(View.VISIBLE);
			photoView.setImageBitmap(bill.loadPic("billpic.jpg"));
		}
	}

	/**
	 * Spinners are filled before the action check, and the bill must be set before
	 * updatePayerLabels runs at the end, since it reads bill.billType.
	 */
	void initView2(int action) {
		billTypeNames = MyApplication.getInstance().getResources()
				.getStringArray(R.array.bill_type_str);
		ArrayAdapter<String> billTypeArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, billTypeNames);
		billTypeArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(billTypeArrayAdapter);
		typeSpinner.setOnItemSelectedListener(this);
		typeSpinner.setSelection(0);

		// Falls back to 0 when the current user is not an assignee; otherwise it is that user's
		// position in the key order.
		int selfIndex = 0;
		for (int i = 0; i < task.assignees.size(); i++) {
			UserProfile assignee = DataStore.getPerson(task.assignees.keyAt(i));
			// With no cached profile, the spinner shows the raw uid instead.
			String aname = assignee != null ? assignee.resolveDisplayName()
					: String.valueOf(task.assignees.keyAt(i));
			payerNames.add(aname);
			if (task.assignees.keyAt(i) == DataStore.getCurrentUserId()) {
				selfIndex = i;
			}
		}
		ArrayAdapter<String> payerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, payerNames);
		payerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		payerSpinner.setAdapter(payerArrayAdapter);
		payerSpinner.setOnItemSelectedListener(this);
		payerSpinner.setSelection(selfIndex);

		switch (action) {
		case 1:
			bill = task.getMyBill();

			okText.setText("提交");
			cancelText.setText("放弃");
			eeChooseIcon.setImageResource(R.drawable.addpeople);
			bill.getTime();
			dateTimeText.setText(bill.getTime().format3339(true) + " "
					+ bill.getTimeDisplay());
			setupViews();

			break;

		case 2:
			bill = task.getBill(
					getIntent()
							.getIntExtra("INTENT_PARAM_BILL_SUBMITTER",
									0),
					getIntent().getIntExtra("INTENT_PARAM_BILLID", 0));
			// With no bill, the views get no listeners and the labels are not set. The activity
			// is closed.
			if (bill == null) {
				Logger.log(Logger.levelWarn, "TaskSingleBillActivity",
						"initView(), invalid bill");
				finish();
				return;
			}
			// Snapshot of the bill as loaded, used to detect description and amount changes at OK
			// and handed back to replaceFrom on a failed update.
			originalBill = new Bill(task, bill.billerUid);
			originalBill.copyFrom(bill);

			okText.setText("更改");
			cancelText.setText("取消");
			eeChooseIcon.setImageResource(R.drawable.updatepeople);
			populateFields();
			setupViews();

			break;

		default:
			Logger.log(Logger.levelWarn, "TaskSingleBillActivity",
					"onCreate(), invalid action.");
			finish();
			return;
		}

		updatePayerLabels(action, "initPerAction");
	}

	/**
	 * Bill type 6 uses one set of label wordings and every other type uses the other set. From
	 * initView2 the choose label is always set; from a spinner change it is replaced only if it
	 * still holds the other type's wording, so a head count or confirm label set by
	 * toggleEeSelection stays.
	 */
	void updatePayerLabels(int action, String from) {
		if (bill.billType == 6) {
			payerTagText.setText("收款人");
			if (from.equals("initPerAction")
					|| eeChooseText.getText().toString().contains("分单")) {
				switch (action) {
				case 1:
					eeChooseText.setText("添加交款者");
					break;
				case 2:
					eeChooseText.setText("更改交款者");
					break;
				}
			}
		} else {
			payerTagText.setText("付款人");
			if (from.equals("initPerAction")
					|| eeChooseText.getText().toString().contains("交款")) {
				switch (action) {
				case 1:
					eeChooseText.setText("添加分单者");
					break;
				case 2:
					eeChooseText.setText("更改分单者");
					break;
				}
			}
		}
	}

	/**
	 * Requests a 16:9 crop scaled to 720 x 405 (720 * 9 / 16 = 405), written as JPEG to cameraUri
	 * instead of being returned in the intent.
	 */
	public void cropPhoto(Uri imgUri) {
		Intent intent2 = new Intent("com.android.camera.action.CROP");
		intent2.setDataAndType(imgUri, "image/*");
		intent2.putExtra("crop", "true");
		intent2.putExtra("aspectX", 16);
		intent2.putExtra("aspectY", 9);
		intent2.putExtra("outputX", 720);
		intent2.putExtra("outputY", 405);
		intent2.putExtra("scale", true);
		intent2.putExtra("output", cameraUri);
		intent2.putExtra("return-data", false);
		intent2.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		// 4122 & 0x1012 = 4114, so the result lands in the cropped-picture branch of
		// onActivityResult. It does not match the other two masks, since 4122 & 0x1200 = 4096 and
		// 4122 & 0x1100 = 4096.
		startActivityForResult(intent2, 4122);
	}

	/**
	 * Wires every listener, so it runs only once a valid bill is set.
	 */
	void setupViews() {
		okButton.setClickable(true);
		okButton.setOnClickListener(this);
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(this);
		takePicButton.setClickable(true);
		takePicButton.setOnClickListener(this);
		dateTimeRow.setClickable(true);
		dateTimeRow.setOnClickListener(this);
		eeChooseRow.setClickable(true);
		eeChooseRow.setOnClickListener(this);

		amountEdit.setEnabled(true);
		commentEdit.setEnabled(true);
		typeSpinner.setClickable(true);
		payerSpinner.setClickable(true);
		photoView.setLongClickable(true);

		eeAdapter = new ShareAdapter(this);
		eeAdapter.setAmountInput(amountEdit);
		eeListView.setAdapter(eeAdapter);

		// Adds one row per assignee that has a cached profile; an assignee without one gets no
		// row. A row reuses the bill's existing share for that person or starts a new empty
		// BillShare.
		ArrayList items = new ArrayList();
		for (int i = 0; i < task.assignees.size(); i++) {
			UserProfile u = DataStore.getPerson(task.assignees.keyAt(i));
			if (u == null)
				continue;
			if (bill.shares.get(u.getObjId()) != null) {
				items.add(new ShareItem(eeAdapter, u, (BillShare) bill.shares.get(u
						.getObjId())));
			} else {
				items.add(new ShareItem(eeAdapter, u, new BillShare(bill)));
			}
		}

		eeAdapter.parseSelected(bill.getShareUids(), false);
		eeAdapter.setItems(items);
	}

	/**
	 * The first call opens the list, saves the current label and icon, and hides the photo,
	 * camera, comment and time rows. The next call restores them and shows the head count, or the
	 * all-members wording when getSelectedCount returns -1.
	 */
	void toggleEeSelection() {
		if (selecting) {
			savedEeText = eeChooseText.getText().toString();
			savedEeIcon = eeChooseIcon.getDrawable();
			eeChooseText.setText("确认");
			eeChooseIcon.setImageResource(R.drawable.checkedpeople);
			eeListView.setVisibility(View.VISIBLE);
			if (billBitmap != null) {
				photoView.setVisibility(View.GONE);
			}
			takePicButton.setVisibility(View.GONE);
			commentEdit.setVisibility(View.GONE);
			dateTimeRow.setVisibility(View.GONE);
		} else {
			eeChooseText.setText(savedEeText);
			eeChooseIcon.setImageDrawable(savedEeIcon);
			if (eeAdapter.getSelectedCount() == -1) {
				eeChooseText.setText("全体");
			} else {
				eeChooseText.setText(String.format("共%d人",
						eeAdapter.getSelectedCount()));
			}
			eeListView.setVisibility(View.GONE);
			if (billBitmap != null) {
				photoView.setVisibility(View.VISIBLE);
			}
			takePicButton.setVisibility(View.VISIBLE);
			commentEdit.setVisibility(View.VISIBLE);
			dateTimeRow.setVisibility(View.VISIBLE);

			// Only when the adapter reports changes is bill.shares rebuilt, keyed by person id,
			// from the checked rows only.
			if (eeAdapter.isDirty()) {
				modified = true;
				bill.shares.clear();
				ArrayList items = eeAdapter.getItems();
				for (int i = 0; i < items.size(); i++) {
					ShareItem item = (ShareItem) items.get(i);
					if (item.checked) {
						bill.shares.put(item.person.getObjId(), item.share);
					}
				}
			}
		}
		selecting = !selecting;
	}

	void hideKeyboard() {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Skipped when the window's soft input mode is already state-hidden or no view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				mInputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Collects every problem into one dialog instead of stopping at the first. A sharer list that
	 * is still open (selecting is false) counts as an error even with people checked.
	 */
	boolean validateBill() {
		boolean rt = true;
		String hint = "";

		if (eeAdapter.countChecked() == 0) {
			if (bill.billType == 6) {
				hint += "没有交款者\r\n";
			} else {
				hint += "没有分单者\r\n";
			}
			rt = false;
		} else if (!selecting) {
			if (bill.billType == 6) {
				hint += "尚未确认交款者\r\n";
			} else {
				hint += "尚未确认分单者\r\n";
			}
			rt = false;
		}
		if (amountEdit.getText().toString() == null
				|| amountEdit.getText().toString().length() == 0) {
			hint += "消费金额为零\r\n";
			rt = false;
		} else {
			// When parsing fails, td stays 0, so only the zero-amount hint is added.
			float td = 0;
			try {
				td = Float.parseFloat(amountEdit.getText().toString())
						* 100.0F;
			} catch (NumberFormatException e) {
				// Text that is no number, such as ".", is no amount.
				hint += "消费金额为零\r\n";
				rt = false;
			}
			// The value in hundredths must fit an int, so "30000000" gives 3.0e9, which is at
			// least 2147483647 and is rejected.
			if (td >= Integer.MAX_VALUE) {
				hint += "消费金额过大\r\n";
				rt = false;
			}
		}
		if (!rt) {
			new AlertDialog.Builder(this).setTitle("账单错误")
					.setIcon(R.drawable.errorreminder).setMessage(hint)
					.setPositiveButton("确定", null).show();
		}
		return rt;
	}

	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {
		case R.id.billphoto:
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		loading.dismiss();
		switch (msg.what) {
		case 24596:
			if (msg.arg1 == 0) {
				TaskDetailBillActivity ta = (TaskDetailBillActivity) MyApplication
						.getActivity("TaskDetailBillActivity");
				if (ta != null) {
					ta.refreshBillTotal();
				}
				finish();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"账单提交失败，请重试\r\n"
								+ HttpApi.getErrorStr(msg.arg1),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case 24597:
			if (msg.arg1 == 0) {
				// Copies the bill returned with the reply into the snapshot, then drops the
				// snapshot before closing.
				originalBill.copyFrom((Bill) msg.obj);
				originalBill = null;
				TaskDetailBillActivity ta = (TaskDetailBillActivity) MyApplication
						.getActivity("TaskDetailBillActivity");
				if (ta != null) {
					ta.refreshBillTotal();
				}
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"账单修改失败" + "\r\n" + HttpApi.getErrorStr(msg.arg1),
						Toast.LENGTH_SHORT).show();
				// On failure, the reply's bill becomes the working bill and is passed the snapshot
				// through replaceFrom; the activity stays open for another try.
				bill = (Bill) msg.obj;
				bill.replaceFrom(originalBill);
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The photo view is shown for any successful result, even if no bitmap comes out of it.
		if (resultCode == Activity.RESULT_OK) {
			photoView.setVisibility(View.VISIBLE);
			// picked from the album
			if (((requestCode) & 0x1200) == 4608) {
				try {
					imageUri = data.getData();
					cropPhoto(imageUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			// taken with the camera
			} else if (((requestCode) & 0x1100) == 4352) {
				try {
					if (imageUri != null) {
						cropPhoto(imageUri);
					} else {
						Logger.log(Logger.levelWarn, "AddHuodongActivity.java",
								String.format("no valid imageUri is got from camera"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(Logger.levelWarn, "AddHuodongActivity.java",
							"onActivityResult error from camera");
				}
			// cropped picture
			} else if (((requestCode) & 0x1012) == 4114) {
				if (cameraUri != null) {
					try {
						InputStream in = getContentResolver().openInputStream(cameraUri);
						try {
							billBitmap = BitmapFactory.decodeStream(in);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						billBitmap = null;
					}
				}
			}
			// Runs after whichever branch matched. Any bitmap held at that point is shown, saved
			// as the bill picture and marks the bill modified.
			if (billBitmap != null) {
				modified = true;
				photoView.setImageBitmap(billBitmap);
				bill.savePic(billBitmap, "billpic.jpg", false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.billtype:
			modified = true;
			bill.billType = position;
			updatePayerLabels(action, "onItemSelected");
			break;
		case R.id.billpayer:
			modified = true;
			// Relies on payerNames being built in task.assignees key order.
			bill.payerUid = task.assignees.keyAt(position);
			break;

		default:
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llok:
			if (validateBill()) {
				hideKeyboard();
				
				// Reached only after validateBill has accepted the amount text.
				bill.description = commentEdit.getText().toString();
				// The amount is stored in hundredths, rounded to the nearest one, so "12.5"
				// becomes 1250.
				bill.amount = (int) Math.round(Double.parseDouble(amountEdit.getText()
						.toString()) * 100.0);
				if (action == 1) {
					MyApplication
							.getVbtsApiManager()
							.addNewBill(
									handler,
									24596,
									bill, task, true,
									null, false);
				} else if (action == 2) {
					// Description and amount are compared with the snapshot here, because typing
					// in those fields does not set modified.
					if (!bill.description.equals(originalBill.description)) {
						modified = true;
					}
					if (bill.amount != originalBill.amount) {
						modified = true;
					}
					if (modified) {
						MyApplication
								.getVbtsApiManager()
								.updateBill(
										handler,
										24597,
										bill, task,
										true, null, false);
					} else {
						// An edit with no change closes at once, so no request is sent and the
						// loading dialog never shows.
						finish();
						return;
					}
				}
				loading.show();
			}
			break;
		case R.id.llcancel:
			finish();
			break;
		case R.id.rlbilldatetime:
			DateTime time = bill.getTime();
			DateTimeDialog dialog = new DateTimeDialog(this, dateTimeText, time);
			dialog.setTitle("消费时间");
			dialog.show();
			break;
		case R.id.billtakepic:
			CharSequence[] items = { "相册", "拍照" };
			new AlertDialog.Builder(this).setTitle("选择照片")
					.setItems(items, new PhotoPickListener(this)).create()
					.show();
			break;
		case R.id.rlbilleechoose:
			toggleEeSelection();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_bill);
		// The task comes from the shared DataStore cache, keyed by the two ids from the intent; a
		// missing entry closes the activity.
		task = (BillTask) DataStore.getActivityItem(
				getIntent().getIntExtra("INTENT_PARAM_HDID", 0),
				getIntent().getIntExtra("INTENT_PARAM_TASKID", 0));
		if (task == null) {
			Logger.log(Logger.levelWarn, "TaskSingleBillActivity",
					"onCreate(), invalid bill task.");
			finish();
			return;
		}
		action = getIntent().getIntExtra("INTENT_PARAM_ACTION", 0);
		posHeight = getIntent().getIntExtra("INTENT_PARAM_POS_HEIGHT",
				0);
		
		// All views must be bound before initView2, which reads and fills them.
		okButton = findViewById(R.id.llok);
		cancelButton = findViewById(R.id.llcancel);
		okText = (TextView) findViewById(R.id.tvok);
		cancelText = (TextView) findViewById(R.id.tvcancel);
		payerSpinner = (Spinner) findViewById(R.id.billpayer);
		typeSpinner = (Spinner) findViewById(R.id.billtype);
		commentEdit = (EditText) findViewById(R.id.billcomment);
		takePicButton = (ImageView) findViewById(R.id.billtakepic);
		dateTimeText = (TextView) findViewById(R.id.tvbilldatetime);
		amountEdit = (EditText) findViewById(R.id.billamount);
		photoView = (ImageView) findViewById(R.id.billphoto);
		eeListView = (ListView) findViewById(R.id.billeelist);
		dateTimeRow = findViewById(R.id.rlbilldatetime);
		eeChooseRow = findViewById(R.id.rlbilleechoose);
		eeChooseText = (TextView) findViewById(R.id.tvbilleechoose);
		eeChooseIcon = (ImageView) findViewById(R.id.ivbilleechoose);

		payerTagText = (TextView) findViewById(R.id.billpayer_tag);

		initView2(action);

		setFinishOnTouchOutside(true);

		amountEdit.addTextChangedListener(amountWatcher);
		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Docks the window to the bottom at full width; the height from the intent applies only
		// when it is nonzero.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		if (posHeight != 0) {
			params.height = posHeight;
		}
		this.getWindow().setAttributes(params);
	}
}
