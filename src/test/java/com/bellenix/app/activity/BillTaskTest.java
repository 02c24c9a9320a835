/*
 * Robolectric tests that drive the bill task through the app's own screens, with the backend the
 * app talks to running inside the test. Most tests first seed a bill task and bills straight on
 * the backend with screens.call, then log in as Ann through TaskScreens, click through activities
 * and dialogs, and finally read the backend back as another member to check what the app sent.
 * Intents meant for other apps (gallery, camera, crop) are recorded in host.outside and answered
 * with host.answerOutside, after the test has written the picture file those apps would have
 * written.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.util.ImageShow;

/** On a phone of common size: the bill sheet takes the lower part of the bill screen, and its share list needs room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BillTaskTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own host and backend, and
	 * stop() ends both.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Holds the member ids (ann, bob, cat) and the navigation steps shared by the task tests.
	 */
	private final TaskScreens screens = new TaskScreens(host);

	/**
	 * Runs after every test, even a failing one, so the next test does not find this test's
	 * activities or server still running.
	 */
	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void billTaskIsCreatedForEveryMember() throws Exception {
		InHuodongTabActivity tab = screens.annOpensTasks();
		// Index 0 of the task-type chooser is the bill type; the cast fails if any other create
		// screen opens.
		TaskCreateBillActivity create = (TaskCreateBillActivity) screens.create(tab, 0);
		((EditText) create.findViewById(R.id.ettaskdesc)).setText("Trip costs");
		screens.menu(R.id.publish);
		// Publishing does not finish at once, so this polls for the toast for up to 10000 ms
		// before the backend is read.
		host.waitUntil(() -> "任务发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// The id of the first task listed in the tab is fetched as cat, a member who did not
		// create it, so the check also shows the task reached an assignee.
		JSONObject seen = host.backend.call(screens.cat, "/task/get_info", "task_id", "" + screens.listed(tab).get(0).getObjId());
		assertEquals("bill", seen.getString("task_type"));
		assertEquals("Trip costs", seen.getString("description"));
		assertEquals(3, seen.getJSONArray("assignees").length());
	}

	@Test
	public void memberAddsABillWithItsPhotoAndShares() throws Exception {
		screens.outing();
		// The task is created on the backend, not through the UI, so this test covers only adding
		// a bill.
		int id = billTask();
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailBillActivity detail = (TaskDetailBillActivity) screens.open(tab, "Trip costs");

		screens.menu(R.id.taskcomit);
		TaskSingleBillActivity add = host.waitFor(TaskSingleBillActivity.class);
		((Spinner) add.findViewById(R.id.billtype)).setSelection(1);
		// Lets the spinner's selection listener run before the next fields are filled.
		host.step();
		((EditText) add.findViewById(R.id.billamount)).setText("90");
		((EditText) add.findViewById(R.id.billcomment)).setText("Taxi");
		Spinner payer = (Spinner) add.findViewById(R.id.billpayer);
		assertEquals("我", payer.getSelectedItem());
		payer.setSelection(1);
		host.step();
		assertEquals("Bob", payer.getSelectedItem());
		add.findViewById(R.id.billtakepic).performClick();
		// Item 0 of the photo-source dialog sends a pick intent, as the next assert shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.step();
		assertEquals(Intent.ACTION_PICK, last().getAction());
		// Answers the pick with an image URI; the app reacts by asking a crop app for the picture.
		host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = last();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop output file must exist before the crop result is answered, because the app
		// reads it when the result arrives.
		cropped((Uri) crop.getParcelableExtra("output"));
		host.answerOutside(Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, add.findViewById(R.id.billphoto).getVisibility());

		// The first click opens the share list and the second, after both ticks, closes it; the
		// people count is read from the label only then.
		add.findViewById(R.id.rlbilleechoose).performClick();
		host.step();
		share(add, "我");
		share(add, "Bob");
		add.findViewById(R.id.rlbilleechoose).performClick();
		assertEquals("共2人", ((TextView) add.findViewById(R.id.tvbilleechoose)).getText().toString());
		add.findViewById(R.id.llok).performClick();
		host.waitFor(TaskDetailBillActivity.class);

		JSONObject bill = host.backend.call(screens.bob, "/bill/list", "task_id", "" + id).getJSONArray("bills").getJSONObject(0);
		// Amounts travel in cents: 90 typed becomes 9000, and two equal shares of it give 4500
		// each.
		assertEquals(9000, bill.getInt("money"));
		assertEquals("交通", bill.getString("bill_type"));
		assertEquals("Taxi", bill.getString("bill_desc"));
		assertEquals(screens.bob, bill.getInt("payer_uid"));
		JSONArray shares = bill.getJSONArray("undertakers");
		assertEquals(2, shares.length());
		assertEquals(4500, shares.getJSONObject(0).getInt("money"));
		assertEquals(1, bill.getJSONArray("bill_picture_url").length());
		assertEquals("总计支出: 90.00", ((TextView) detail.findViewById(R.id.billtotal)).getText().toString());
	}

	@Test
	public void ownBillIsEditedWithACameraPhotoAndDeletedWithALongPress() throws Exception {
		screens.outing();
		int id = billTask();
		// Seeds Ann's own 30.00 bill, split evenly between Ann and Bob, so it opens for editing
		// below.
		screens.call(screens.ann, "/bill/add", "task_id", "" + id, "bill_type", "餐饮", "money", "3000", "bill_desc", "Lunch",
				"undertakers", "[{\"uid\":" + screens.ann + ",\"share\":1},{\"uid\":" + screens.bob + ",\"share\":1}]");
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailBillActivity detail = (TaskDetailBillActivity) screens.open(tab, "Trip costs");
		ListView bills = (ListView) detail.findViewById(R.id.billlist);

		// The only bill is Ann's own, so a click opens the editable screen rather than the
		// read-only one.
		bills.performItemClick(bills.getChildAt(0), 0, 0);
		TaskSingleBillActivity edit = host.waitFor(TaskSingleBillActivity.class);
		assertEquals("30.00", ((EditText) edit.findViewById(R.id.billamount)).getText().toString());
		((EditText) edit.findViewById(R.id.billamount)).setText("120");
		edit.findViewById(R.id.billtakepic).performClick();
		// Item 1 chooses the camera: its capture intent names an output file, the test writes a
		// JPEG there, answers, and the app then asks for a crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.step();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, last().getAction());
		jpeg(new File(((Uri) last().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		host.answerOutside(Activity.RESULT_OK, null);
		cropped((Uri) last().getParcelableExtra("output"));
		host.answerOutside(Activity.RESULT_OK, null);
		edit.findViewById(R.id.llok).performClick();
		host.waitFor(TaskDetailBillActivity.class);
		JSONObject updated = host.backend.call(screens.bob, "/bill/list", "task_id", "" + id).getJSONArray("bills").getJSONObject(0);
		assertEquals(12000, updated.getInt("money"));
		assertEquals(1, updated.getJSONArray("bill_picture_url").length());
		assertEquals("总计支出: 120.00", text(detail, R.id.billtotal));

		// The long-press listener is called directly; the positive answer deletes the bill and the
		// total drops to 0.00.
		bills.getOnItemLongClickListener().onItemLongClick(bills, bills.getChildAt(0), 0, 0);
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		host.waitUntil(() -> "总计支出: 0.00".equals(text(detail, R.id.billtotal)), 10000);
		assertEquals(0, host.backend.call(screens.bob, "/bill/list", "task_id", "" + id).getJSONArray("bills").length());
	}

	@Test
	public void anothersBillIsReadOnlyWithItsPhotoAndTheSummaryCountsExpensesAndCollections() throws Exception {
		screens.outing();
		int id = billTask();
		File photo = File.createTempFile("taxi", ".jpg");
		jpeg(photo);
		// Uploads through the app's own client and attaches the returned URL to Bob's bill, so the
		// read-only screen has a photo to show.
		String url = MyApplication.getBugleClient().putObject("bill_" + screens.bob + "_1700000000000_billpic.jpg", photo);
		// Bob pays 60.00 split three ways (20 each); Ann pays 30.00 lunch alone; Ann collects
		// 40.00 cash from Bob and Cat (20 each). Cost totals 60+30=90 and collections 40.
		screens.call(screens.bob, "/bill/add", "task_id", "" + id, "bill_type", "交通", "money", "6000", "bill_desc", "Taxi",
				"bill_picture_url", url, "undertakers", "[{\"uid\":" + screens.ann + "},{\"uid\":" + screens.bob + "},{\"uid\":"
						+ screens.cat + "}]");
		screens.call(screens.ann, "/bill/add", "task_id", "" + id, "bill_type", "餐饮", "money", "3000", "bill_desc", "Lunch",
				"undertakers", "[{\"uid\":" + screens.ann + "}]");
		screens.call(screens.ann, "/bill/add", "task_id", "" + id, "bill_type", "现金", "money", "4000", "bill_desc", "Kitty",
				"undertakers", "[{\"uid\":" + screens.bob + "},{\"uid\":" + screens.cat + "}]");
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailBillActivity detail = (TaskDetailBillActivity) screens.open(tab, "Trip costs");
		ListView bills = (ListView) detail.findViewById(R.id.billlist);
		assertEquals(3, bills.getAdapter().getCount());

		// The list order of bills is not fixed, so Bob's bill is found by its biller uid.
		for (int i = 0; i < bills.getAdapter().getCount(); i++)
			if (((Bill) bills.getAdapter().getItem(i)).billerUid == screens.bob)
				bills.performItemClick(bills.getChildAt(i), i, 0);
		TaskViewSingleBillActivity view = host.waitFor(TaskViewSingleBillActivity.class);
		assertEquals("60.00", text(view, R.id.tvbillamount));
		assertEquals("Bob", text(view, R.id.tvbillpayer));
		assertEquals("共3人分单", text(view, R.id.tvbillee));
		assertEquals(View.VISIBLE, view.findViewById(R.id.ivcommentpic).getVisibility());
		view.findViewById(R.id.rlcomment).performClick();
		host.waitFor(ImageShow.class);
		// Closes the picture viewer and then the read-only bill, returning to the detail screen
		// for the summary menu.
		host.top().finish();
		view.finish();
		host.waitFor(TaskDetailBillActivity.class);

		screens.menu(R.id.taskstatistics);
		TaskStatisticBillActivity summary = host.waitFor(TaskStatisticBillActivity.class);
		host.waitUntil(() -> "90.00".equals(text(summary, R.id.tvtotalcost)), 10000);
		assertEquals("40.00", text(summary, R.id.tvtotalincome));
		assertEquals("-50.00", text(summary, R.id.tvtotalbalance));
		ListView people = (ListView) summary.findViewById(R.id.billeelist);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < people.getChildCount(); i++) {
			View row = people.getChildAt(i);
			// Each balance is paid minus cost minus collected plus handed in: Ann 30-50-40+0=-60,
			// Bob 60-20-0+20=60, Cat 0-20-0+20=0.
			rows.append(text(row, R.id.tvpersonname)).append(' ').append(text(row, R.id.tvcost)).append(' ')
					.append(text(row, R.id.tvpay)).append(' ').append(text(row, R.id.tvshoukuan)).append(' ')
					.append(text(row, R.id.tvjiaokuan)).append(' ').append(text(row, R.id.tvbalance)).append(';');
		}
		// cost, paid, collected, handed in, balance
		assertEquals("我 ￥50.00 ￥30.00 ￥40.00 ￥0.00 -60.00;Bob ￥20.00 ￥60.00 ￥0.00 ￥20.00 60.00;"
				+ "Cat ￥20.00 ￥0.00 ￥0.00 ￥20.00 0.00;", rows.toString());
	}

	@Test
	public void creatorClosesTheBillTaskAndNoSecondBillTaskIsOffered() throws Exception {
		screens.outing();
		int id = billTask();
		InHuodongTabActivity tab = screens.annLogsIn();
		TaskDetailBillActivity detail = (TaskDetailBillActivity) screens.open(tab, "Trip costs");
		// Closing needs a confirmation, and the status label changes only after the backend
		// answers, hence the wait.
		screens.menu(R.id.taskclose);
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		host.waitUntil(() -> "已结束".equals(text(detail, R.id.taskstatus)), 10000);
		assertEquals("closed", host.backend.call(screens.bob, "/task/get_info", "task_id", "" + id).getString("status"));
		screens.menu(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);

		// Once a bill task exists, the bill row of the add chooser is disabled; clicking it opens
		// no new screen, so the tab stays on top.
		shadowOf(tab).clickMenuItem(R.id.add);
		host.step();
		android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(chooser.getListView().getChildAt(0).findViewById(R.id.tasktypename).isEnabled());
		shadowOf(chooser).clickOnItem(0);
		host.step();
		assertSame(tab, host.top());
	}

	@Test
	public void collectionNamesItsPayeeAndPayersAndABillNeedsThemAndAnAmount() throws Exception {
		screens.outing();
		billTask();
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "Trip costs");
		screens.menu(R.id.taskcomit);
		TaskSingleBillActivity add = host.waitFor(TaskSingleBillActivity.class);
		assertEquals("付款人", text(add, R.id.billpayer_tag));
		add.findViewById(R.id.llok).performClick();
		// The message lists each missing part on its own line; with nothing filled in, both the
		// shares and the amount are missing.
		assertEquals("没有分单者\r\n消费金额为零\r\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((Spinner) add.findViewById(R.id.billtype)).setSelection(6);
		host.step();
		assertEquals("收款人", text(add, R.id.billpayer_tag));
		assertEquals("添加交款者", text(add, R.id.tvbilleechoose));
		((EditText) add.findViewById(R.id.billamount)).setText("50");
		add.findViewById(R.id.llok).performClick();
		assertEquals("没有交款者\r\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) add.findViewById(R.id.billamount)).setText(".");
		add.findViewById(R.id.llok).performClick();
		assertEquals("没有交款者\r\n消费金额为零\r\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertSame(add, host.top());
	}

	@Test
	public void aBillKeepsItsCentsAndASmallDebtItsMinusSign() throws Exception {
		screens.outing();
		int id = billTask();
		// Bob's 1.00 tea is split between Ann and Bob, 0.50 each.
		screens.call(screens.bob, "/bill/add", "task_id", "" + id, "bill_type", "餐饮", "money", "100", "bill_desc", "Tea",
				"undertakers", "[{\"uid\":" + screens.ann + "},{\"uid\":" + screens.bob + "}]");
		InHuodongTabActivity tab = screens.annLogsIn();
		screens.open(tab, "Trip costs");
		screens.menu(R.id.taskcomit);
		TaskSingleBillActivity add = host.waitFor(TaskSingleBillActivity.class);
		((EditText) add.findViewById(R.id.billamount)).setText("2.10");
		add.findViewById(R.id.rlbilleechoose).performClick();
		host.step();
		share(add, "我");
		add.findViewById(R.id.rlbilleechoose).performClick();
		add.findViewById(R.id.llok).performClick();
		host.waitFor(TaskDetailBillActivity.class);
		JSONArray bills = host.backend.call(screens.bob, "/bill/list", "task_id", "" + id).getJSONArray("bills");
		// The two bills may come back in either order, so the one that is not Bob's 100 is
		// checked; 2.10 must keep its cents as 210.
		assertEquals(210, bills.getJSONObject(bills.getJSONObject(0).getInt("money") == 100 ? 1 : 0).getInt("money"));

		screens.menu(R.id.taskstatistics);
		TaskStatisticBillActivity summary = host.waitFor(TaskStatisticBillActivity.class);
		host.waitUntil(() -> "3.10".equals(text(summary, R.id.tvtotalcost)), 10000);
		View mine = ((ListView) summary.findViewById(R.id.billeelist)).getChildAt(0);
		// Ann paid 2.10 and owes 2.10 plus 0.50, giving -0.50, a debt under one unit that must
		// still show its minus sign.
		assertEquals("我 -0.50", text(mine, R.id.tvpersonname) + " " + text(mine, R.id.tvbalance));
	}

	/** Ann's bill task for the three members. */
	private int billTask() throws Exception {
		// Created on the backend as Ann with all three members assigned; the returned id is used
		// to read bills back.
		return screens.call(screens.ann, "/bill/create_task", "subject", "记账", "description", "Trip costs",
				"ids", screens.ann + "," + screens.bob + "," + screens.cat, "priority", "low").getInt("task_id");
	}

	private Intent last() {
		// host.outside records the intents sent to other apps in order, so the last one is the
		// latest request.
		return host.outside.get(host.outside.size() - 1);
	}

	/** The crop app writing its picture where it was asked to. */
	private static void cropped(Uri output) throws Exception {
		// The crop output is a file URI; its folder may not exist yet, so it is created before
		// writing.
		File f = new File(output.getPath());
		f.getParentFile().mkdirs();
		jpeg(f);
	}

	private static void jpeg(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// Any valid JPEG will do; a blank 160x90 bitmap keeps the file small.
		Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Ticks the share row of the named person. */
	private void share(Activity add, String name) {
		// Only rows laid out as children can be found and clicked, which is why the class fixes a
		// common phone size.
		ListView rows = (ListView) add.findViewById(R.id.billeelist);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.pengyouname)).getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.check).performClick();
				host.step();
				return;
			}
		// When no row matches, the error lists the row names and the list and window sizes, so a
		// list with too little room can be seen.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++)
			sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.pengyouname)).getText()).append(",");
		throw new AssertionError("no share row " + name + " in " + rows.getAdapter().getCount() + ": " + sb + " vis " + rows.getVisibility() + " h " + rows.getHeight() + " pos " + ((TaskSingleBillActivity) add).posHeight + " win " + add.getWindow().getAttributes().height + " root " + add.getWindow().getDecorView().getHeight());
	}
}
