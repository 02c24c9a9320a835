package com.bellenix.app.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

/** Test helpers for the chat screens: two accounts and their outing, rows, touches, files. */
final class ChatScreens {
	static final String ANN = "13800000001", BOB = "13800000002";
	private static final Map<String, String> PASSWORDS = new HashMap<String, String>();
	static {
		PASSWORDS.put(ANN, "pa");
		PASSWORDS.put(BOB, "pb");
	}

	private static final File FILES;
	static {
		try {
			FILES = java.nio.file.Files.createTempDirectory("chat-files").toFile();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private final AppHost host;
	int ann, bob;
	/** The chat group of the outing's all-members group. */
	String groupId;

	ChatScreens(AppHost host) {
		this.host = host;
	}

	/** Ann and Bob, friends on the backend. */
	void friends() {
		ann = host.backend.createUser(ANN, PASSWORDS.get(ANN), "Ann");
		bob = host.backend.createUser(BOB, PASSWORDS.get(BOB), "Bob");
		host.backend.call(ann, "/friendship/add", "invited_uid", "" + bob);
		host.backend.call(bob, "/friendship/reply", "inviting_uid", "" + ann, "status", "0");
	}

	/** Ann hosts an open outing that her friend Bob joined; both are in its all-members group. */
	void outingOfAnnAndBob() throws Exception {
		friends();
		JSONObject outing = host.backend.call(ann, "/activity/create", "activity_title", "Hike", "invitees", "" + bob);
		host.backend.call(bob, "/activity/reply", "activity_id", "" + outing.getInt("activity_id"), "decision", "0");
		groupId = outing.getString("im_group_name");
	}

	/** Logs in; the app opens the current outing, whose all-members row opens the group chat. */
	IMChatActivity openGroupChat(String phone) {
		InHuodongTabActivity outing = host.logIn(phone, PASSWORDS.get(phone), InHuodongTabActivity.class);
		tap(outing.findViewById(R.id.defaut_group));
		return host.waitFor(IMChatActivity.class);
	}

	/** Bob's other phone sends the messages (the app itself sends no video), then logs out. */
	void sendFromBobsOtherPhone(String to, boolean group, EMMessage... messages) throws Exception {
		String password = host.backend.call(bob, "/auth/login", "phone", BOB, "password", PASSWORDS.get(BOB)).getString("push_pwd");
		final CountDownLatch[] done = { new CountDownLatch(1) };
		EMCallBack callback = new EMCallBack() {
			public void onSuccess() {
				done[0].countDown();
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		EMChatManager.getInstance().login("u" + bob, password, callback);
		assertTrue(done[0].await(10, TimeUnit.SECONDS));
		done[0] = new CountDownLatch(messages.length);
		for (EMMessage m : messages) {
			m.setReceipt(to);
			if (group)
				m.setChatType(EMMessage.ChatType.GroupChat);
			m.setAttribute("uid", bob);
			m.setAttribute("uname", "Bob");
			m.setAttribute("sdType", group ? 10001 : 10000);
			EMChatManager.getInstance().sendMessage(m, callback);
		}
		assertTrue(done[0].await(10, TimeUnit.SECONDS));
		EMChatManager.getInstance().logout();
	}

	static EMMessage message(EMMessage.Type type, MessageBody body) {
		EMMessage m = EMMessage.createSendMessage(type);
		m.addBody(body);
		return m;
	}

	/** The attributes a chat message from the app carries for the other side's notice engine. */
	static Map<String, Object> ext(int sdType, int uid, String uname) {
		Map<String, Object> ext = new HashMap<String, Object>();
		ext.put("sdType", sdType);
		ext.put("uid", uid);
		ext.put("uname", uname);
		return ext;
	}

	static void tap(View v) {
		assertTrue("not shown: " + v, v.isShown());
		assertTrue(v.performClick());
	}

	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	/** Drags the list down (scrolling up) until it loads more rows, at most twenty times. */
	void scrollUpUntilMoreLoad(ListView list) {
		int count = list.getAdapter().getCount();
		for (int n = 0; n < 20 && list.getAdapter().getCount() == count; n++) {
			dragDown(list);
			host.step();
		}
	}

	/** A slow drag of the finger down the list, which scrolls it up by its height. */
	static void dragDown(View list) {
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, h = list.getHeight();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int n = 1; n <= 4; n++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 1000, MotionEvent.ACTION_MOVE, x, 10 + n * (h - 20) / 4, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, h - 10, 0));
	}

	/** A row as the list builds it (not on the screen). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The row on the screen, scrolled into view. */
	View shown(ListView list, int position) {
		list.setSelection(position);
		host.step();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	/** A file elsewhere on the phone (as the gallery or a file manager holds it). */
	static File file(String name, byte[] content) throws Exception {
		File f = new File(FILES, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f;
	}

	static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
