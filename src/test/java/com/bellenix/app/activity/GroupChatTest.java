/*
 * Drives the group chat of an outing shared by Ann and Bob, which ChatScreens sets up before every
 * test and opens through the outing's all-members row after logging a phone in. Messages reach the
 * group in three ways: entered in the app itself, relayed straight into the group by EMRelay, or
 * sent by Bob through a separate chat-service login for kinds the app does not send. Tests then
 * read rows from the list's adapter and tap bubbles to open viewers. Intents handed to other apps
 * are caught in host.outside and answered with answerOutside.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMRelay;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.VideoMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.adapter.VoicePlayClickListener;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	private final AppHost host = new AppHost();
	private final ChatScreens screens = new ChatScreens(host);

	@Before
	public void outing() throws Exception {
		// Runs before every test, so each gets fresh accounts, a fresh outing and its groupId.
		screens.outingOfAnnAndBob();
	}

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void membersReceiveEveryKindSentInTheGroupChat() throws Exception {
		IMChatActivity chat = screens.openGroupChat(ChatScreens.ANN);
		assertEquals("全员群组", chat.getTitle().toString());

		// text with a smiley from the expression panel
		ChatScreens.tap(chat.findViewById(R.id.tv_input_hint));
		// The input field is reached by tapping its hint first.
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.append("hello ");
		ChatScreens.tap(chat.findViewById(R.id.iv_emoticons));
		host.step();
		GridView smileys = (GridView) ((ViewPager) chat.findViewById(R.id.vPager)).getChildAt(0);
		// Clicking the first item of the first smiley page appends that smiley's text token to the
		// input.
		smileys.performItemClick(null, 0, 0);
		assertEquals("hello [微笑]", input.getText().toString());
		ChatScreens.tap(chat.findViewById(R.id.btn_send));
		// Sending clears the input.
		assertEquals("", input.getText().toString());

		// voice: hold the talk button for two seconds
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Pressing the voice-mode button swaps the keyboard for the talk button.
		ChatScreens.touch(chat.findViewById(R.id.btn_set_mode_voice), MotionEvent.ACTION_DOWN);
		View talk = chat.findViewById(R.id.btn_press_to_speak);
		assertTrue(talk.isShown());
		ChatScreens.touch(talk, MotionEvent.ACTION_DOWN);
		// Bytes are written to the recorder's file so it is not empty; an empty recording brings
		// up the permission toast instead, as the silent-recording test shows.
		FileOutputStream voice = new FileOutputStream(chat.voiceRecorder.getVoiceFilePath());
		voice.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		voice.close();
		// Holding for 2.3 s of looper time; the row later shows the length as 2".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
		ChatScreens.touch(talk, MotionEvent.ACTION_UP);
		// Back to keyboard mode so the extra panel's buttons can be reached.
		ChatScreens.tap(chat.findViewById(R.id.btn_set_mode_keyboard));

		// a picture from the gallery
		ChatScreens.tap(chat.findViewById(R.id.btn_more));
		ChatScreens.tap(chat.findViewById(R.id.btn_picture));
		host.step();
		// The gallery request goes to another app and lands in host.outside; answerOutside replies
		// with a file URI.
		assertEquals(Intent.ACTION_GET_CONTENT, host.outside.get(host.outside.size() - 1).getAction());
		host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ChatScreens.file("view.png", ChatScreens.png()))));

		// a place picked on the map (the panel stays open)
		ChatScreens.tap(chat.findViewById(R.id.btn_location));
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		((MapView) map.findViewById(R.id.bmapView)).getMap().performMapPoiClick(new MapPoi("Summit", new LatLng(30.1, 120.2)));
		shadowOf(map).clickMenuItem(R.id.send);
		// Sending on the map returns to the chat.
		host.waitFor(IMChatActivity.class);

		// a file from the file picker
		ChatScreens.tap(chat.findViewById(R.id.btn_file));
		host.step();
		host.answerOutside(Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(ChatScreens.file("plan.txt", "day 1: walk".getBytes("UTF-8")))));

		ListView list = (ListView) chat.findViewById(R.id.list);
		// Five rows, one per kind: text, voice, picture, place, file.
		assertEquals(5, list.getAdapter().getCount());

		// Bob, on this phone after Ann logs out, finds each kind in the group chat
		shadowOf(chat).clickMenuItem(android.R.id.home);
		host.waitFor(InHuodongTabActivity.class);
		host.logOut();
		chat = screens.openGroupChat(ChatScreens.BOB);
		list = (ListView) chat.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());

		View textRow = ChatScreens.row(list, 0);
		assertEquals("Ann", ((TextView) textRow.findViewById(R.id.tv_userid)).getText().toString());
		assertEquals("hello [微笑]", ChatScreens.text(textRow));
		Spanned smiled = (Spanned) ((TextView) textRow.findViewById(R.id.tv_chatcontent)).getText();
		// Bob's side renders the smiley token as exactly one image span.
		assertEquals(1, smiled.getSpans(0, smiled.length(), ImageSpan.class).length);

		View voiceRow = ChatScreens.row(list, 1);
		assertEquals("2\"", ((TextView) voiceRow.findViewById(R.id.tv_length)).getText().toString());
		ImageView unread = (ImageView) voiceRow.findViewById(R.id.iv_unread_voice);
		// The unread mark is visible until the voice message is played.
		assertEquals(View.VISIBLE, unread.getVisibility());

		ImageView picture = (ImageView) ChatScreens.row(list, 2).findViewById(R.id.iv_picture);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The picture is not the default placeholder, so the real image was loaded.
		assertNotEquals(R.drawable.hd_default_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());

		assertEquals("[位置] Summit\n", ChatScreens.text(ChatScreens.row(list, 3)));
		assertEquals("[文件] plan.txt", ChatScreens.text(ChatScreens.row(list, 4)));

		// Bob plays the voice message
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		voiceRow.findViewById(R.id.bubble).performClick();
		// A static flag that stays set while a voice message plays.
		assertTrue(VoicePlayClickListener.isPlaying);
		assertTrue(((AnimationDrawable) ((ImageView) voiceRow.findViewById(R.id.iv_voice)).getDrawable()).isRunning());
		assertEquals(View.INVISIBLE, unread.getVisibility());
	}

	@Test
	public void earlierMessagesLoadPageByPageWhenScrolledToTheTopAndDetailsOpen() {
		// Forty-five texts are relayed from Bob before Ann opens the chat.
		for (int n = 1; n <= 45; n++)
			EMRelay.sendText("u" + screens.bob, screens.groupId, true, "message " + n, ChatScreens.ext(10001, screens.bob, "Bob"));

		IMChatActivity chat = screens.openGroupChat(ChatScreens.ANN);
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Only the newest twenty, messages 26 to 45, are loaded at first, with the list scrolled
		// to its last row.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(19, list.getLastVisiblePosition());
		assertEquals("message 45", ChatScreens.text(ChatScreens.row(list, 19)));

		// scrolling up to the first row loads the twenty before it, then the five before those
		screens.scrollUpUntilMoreLoad(list);
		// Worked paging: 25 older messages remain, the next page brings 20, giving 40 rows
		// starting at message 6.
		assertEquals(40, list.getAdapter().getCount());
		assertEquals("message 6", ChatScreens.text(ChatScreens.row(list, 0)));
		screens.scrollUpUntilMoreLoad(list);
		// The remaining 5 give 45 rows, starting at message 1.
		assertEquals(45, list.getAdapter().getCount());
		assertEquals("message 1", ChatScreens.text(ChatScreens.row(list, 0)));

		shadowOf(chat).clickMenuItem(R.id.group_details);
		IMGroupDetailsActivity details = host.waitFor(IMGroupDetailsActivity.class);
		assertEquals("全员群组", details.getTitle().toString());
	}

	@Test
	public void imageVideoAndFileOpenInTheirViewers() throws Exception {
		// These go through Bob's own login because the app has no way to send a video.
		screens.sendFromBobsOtherPhone(screens.groupId, true,
				ChatScreens.message(EMMessage.Type.IMAGE, new ImageMessageBody(ChatScreens.file("peak.png", ChatScreens.png()))),
				ChatScreens.message(EMMessage.Type.VIDEO, new VideoMessageBody(ChatScreens.file("climb.mp4", "mp4 frames".getBytes("UTF-8")),
						ChatScreens.file("climb.png", ChatScreens.png()).getPath(), 12, 10)),
				ChatScreens.message(EMMessage.Type.FILE, new NormalFileMessageBody(ChatScreens.file("route.txt", "north ridge".getBytes("UTF-8")))));

		IMChatActivity chat = screens.openGroupChat(ChatScreens.ANN);
		ListView list = (ListView) chat.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());

		// the picture full screen; a tap closes it
		ChatScreens.tap(screens.shown(list, 0).findViewById(R.id.bubble));
		IMShowBigImage big = host.waitFor(IMShowBigImage.class);
		ImageView image = (ImageView) big.findViewById(R.id.image);
		assertNotEquals(R.drawable.hd_default_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Tapping the full-screen picture closes it.
		ChatScreens.tap(image);
		host.waitFor(IMChatActivity.class);

		// the video is fetched, then played by the phone's video player
		ChatScreens.tap(screens.shown(list, 1).findViewById(R.id.bubble));
		// The video is downloaded before the player intent goes out, so the test waits for it.
		host.waitUntil(() -> !host.outside.isEmpty(), 5000);
		Intent player = host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/mp4", player.getType());
		// The player's file holds exactly the sent bytes, which proves it is the fetched copy.
		assertEquals("mp4 frames", ChatScreens.read(new File(player.getData().getPath())));
		host.waitFor(IMChatActivity.class);

		// the file is fetched, then opened by an app for its kind
		ChatScreens.tap(screens.shown(list, 2).findViewById(R.id.bubble));
		// The file viewer's intent is the second one caught.
		host.waitUntil(() -> host.outside.size() == 2, 5000);
		Intent viewer = host.outside.get(1);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("north ridge", ChatScreens.read(new File(viewer.getData().getPath())));
	}

	@Test
	public void aPictureNoLongerOnThePhoneIsFetchedForTheViewer() throws Exception {
		screens.sendFromBobsOtherPhone(screens.groupId, true,
				ChatScreens.message(EMMessage.Type.IMAGE, new ImageMessageBody(ChatScreens.file("peak.png", ChatScreens.png()))));
		IMChatActivity chat = screens.openGroupChat(ChatScreens.ANN);
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Deleting the local copy forces the viewer to fetch the picture.
		assertTrue(new File(((ImageMessageBody) chat.messageAdapter.getMessage(0).getBody()).getLocalUrl()).delete());

		ChatScreens.tap(screens.shown(list, 0).findViewById(R.id.bubble));
		IMShowBigImage big = host.waitFor(IMShowBigImage.class);
		ImageView image = (ImageView) big.findViewById(R.id.image);
		// Waits for the download to finish before checking the image and the progress dialog.
		host.waitUntil(() -> big.isDownloaded, 5000);
		assertNotEquals(R.drawable.hd_default_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertFalse(big.progressDialog.isShowing());
	}

	@Test
	public void nothingIsSentForAShortCancelledOrSilentRecordingOrAnUnreadablePicture() throws Exception {
		IMChatActivity chat = screens.openGroupChat(ChatScreens.ANN);
		ListView list = (ListView) chat.findViewById(R.id.list);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View talk = chat.findViewById(R.id.btn_press_to_speak);

		// released within a second
		File recording = pressToTalk(chat, talk);
		java.nio.file.Files.write(recording.toPath(), new byte[] { 1, 2, 3 });
		// Released after 600 ms, under one second, so the recording is dropped and its file
		// removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ChatScreens.touch(talk, MotionEvent.ACTION_UP);
		assertFalse(recording.exists());

		// released after sliding above the button
		recording = pressToTalk(chat, talk);
		java.nio.file.Files.write(recording.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		long t = android.os.SystemClock.uptimeMillis();
		// Sliding 80 px above the button switches the hint to release-to-cancel; releasing there
		// removes the file.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -80, 0));
		assertEquals(chat.getString(R.string.release_to_cancel), ((TextView) chat.findViewById(R.id.recording_hint)).getText().toString());
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -80, 0));
		assertFalse(recording.exists());

		// the microphone gave nothing
		pressToTalk(chat, talk);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ChatScreens.touch(talk, MotionEvent.ACTION_UP);
		assertEquals("无录音权限", ShadowToast.getTextOfLatestToast());

		// a picture the gallery cannot hand over
		ChatScreens.tap(chat.findViewById(R.id.btn_set_mode_keyboard));
		ChatScreens.tap(chat.findViewById(R.id.btn_more));
		ChatScreens.tap(chat.findViewById(R.id.btn_picture));
		host.step();
		// A content URI whose provider does not exist, so the picture cannot be read.
		host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gone/images/7")));
		assertEquals("无法读取所选文件", ShadowToast.getTextOfLatestToast());

		// Lets pending work run; afterwards neither the list nor the stored conversation may hold
		// a message.
		host.run(300);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversation(screens.groupId).getMsgCount());
	}

	/** Presses the talk button (in voice mode); returns the recording's file. */
	private static File pressToTalk(IMChatActivity chat, View talk) {
		// Switches to voice mode only when the talk button is hidden, so later calls do not touch
		// the mode button again.
		if (!talk.isShown())
			ChatScreens.touch(chat.findViewById(R.id.btn_set_mode_voice), MotionEvent.ACTION_DOWN);
		assertTrue(talk.isShown());
		ChatScreens.touch(talk, MotionEvent.ACTION_DOWN);
		// The recorder's file path, valid once the press has started a recording.
		return new File(chat.voiceRecorder.getVoiceFilePath());
	}

	@Test
	public void aMessageArrivingWhileTheChatIsOpenShowsAtTheBottom() {
		for (int n = 1; n <= 8; n++)
			EMRelay.sendText("u" + screens.bob, screens.groupId, true, "message " + n, ChatScreens.ext(10001, screens.bob, "Bob"));
		IMChatActivity chat = screens.openGroupChat(ChatScreens.ANN);
		ListView list = (ListView) chat.findViewById(R.id.list);
		// All eight relayed texts fit on one page.
		assertEquals(8, list.getAdapter().getCount());

		EMRelay.sendText("u" + screens.bob, screens.groupId, true, "we are at the top", ChatScreens.ext(10001, screens.bob, "Bob"));
		// The arriving message is added to the open chat without reopening it.
		host.waitUntil(() -> list.getAdapter().getCount() == 9, 5000);
		host.step();
		// The list is scrolled so that the new ninth row, at position 8, is the last visible one.
		assertEquals(8, list.getLastVisiblePosition());
		assertEquals("we are at the top", ChatScreens.text(list.getChildAt(list.getChildCount() - 1)));
	}
}
