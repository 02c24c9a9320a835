package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

import standin.voice.VoiceServer;

/** Real-time voice: joining a group's channel, floor control, invitations, leaving, network loss. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	private final AppHost host = new AppHost();
	private final VoiceServer voice = VoiceServer.start();
	private int ann, bob, gid;
	/** Bytes the app has written to the speaker. */
	private final int[] played = { 0 };
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		synchronized (played) {
			played[0] += data.length;
		}
	};

	@Before
	public void setUp() throws Exception {
		host.backend.setVoiceServer(voice.getHost(), voice.getT1Port());
		ann = host.backend.createUser("13800000001", "pa", "Ann");
		bob = host.backend.createUser("13800000002", "pb", "Bob");
		host.backend.call(ann, "/friendship/add", "invited_uid", "" + bob);
		host.backend.call(bob, "/friendship/reply", "inviting_uid", "" + ann, "status", "0");
		JSONObject outing = host.backend.call(ann, "/activity/create", "activity_title", "Hike", "invitees", "" + bob);
		host.backend.call(bob, "/activity/reply", "activity_id", "" + outing.getInt("activity_id"), "decision", "0");
		gid = outing.getInt("def_group_id");
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	/**
	 * The voice client is one per process and outlives the test: the app ends, so it leaves the
	 * channel and logs off, before its threads and the servers go.
	 */
	@After
	public void stop() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
		try {
			host.shutDown(() -> !voiceOn());
		} finally {
			voice.stop();
			host.backend.stop();
		}
	}

	// ------------------------------------------------------------------ joining and members

	@Test
	public void joinShowsTheChannelsMembers() throws Exception {
		RtvActivity rtv = openVoice("13800000001", "pa");
		assertTrue(voiceOn()); // logged on through the backend
		VoicePeer peer = peerJoins(rtv);
		assertEquals("Bob 加入了实时语音", text(rtv.requestText));

		rtv.findViewById(R.id.rtv_members).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter members = dialog.getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < members.getCount(); i++)
			names.add(text((TextView) members.getView(i, null, dialog.getListView()).findViewById(R.id.membername)));
		assertTrue(names.toString(), names.contains("Ann") && names.contains("Bob") && names.size() == 2);
		peer.close();
	}

	@Test
	public void aMemberLeavingIsAnnounced() throws Exception {
		RtvActivity rtv = openVoice("13800000001", "pa");
		VoicePeer peer = peerJoins(rtv);
		peer.detach(gid);
		host.waitUntil(() -> "1人".equals(text(rtv.memberCountView)), 10000);
		assertEquals("Bob 离开了实时语音", text(rtv.requestText));
		assertEquals(View.VISIBLE, rtv.requestBar.getVisibility());
		peer.close();
	}

	@Test
	public void reopeningTheChannelLogsOnAgain() {
		RtvActivity rtv = openVoice("13800000001", "pa");
		rtv.onBackPressed();
		waitUntil(() -> !voiceOn());
		host.waitFor(IMChatActivity.class).findViewById(R.id.btn_realtime_voice).performClick();
		waitForStatus(host.waitFor(RtvActivity.class), "已加入实时语音");
		assertTrue(voiceOn());
	}

	// ------------------------------------------------------------------ floor control

	@Test
	public void talkAndListenWithFloorControl() throws Exception {
		final RtvActivity rtv = openVoice("13800000001", "pa");
		final VoicePeer peer = peerJoins(rtv);
		View ptt = rtv.findViewById(R.id.rtv_ptt);

		// Ann holds the talk button: requested, then granted; Bob's client gets the call and her audio
		hold(ptt);
		assertEquals("请求中...", text(rtv.pttLabel));
		waitForStatus(rtv, "我正在讲话");
		waitUntil(() -> peer.last(VoicePeer.D_SETUP) != null && peer.audioFrom(ann) > 0);
		assertEquals(ann, peer.last(VoicePeer.D_SETUP).getInt(21));

		// she lets go: the call stays up with nobody talking
		touch(ptt, MotionEvent.ACTION_UP);
		waitForStatus(rtv, "当前无人讲话");
		waitUntil(() -> peer.last(VoicePeer.D_TX_CEASED) != null);

		// Bob takes the floor: Ann's screen shows him talking and her speaker plays his audio
		peer.demand();
		waitForStatus(rtv, "Bob 正在讲话");
		waitUntil(() -> grant(peer) == 0);
		waitUntil(() -> {
			try {
				peer.talk();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			synchronized (played) {
				return played[0] > 0;
			}
		});

		// a long press while Bob talks pre-empts him
		hold(ptt);
		assertEquals("抢占中...", text(rtv.pttLabel));
		waitForStatus(rtv, "我正在讲话");
		waitUntil(() -> peer.last(VoicePeer.D_TX_INTERRUPT) != null && grant(peer) == 3);
		assertEquals(ann, peer.last(VoicePeer.D_TX_GRANTED).getInt(7));
		touch(ptt, MotionEvent.ACTION_UP);
		peer.close();
	}

	@Test
	public void talkingAloneSaysNobodyElseIsOnline() {
		RtvActivity rtv = openVoice("13800000001", "pa");
		hold(rtv.findViewById(R.id.rtv_ptt));
		waitForStatus(rtv, "暂无其他成员在线");
	}

	@Test
	public void theCallEndsWhenNobodyTalksForTheHangTime() throws Exception {
		voice.setHangTime(300);
		RtvActivity rtv = openVoice("13800000001", "pa");
		VoicePeer peer = peerJoins(rtv);
		View ptt = rtv.findViewById(R.id.rtv_ptt);
		hold(ptt);
		waitForStatus(rtv, "我正在讲话");
		touch(ptt, MotionEvent.ACTION_UP);
		waitForStatus(rtv, "通话已结束");
		peer.close();
	}

	// ------------------------------------------------------------------ invitations and the incoming call

	@Test
	public void invitingTheGroupFromTheMemberList() throws Exception {
		RtvActivity rtv = openVoice("13800000001", "pa");
		rtv.findViewById(R.id.rtv_members).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitUntil(() -> "已邀请群组成员".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void invitedMemberAcceptsIntoTheChannel() throws Exception {
		RtvIncomingActivity incoming = invitedBob();
		Vibrator vibrator = (Vibrator) incoming.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(incoming.player.isPlaying());
		assertEquals("Hike", text((TextView) incoming.rootView.findViewById(R.id.outting)));
		assertEquals("Ann", text((TextView) incoming.rootView.findViewById(R.id.name)));

		button(incoming.rootView, "接听").performClick();
		RtvActivity rtv = host.waitFor(RtvActivity.class);
		waitForStatus(rtv, "已加入实时语音");
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(incoming.player.isPlaying());
		assertEquals(gid, rtv.group.getObjId());
	}

	@Test
	public void invitedMemberDeclines() throws Exception {
		RtvIncomingActivity incoming = invitedBob();
		button(incoming.rootView, "拒绝").performClick();
		host.waitUntil(() -> !(host.top() instanceof RtvIncomingActivity), 5000);
		assertFalse(shadowOf((Vibrator) incoming.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(voiceOn());
	}

	/** The incoming call gives up after 30 s (a real-time timer: this test takes that long). */
	@Test
	public void unansweredInvitationTimesOut() throws Exception {
		RtvIncomingActivity incoming = invitedBob();
		host.waitUntil(() -> !(host.top() instanceof RtvIncomingActivity), 40000);
		assertFalse(shadowOf((Vibrator) incoming.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(incoming.rootView.isAttachedToWindow());
	}

	@Test
	public void withVibrationOffTheInvitationOnlyRings() {
		InHuodongTabActivity outing = host.logIn("13800000002", "pb", InHuodongTabActivity.class);
		outing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivity main = host.waitFor(MainActivity.class);
		main.showTab(3);
		host.step();
		main.findViewById(R.id.vbswc).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch's feedback buzz ends

		RtvIncomingActivity incoming = invited();
		assertFalse(shadowOf((Vibrator) incoming.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(incoming.player.isPlaying());
	}

	// ------------------------------------------------------------------ leaving and the network

	@Test
	public void leavingTheLastChannelLogsOff() throws Exception {
		RtvActivity rtv = openVoice("13800000001", "pa");
		final VoicePeer peer = peerJoins(rtv);
		rtv.onBackPressed();
		waitUntil(() -> !voiceOn());
		waitUntil(() -> left(peer, ann));
		peer.close();
	}

	@Test
	public void networkLossAndReturnRejoins() throws Exception {
		final RtvActivity rtv = openVoice("13800000001", "pa");
		final VoicePeer peer = peerJoins(rtv);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.step(); // the app hears of the loss while the network is gone
		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		// the client detaches and selects the group again; Bob's call reaches Ann
		waitUntil(() -> joined(peer, ann) && left(peer, ann));
		peer.setup(gid);
		waitForStatus(rtv, "Bob 正在讲话");
		peer.close();
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in and opens the default group's voice channel from its chat, as the user does. */
	private RtvActivity openVoice(String phone, String password) {
		final InHuodongTabActivity outing = host.logIn(phone, password, InHuodongTabActivity.class);
		host.waitUntil(() -> outing.findViewById(R.id.defaut_group) != null
				&& outing.findViewById(R.id.defaut_group).hasOnClickListeners(), 10000);
		outing.findViewById(R.id.defaut_group).performClick();
		host.waitFor(IMChatActivity.class).findViewById(R.id.btn_realtime_voice).performClick();
		RtvActivity rtv = host.waitFor(RtvActivity.class);
		waitForStatus(rtv, "已加入实时语音");
		return rtv;
	}

	/** Bob's client selects the group; Ann's screen counts two members. */
	private VoicePeer peerJoins(final RtvActivity rtv) throws Exception {
		VoicePeer peer = new VoicePeer(voice, bob);
		peer.select(gid);
		host.waitUntil(() -> "2人".equals(text(rtv.memberCountView)), 10000);
		return peer;
	}

	/** Bob logs in and Ann invites the group into a voice call. */
	private RtvIncomingActivity invitedBob() {
		final InHuodongTabActivity outing = host.logIn("13800000002", "pb", InHuodongTabActivity.class);
		host.waitUntil(() -> outing.findViewById(R.id.defaut_group) != null, 10000);
		return invited();
	}

	/** Ann invites the group into a voice call; Bob's incoming-call screen opens over the app. */
	private RtvIncomingActivity invited() {
		host.backend.call(ann, "/rtv/invite", "group_id", "" + gid, "conference", "true", "msg", "邀请你进入实时语音");
		RtvIncomingActivity incoming = host.waitFor(RtvIncomingActivity.class);
		assertTrue(incoming.rootView.isAttachedToWindow());
		return incoming;
	}

	private boolean voiceOn() {
		try {
			return host.backend.call(bob, "/rtv/is_enabled", "group_id", "" + gid).getBoolean("enabled");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the peer heard that uid joined (kind 0) or left (kind 1) the group. */
	private static boolean heard(VoicePeer peer, int kind, int uid) {
		for (ByteBuffer b : peer.all(VoicePeer.MEMBER_UPDATE))
			if (b.get(0) == kind && b.getShort(5) == 1 && b.getInt(7) == uid)
				return true;
		return false;
	}

	/** The kind of the last floor grant the peer heard (0 to it, 3 to another), -1 when none. */
	private static int grant(VoicePeer peer) {
		ByteBuffer b = peer.last(VoicePeer.D_TX_GRANTED);
		return b == null ? -1 : b.getShort(4) & 3;
	}

	private static boolean joined(VoicePeer peer, int uid) {
		return heard(peer, 0, uid);
	}

	private static boolean left(VoicePeer peer, int uid) {
		return heard(peer, 1, uid);
	}

	private void waitUntil(BooleanSupplier condition) {
		host.waitUntil(condition, 10000);
	}

	private void waitForStatus(final RtvActivity rtv, final String status) {
		try {
			host.waitUntil(() -> status.equals(text(rtv.statusText)), 10000);
		} catch (AssertionError e) {
			throw new AssertionError("status: " + text(rtv.statusText) + ", expected: " + status, e);
		}
	}

	/**
	 * Presses the talk button long, as the long-press action does; the finger is lifted with
	 * touch(ACTION_UP). A touch hold would also re-join the channel 500 ms in (SendRequestRunnable),
	 * and whether that join's answer comes before or after the floor is granted is a race: after,
	 * the client forgets its call (left open, see the issue notes).
	 */
	private static void hold(View ptt) {
		ptt.performLongClick();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private static Button button(View root, String label) {
		if (root instanceof Button && label.equals(text((Button) root)))
			return (Button) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), label);
				if (b != null)
					return b;
			}
		return null;
	}
}
