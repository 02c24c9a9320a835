package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mapapi.model.LatLng;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.huodong.Plan;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.DateTimeDialog;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.LocationInfo;
import com.bellenix.app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Editor of one outing: title, start and end, place (picked on BaiduMapActivity), picture,
 * description, plan, admins and invitees. Action 2 edits an outing already on the server
 * (INTENT_PARAM_HDID) and sends it with outingUpdate. Any other action creates an outing with
 * activityCreate, resuming the draft given by INTENT_PARAM_HDID if there is one; leaving the form
 * keeps it as a draft (status 0, in DataStore.joinedActivities, where the hosted list reads
 * drafts). The form works on copies (dates, plans, picture, ids) until it is sent or kept; an
 * update that fails gives the outing its text, dates, place, plans and admins back.
 * planContainer holds one row per plan, in the same order as plans, followed by the add button
 * as its last child.
 */
public class AddHuodongActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	Context context;
	Handler handler = new Handler(this);
	LoadingDialog progressView = new LoadingDialog(this);

	Outting huodong;
	// working copies of the plans, each belonging to huodong
	ArrayList plans = new ArrayList();
	LinearLayout planContainer;
	View indicatorImage;

	int action;
	boolean submitting = false;
	// local id of the stored draft this form keeps, 0 while nothing is stored
	int draftId = 0;

	DateTime startDate;
	DateTime endDate;
	String place;
	// picked and not yet saved on the outing
	Bitmap picture;
	// comma lists of user ids
	String adminIds;
	String inviteeIds;
	// an edit's outing as it was before publish(), put back when the update fails
	private Outting stored;
	private String storedAdmins;

	private EditText titleEdit;
	private EditText descEdit;
	private TextView startView;
	private TextView endView;
	private TextView placeView;
	private TextView adminsView;
	private TextView inviteesView;
	private ImageView pictureView;
	private View addPlanButton;
	private MenuItem publishItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		action = getIntent().getIntExtra("INTENT_PARAM_ACTION", 1);
		int hdId = getIntent().getIntExtra("INTENT_PARAM_HDID", 0);

		if (action == 2) {
			huodong = (Outting) DataStore.activities.get(hdId);
			if (huodong == null) {
				Logger.log(Logger.levelWarn, "AddHuodongActivity", "onCreate, no outting to edit: " + hdId);
				finish();
				return;
			}
			setTitle("编辑活动");
		} else {
			setTitle("创建活动");
			if (hdId != 0) {
				huodong = DataStore.getJoinedActivity(hdId);
				if (huodong == null) {
					huodong = (Outting) DataStore.activities.get(hdId);
				}
				// only an outing not yet on the server is a draft
				if (huodong != null && huodong.isOnServer()) {
					huodong = null;
				}
				if (huodong != null) {
					draftId = hdId;
				}
			}
			if (huodong == null) {
				huodong = new Outting(DataStore.getCurrentUserId());
			}
		}

		// the form starts from copies, so the outing changes only when it is sent or kept
		if (huodong.startDate != null) {
			startDate = new DateTime(huodong.startDate);
		} else {
			// the next full hour
			startDate = DateTime.now();
			startDate.second = 0;
			startDate.minute = 0;
			startDate = startDate.addHours(1);
		}
		endDate = huodong.endDate != null ? new DateTime(huodong.endDate) : startDate.addHours(2);
		place = huodong.getPlace();
		for (int i = 0; i < huodong.plans.size(); i++) {
			plans.add(new Plan(huodong, (Plan) huodong.plans.get(i)));
		}
		for (int i = 0; i < huodong.people.members.size(); i++) {
			int uid = huodong.people.members.keyAt(i);
			if (uid != huodong.people.getOwnerId() && ((Member) huodong.people.members.valueAt(i)).access > 1) {
				adminIds = adminIds == null ? String.valueOf(uid) : adminIds + "," + uid;
			}
		}
		if (action != 2) {
			inviteeIds = huodong.getInvitees();
		}

		setContentView(R.layout.activity_add_huodong);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_small_grey);

		titleEdit = (EditText) findViewById(R.id.add_hd_title);
		descEdit = (EditText) findViewById(R.id.add_hd_desc);
		startView = (TextView) findViewById(R.id.add_hd_start);
		endView = (TextView) findViewById(R.id.add_hd_end);
		placeView = (TextView) findViewById(R.id.add_hd_place);
		adminsView = (TextView) findViewById(R.id.add_hd_admins);
		inviteesView = (TextView) findViewById(R.id.add_hd_invitees);
		pictureView = (ImageView) findViewById(R.id.add_hd_picture);
		planContainer = (LinearLayout) findViewById(R.id.add_hd_plans);
		addPlanButton = findViewById(R.id.add_hd_add_plan);
		indicatorImage = findViewById(R.id.add_hd_indicator);

		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		placeView.setOnClickListener(this);
		pictureView.setOnClickListener(this);
		addPlanButton.setOnClickListener(this);
		findViewById(R.id.add_hd_admin_row).setOnClickListener(this);
		View inviteeRow = findViewById(R.id.add_hd_invitee_row);
		if (action == 2) {
			// invitations of a running outing are sent from the outing itself
			inviteeRow.setVisibility(View.GONE);
		} else {
			inviteeRow.setOnClickListener(this);
		}

		if (action != 2 && MyApplication.getUserSession().isIndicatorOn("INDICATOR_CREATE_OUTTING_STEPS")) {
			indicatorImage.setVisibility(View.VISIBLE);
			indicatorImage.setOnClickListener(new OutingIndicatorClickListener(this));
		}

		if (huodong.getTitle() != null) {
			titleEdit.setText(huodong.getTitle());
		}
		if (huodong.getDetail() != null) {
			descEdit.setText(huodong.getDetail());
		}
		startView.setText(AppUtils.formatDateTime(startDate));
		endView.setText(AppUtils.formatDateTime(endDate));
		if (place != null) {
			placeView.setText(AppUtils.parseLocation(place).address);
		}
		if (huodong.loadPic("hddesc.jpg") != null) {
			pictureView.setImageBitmap(huodong.loadPic("hddesc.jpg"));
		}
		for (int i = 0; i < plans.size(); i++) {
			addPlanRow((Plan) plans.get(i));
		}
		showCount(adminsView, adminIds);
		showCount(inviteesView, inviteeIds);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.task_create, menu);
		publishItem = menu.findItem(R.id.publish);
		if (action == 2) {
			publishItem.setTitle("保存");
		}
		publishItem.setEnabled(!submitting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			leave();
			break;
		case R.id.cancel:
			discard();
			break;
		case R.id.publish:
			publish();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.add_hd_start: {
			DateTimeDialog dialog = new DateTimeDialog(this, startView, startDate);
			dialog.setTitle("开始时间");
			dialog.show();
		}
			break;
		case R.id.add_hd_end: {
			DateTimeDialog dialog = new DateTimeDialog(this, endView, endDate);
			dialog.setTitle("结束时间");
			dialog.show();
		}
			break;
		case R.id.add_hd_place:
			intent = new Intent(this, BaiduMapActivity.class);
			intent.putExtra("INTENT_PARAM_ACTION", 3);
			startActivityForResult(intent, 4097);
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.no_anim);
			break;
		case R.id.add_hd_picture:
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 4608);
			break;
		case R.id.add_hd_add_plan:
			// Status 4 locks the plan list, as in DateClickListener and DeleteItemClickListener.
			if (huodong.getStatus() == 4) {
				Toast.makeText(getApplicationContext(), "当前活动状态下不能修改行程信息", Toast.LENGTH_SHORT).show();
			} else {
				Plan plan = new Plan(huodong);
				plan.time = new DateTime(startDate);
				plans.add(plan);
				addPlanRow(plan);
			}
			break;
		case R.id.add_hd_admin_row:
			intent = new Intent(this, SelectPengyouPopupActivity.class);
			intent.putExtra("INTENT_PARAM_SELECTED_LIST", adminIds);
			// an outing on the server picks its admins among its members, a new one among friends
			if (action == 2) {
				intent.putExtra("INTENT_PARAM_HDID", huodong.getId());
			}
			startActivityForResult(intent, 5121);
			break;
		case R.id.add_hd_invitee_row:
			intent = new Intent(this, SelectPengyouPopupActivity.class);
			intent.putExtra("INTENT_PARAM_SELECTED_LIST", inviteeIds);
			startActivityForResult(intent, 5120);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 4097: // place from the map: "name\naddress"
			String address = data.getStringExtra("INTENT_PARAM_ADDRESS");
			LatLng latLng = new LatLng(data.getDoubleExtra("INTENT_PARAM_LATITUDE", 0),
					data.getDoubleExtra("INTENT_PARAM_LONGITUDE", 0));
			place = AppUtils.formatLocation(new LocationInfo(address, latLng));
			placeView.setText(address);
			break;
		case 4608: // picture from the gallery
			if (data.getData() != null) {
				Bitmap bitmap = decodePicture(data.getData());
				if (bitmap != null) {
					picture = bitmap;
					pictureView.setImageBitmap(picture);
				}
			}
			break;
		case 5120: // invitees
			inviteeIds = joinIds(data.getIntArrayExtra("INTENT_PARAM_SELECTED_LIST"));
			showCount(inviteesView, inviteeIds);
			break;
		case 5121: // admins
			adminIds = joinIds(data.getIntArrayExtra("INTENT_PARAM_SELECTED_LIST"));
			showCount(adminsView, adminIds);
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 24579: // activityCreate
			progressView.dismiss();
			setSubmitting(false);
			if (msg.arg1 == 0) {
				// the outing now has its server id and is in DataStore.activities; the draft's
				// entries go (checked against the object, as a local id may equal a server id)
				if (draftId != 0) {
					if (DataStore.getJoinedActivity(draftId) == huodong) {
						DataStore.removeJoinedActivity(draftId);
					}
					if (DataStore.activities.get(draftId) == huodong && huodong.getId() != draftId) {
						DataStore.removeActivity(draftId);
					}
					draftId = 0;
				}
				// the admins were members only for activity_adm; the server has them as invitees
				keepOwnerOnly();
				MyApplication.getInstance().startDbTask(null, 0, 36, null, huodong);
				Toast.makeText(getApplicationContext(), "活动已发布", Toast.LENGTH_SHORT).show();
				refreshLists();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
			} else {
				// back to a draft; a stored draft is written again, since sending removed its row
				huodong.setStatus(0);
				if (draftId != 0) {
					keepDraft();
				}
				Toast.makeText(getApplicationContext(), "发布失败，" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
		case 24580: // outingUpdate
			progressView.dismiss();
			setSubmitting(false);
			if (msg.arg1 == 0) {
				Toast.makeText(getApplicationContext(), "活动已修改", Toast.LENGTH_SHORT).show();
				refreshLists();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
			} else {
				// the outing keeps what the server has; the form keeps the edit
				copyForm(stored, huodong);
				setAdmins(storedAdmins);
				Toast.makeText(getApplicationContext(), "修改失败，" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;
	}

	/**
	 * Called before a create is sent (true) and when its reply comes (false). Sending gives the
	 * outing its server id, so a stored draft loses its row now, while its id still names it.
	 */
	void setSubmitting(boolean submitting) {
		this.submitting = submitting;
		if (publishItem != null) {
			publishItem.setEnabled(!submitting);
		}
		if (submitting && draftId != 0 && MyApplication.dbEnabled) {
			MyApplication.dbHelper.deleteActivity(huodong);
		}
	}

	/**
	 * Drops the work of a discarded form: a draft it was resumed from or kept is removed from
	 * DataStore and the db. A new outing was never stored, so nothing is left of it.
	 */
	void cleanUp() {
		picture = null;
		if (draftId != 0) {
			if (DataStore.getJoinedActivity(draftId) == huodong) {
				DataStore.removeJoinedActivity(draftId);
			}
			if (DataStore.activities.get(draftId) == huodong) {
				DataStore.removeActivity(draftId);
			}
			if (MyApplication.dbEnabled) {
				MyApplication.dbHelper.deleteActivity(huodong);
			}
			draftId = 0;
			refreshLists();
		}
	}

	/**
	 * Rewrites the " N. " title of the plan row at position.
	 */
	final void refreshItemTitle(int position) {
		View row = planContainer.getChildAt(position);
		if (row != null) {
			((TextView) row.findViewById(R.id.add_plan_index)).setText(formatIndex(position));
		}
	}

	private String formatIndex(int position) {
		return " " + (position + 1) + ". ";
	}

	/**
	 * Builds the row of plan just before the add button, so the button stays last.
	 */
	private void addPlanRow(Plan plan) {
		int position = planContainer.indexOfChild(addPlanButton);
		View row = LayoutInflater.from(this).inflate(R.layout.add_huodong_plan, planContainer, false);
		((TextView) row.findViewById(R.id.add_plan_index)).setText(formatIndex(position));
		TextView dateView = (TextView) row.findViewById(R.id.add_date);
		dateView.setText(AppUtils.formatDateTime(plan.time));
		dateView.setOnClickListener(new DateClickListener(this));
		row.findViewById(R.id.add_plan_delete).setOnClickListener(new DeleteItemClickListener(this));
		if (plan.getContent() != null) {
			((EditText) row.findViewById(R.id.add_plan_content)).setText(plan.getContent());
		}
		planContainer.addView(row, position);
	}

	/**
	 * Home and Back: an edit asks before dropping the changes; a new outing or a draft is kept as
	 * a draft, unless it is new and has no title yet.
	 */
	private void leave() {
		if (action == 2) {
			discard();
			return;
		}
		if (draftId != 0 || titleEdit.getText().toString().trim().length() != 0) {
			keepDraft();
			Toast.makeText(getApplicationContext(), "已保存为草稿", Toast.LENGTH_SHORT).show();
		}
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
	}

	private void discard() {
		if (action == 2) {
			new AlertDialog.Builder(this)
					.setTitle("放弃修改？")
					.setMessage("修改的内容将不会保存。")
					.setPositiveButton("放弃", new FinishAnimListener(this))
					.setNegativeButton("继续编辑", null).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("放弃活动？")
					.setMessage(draftId != 0 ? "这个活动的草稿将被删除。" : "填写的内容将不会保存。")
					.setPositiveButton("放弃", new AddHuodongExitListener(this))
					.setNegativeButton("继续编辑", null).show();
		}
	}

	private void publish() {
		if (submitting || !validateInput()) {
			return;
		}
		if (action == 2) {
			stored = new Outting(0);
			copyForm(huodong, stored);
			storedAdmins = huodong.people.getAdminIds();
		}
		fillHuodong();
		if (action == 2) {
			progressView.show();
			setSubmitting(true);
			MyApplication.getVbtsApiManager().outingUpdate(handler, 24580, huodong, true,
					"活动" + huodong.getTitle() + "的信息更新了", false);
		} else {
			int count = huodong.getInvitees() == null ? 0 : huodong.getInvitees().split(",").length;
			new AlertDialog.Builder(this)
					.setTitle("发布活动")
					.setMessage(count > 0 ? String.format("发布后将邀请%d位好友参加。", count)
							: "还没有邀请好友，发布后可以在活动中邀请。")
					.setPositiveButton("发布", new InviteDialogClickListener(this))
					.setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Every check runs, so the dialog lists all problems at once, one per line.
	 */
	private boolean validateInput() {
		boolean b = true;
		String reason = "";
		if (titleEdit.getText().toString().trim().length() == 0) {
			reason += "没有活动标题\r\n";
			b = false;
		}
		if (endDate.before(startDate)) {
			reason += "结束时间不能早于开始时间\r\n";
			b = false;
		}
		if (!b) {
			new AlertDialog.Builder(this)
					.setTitle("活动信息有误")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(reason)
					.setPositiveButton("确定", null)
					.show();
		}
		return b;
	}

	/**
	 * Copies the form into the outing.
	 */
	private void fillHuodong() {
		huodong.setTitle(titleEdit.getText().toString().trim());
		huodong.setDetail(descEdit.getText().toString());
		huodong.startDate = new DateTime(startDate);
		huodong.endDate = new DateTime(endDate);
		huodong.setPlace(place);

		// rows and plans share their order; the add button is the last child
		for (int i = 0; i < plans.size(); i++) {
			EditText content = (EditText) planContainer.getChildAt(i).findViewById(R.id.add_plan_content);
			((Plan) plans.get(i)).setContent(content.getText().toString());
		}
		huodong.plans.clear();
		huodong.plans.addAll(plans);

		if (picture != null) {
			huodong.savePic(picture, "hddesc.jpg", true);
			picture = null;
		}

		if (action == 2) {
			setAdmins(adminIds);
		} else {
			// a new outing has its owner as only member; until it is created, the admins are
			// listed as members with role 2, which is how activity_adm finds them, and are invited
			keepOwnerOnly();
			String invitees = inviteeIds;
			if (adminIds != null) {
				for (String id : adminIds.split(",")) {
					int uid = Integer.parseInt(id);
					huodong.people.addMember(uid);
					huodong.people.setAccess2(uid, 2);
					if (!containsId(invitees, uid)) {
						invitees = invitees == null ? id : invitees + "," + id;
					}
				}
			}
			huodong.people.clearAddAdminIds();
			huodong.setInvitees(invitees);
		}
	}

	/**
	 * Members take role 2 or 1; activity_adm of the update carries the result.
	 */
	private void setAdmins(String ids) {
		for (int i = 0; i < huodong.people.members.size(); i++) {
			int uid = huodong.people.members.keyAt(i);
			if (uid != huodong.people.getOwnerId()) {
				huodong.people.setAccess2(uid, containsId(ids, uid) ? 2 : 1);
			}
		}
		huodong.people.clearAddAdminIds();
		huodong.people.clearRemoveAdminIds();
	}

	private static void copyForm(Outting from, Outting to) {
		to.setTitle(from.getTitle());
		to.setDetail(from.getDetail());
		to.startDate = from.startDate;
		to.endDate = from.endDate;
		to.setPlace(from.getPlace());
		to.plans.clear();
		to.plans.addAll(from.plans);
	}

	private void keepOwnerOnly() {
		for (int i = huodong.people.members.size() - 1; i >= 0; i--) {
			if (huodong.people.members.keyAt(i) != huodong.people.getOwnerId()) {
				huodong.people.members.removeAt(i);
			}
		}
	}

	/**
	 * Stores the form as a draft (status 0) in DataStore.joinedActivities and the db.
	 */
	private void keepDraft() {
		fillHuodong();
		huodong.setStatus(0);
		DataStore.putJoinedActivity(huodong);
		if (MyApplication.dbEnabled) {
			MyApplication.dbHelper.putActivity(huodong);
		}
		draftId = huodong.getId();
		refreshLists();
	}

	private void refreshLists() {
		MainActivity main = (MainActivity) MyApplication.getActivity("MainActivity");
		if (main != null) {
			main.onTabAction(0);
		}
		if (action == 2) {
			InHuodongTabActivity tab = (InHuodongTabActivity) MyApplication.getActivity("InHuodongTabActivity");
			if (tab != null) {
				tab.refreshTab(1);
			}
		}
	}

	/**
	 * Reads the picked picture at most 720 pixels wide, the width of the outing banner.
	 */
	private Bitmap decodePicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= 720) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap != null && bitmap.getWidth() > 720) {
				bitmap = AppUtils.scaleBitmap(bitmap, 720, bitmap.getHeight() * 720 / bitmap.getWidth());
			}
			return bitmap;
		} catch (IOException e) {
			Logger.log(Logger.levelWarn, "AddHuodongActivity", "decodePicture: " + e.getMessage());
			return null;
		}
	}

	private static String joinIds(int[] ids) {
		String s = null;
		for (int i = 0; ids != null && i < ids.length; i++) {
			s = s == null ? String.valueOf(ids[i]) : s + "," + ids[i];
		}
		return s;
	}

	private static boolean containsId(String ids, int uid) {
		if (ids == null) {
			return false;
		}
		for (String id : ids.split(",")) {
			if (id.equals(String.valueOf(uid))) {
				return true;
			}
		}
		return false;
	}

	private static void showCount(TextView view, String ids) {
		view.setText(ids == null ? "" : String.format("已选择%d人", ids.split(",").length));
	}
}
