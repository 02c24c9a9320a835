/*
 * Central message handler for RTV. It takes requests and notifications from the UI, results from
 * the logon manager thread and downlinks from the T1 thread. It keeps the logon state, the call
 * state and the member status of each attached group, and drives the logon, T1, U1 and U1U threads
 * it starts in its constructor. handleMessage routes each code to a handle* method, which may send
 * some messages at once and leaves at most one reply in pendingMessage, sent after the method
 * returns. Many steps post further messages to this same handler, so flows such as logon-then-join
 * or detach-then-reselect run over several later dispatches. Call details decoded from downlinks
 * go into static Config fields, and joins requested before logon wait in pendingJoins until a
 * logon ack replays them.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.RtvLogon;
import com.bellenix.app.noneui.RTV.descriptors.BasicHeader;
import com.bellenix.app.noneui.RTV.descriptors.BvbNames;
import com.bellenix.app.noneui.RTV.descriptors.CounterRecord;
import com.bellenix.app.noneui.RTV.descriptors.CountTable;
import com.bellenix.app.noneui.RTV.descriptors.ExtendedHeader;
import com.bellenix.app.noneui.RTV.descriptors.ExtendedPacket;
import com.bellenix.app.noneui.RTV.descriptors.FlaggedHeader;
import com.bellenix.app.noneui.RTV.descriptors.FullHeader;
import com.bellenix.app.noneui.RTV.descriptors.OffsetTable;
import com.bellenix.app.noneui.RTV.descriptors.IndexTable;
import com.bellenix.app.noneui.RTV.descriptors.MessageNames;
import com.bellenix.app.noneui.RTV.descriptors.RequestPacket;
import com.bellenix.app.noneui.RTV.descriptors.ShortHeader;
import com.bellenix.app.noneui.RTV.descriptors.TimedTable;
import com.bellenix.app.util.DensityUtil2;
import com.bellenix.app.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Extends Handler through its no-argument constructor, so it binds to the Looper of the thread
 * that builds it, and every handle* method runs on that thread one message at a time. Building it
 * on a thread with no Looper throws.
 */
public class RtvStateMachine extends Handler
{

	/**
	 * Only these five values are named; stateName reports any other value, such as 2 through 7, as
	 * UNKNOWN STATE. Most handlers refuse or ignore work in STATE_ZERO, the not-logged-on state.
	 */
	private static final int STATE_ZERO = 0;
	private static final int STATE_IDLE = 1;
	private static final int STATE_ACTIVE = 8;
	private static final int STATE_ACTIVE_CALLING = 9;
	private static final int STATE_ACTIVE_CALLED = 10;

	/**
	 * When false, handleJoinGroup and handleQuitGroup refuse every request. When true, several
	 * logon failures are reported as a failed join of the first stored payload (33025) instead of
	 * a plain logon error.
	 */
	private boolean useSimpleMsg = false;
	/**
	 * Checks only test for 0 or for < 1, so the constructor's 2 and the notifications' 1 behave
	 * the same. 16415 sets it to 0.
	 */
	private int networkState = 0; // 0: unavailable, >= 1: available
	/**
	 * Keyed by gid, holding the RtvPayload of each join not yet confirmed; a newer join for the
	 * same gid replaces the older one. Type-257 entries were stored before logon and are replayed
	 * by the logon acks; handleAttachDetachAck removes entries as their acks arrive.
	 */
	private final SparseArray pendingJoins = new SparseArray();
	/**
	 * Created and started by the constructor. The handle* methods send to their handlers
	 * (managerHandler, msgHandler, u1Handler) and call startAudio and stopAudio on audioThread.
	 */
	protected LogonLogoffThread logThread = null;
	protected U1PortThread audioThread = null;
	protected T1PortThread t1Thread = null;
	protected U1UPortThread u1uThread = null;
	/**
	 * Target of every reply and notification; replaceable through setUiHandler.
	 */
	protected Handler uiHandler;
	/**
	 * Status strings in use are JOINED, ACTIVE and BUSY. A gid has a key here only between its
	 * first ack and its detach or logoff, and handleQuitGroup uses that to decide whether anything
	 * needs detaching.
	 */
	private final SparseArray groupMembers = new SparseArray();// gid -> (uid -> member status)
	/**
	 * Set when an ack reports a group with subKind 4, cleared when that group is detached.
	 * handleJoinGroup compares against it to answer a repeated select while offline.
	 */
	private int selectedGid = -1;
	/**
	 * Group of the current call, -1 when there is none. D-SETUP and D-CONNECT set it; a release, a
	 * 0x3fff grant or a re-attach ack for the same group reset it.
	 */
	private int activeGid = -1;
	/**
	 * Group of a PTT request sent to T1 and not yet connected. handlePttOff sets it to -1 in
	 * STATE_IDLE to mark the request cancelled, which handleDConnect then detects.
	 */
	private int pttTargetGid = -1;
	private int pttCallType = -1;
	/**
	 * Call id from the last D-SETUP or D-CONNECT. D-TX-GRANTED and D-TX-INTERRUPT are ignored
	 * unless their call id equals it.
	 */
	private int callId = -1;
	/**
	 * Id of whoever holds the floor: Config.baseValue when this client talks, -1 when nobody or
	 * unknown, otherwise the caller taken from D-SETUP or from a preemption.
	 */
	private int callerId = -1;
	/**
	 * Taken from nibble in D-SETUP or count in D-CONNECT and passed to the UI as the byte in each
	 * call payload. The byte cast wraps values above 127 to negative numbers.
	 */
	private int callPriority = 0;
	/**
	 * Change these only through setState, so previous_state keeps the value held before the last
	 * change.
	 */
	protected int state = 0;
	protected int previous_state = 0;
	/**
	 * Holds elapsedRealtime at the last 16419, or 0 when no lock is pending. 16420 measures the
	 * lock from it and then resets it.
	 */
	private long lockScreenTime = 0;

	/**
	 * Holds at most one deferred message per dispatch. Handlers store it here and handleMessage
	 * sends it after the handler returns, so it arrives after anything the handler sent directly.
	 * A handler that stores twice keeps only the last.
	 */
	Message pendingMessage = null;

	/**
	 * Set once by initLogFile. If it is null while storage is mounted, writeLog's getPath call
	 * throws a NullPointerException that its generic catch prints and drops.
	 */
	private File logFile = null;
	private FileOutputStream logStream = null;
	static String logDirName = "rtvlog";
	static String logFileName = "rtvlog.txt";

	/**
	 * Rolling window of at most 14 recent lines for the UI. logLineCount counts every line added
	 * so far and gives the window its numbering.
	 */
	LinkedList logLines = new LinkedList();
	int logLineCount = 0;

	/**
	 * Each of the four worker threads gets this handler and is started before initLogFile runs.
	 * The later field resets leave every call field at its "none" value: -1, or 0 for the priority
	 * and lock time.
	 */
	public RtvStateMachine(Handler handler, boolean simple_msg)
	{
		uiHandler = handler;
		useSimpleMsg = simple_msg;

		// 2 passes every >= 1 check, so joins and PTT are allowed before the first network
		// notification arrives.
		networkState = 2;

		if (Config.debugRealign)
			Logger.log(Logger.levelWarn, "FSM_hdr", "start.");
		logThread = new LogonLogoffThread(this);
		logThread.start();// start logon/logoff thread
		audioThread = new U1PortThread(this);
		audioThread.start();// start audio thread
		t1Thread = new T1PortThread(this);
		t1Thread.start();// start t1 thread
		u1uThread = new U1UPortThread(this);
		u1uThread.start();// start u1u thread

		// Truncates the log file, so each construction starts a fresh log.
		initLogFile();

		callId = -1;
		callerId = -1;
		lockScreenTime = 0;
		activeGid = -1;
		selectedGid = -1;
		pttTargetGid = -1;
		pttCallType = -1;
		callPriority = 0;

	}

	/**
	 * Maps a state value to its constant's name for log lines; any value other than 0, 1, 8, 9 and
	 * 10 gives UNKNOWN STATE.
	 */
	public static String stateName(int state)
	{
		String name;

		switch (state)
		{
		case STATE_ZERO:
			name = new String("STATE_ZERO");
			break;
		case STATE_IDLE:
			name = new String("STATE_IDLE");
			break;
		case STATE_ACTIVE:
			name = new String("STATE_ACTIVE");
			break;
		case STATE_ACTIVE_CALLING:
			name = new String("STATE_ACTIVE_CALLING");
			break;
		case STATE_ACTIVE_CALLED:
			name = new String("STATE_ACTIVE_CALLED");
			break;
		default:
			name = new String("UNKNOWN STATE");
			break;
		}

		return name;
	}

	/**
	 * Marks every member already known in grpId as ACTIVE, then puts the first numOfMembers ids of
	 * members as BUSY, adding ids not yet present. Example: {5:JOINED, 7:BUSY} with members [7, 9]
	 * and count 2 gives {5:ACTIVE, 7:BUSY, 9:BUSY}. members must hold at least numOfMembers
	 * entries. For a group that is not attached it only logs.
	 */
	private void updateGroupStates(int grpId, short numOfMembers, int[] members)
	{
		int idx = 0;
		SparseArray mapMemberStatus = (SparseArray) groupMembers.get(grpId);

		if (mapMemberStatus == null)
		{
			logMessage("FSM: Strange! Group doesn't exist in groupMap");
		}
		else
		{
			int size = mapMemberStatus.size();

			// change all to active
			for (idx = 0; idx < size; idx++)
			{
				mapMemberStatus.setValueAt(idx, "ACTIVE");
				logMessage("FSM: active uid:" + mapMemberStatus.keyAt(idx));
			}

			// add busy member
			for (idx = 0; idx < numOfMembers; idx++)
			{
				mapMemberStatus.put(members[idx], "BUSY");
				logMessage("FSM: busy uid:" + members[idx]);
			}

			groupMembers.put(grpId, mapMemberStatus);
		}

	}

	/**
	 * Only when external storage is mounted, this truncates the log and writes a header line.
	 * logFile stays null if storage is not mounted or getStorageFile returns null.
	 */
	private void initLogFile()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try
			{
				logFile = DensityUtil2.getStorageFile(logDirName, logFileName);
				if (logFile != null)
				{// log file path reserved
					logStream = new FileOutputStream(logFile.getPath());
					logStream.write("start rtv log:\r\n".getBytes());
					// The stream is closed at once; writeLog reopens the file in append mode for
					// every later line.
					logStream.close();
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens the file, appends one line and closes it for every message, so no stream stays open
	 * between lines. Each line starts with a local timestamp in yyMMdd_HH:mm:ss form (two-digit
	 * year) and ends with CR LF. When storage is not mounted the line is dropped.
	 */
	private void writeLog(String msg)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HH:mm:ss");

		String date = dateFormat.format(new Date());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try
			{
				logStream = new FileOutputStream(logFile.getPath(), true);
				logStream.write((date + " " + msg + "\r\n").getBytes());
				logStream.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called at the end of every handleMessage. writeLog closes each stream it opens, and closing
	 * a closed FileOutputStream has no effect. This call therefore only changes anything when a
	 * failed write skipped its close.
	 */
	private void closeLogStream()
	{
		if (logStream == null)
		{
			return;
		}
		try
		{
			logStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current member map of grpId to the UI at once as 16386 and logs it as uid:status
	 * pairs. The caller id is attached only when grpId is the active call's group. Example: gid 3
	 * with {5:ACTIVE, 9:BUSY} logs "members list for gid:3" followed by 5:ACTIVE,9:BUSY,. Because
	 * it sends immediately, the UI gets this list before any reply the caller leaves in
	 * pendingMessage.
	 */
	private void sendGroupMembers(int grpId)
	{
		Message uiMsg;
		RtvPayload payload = new RtvPayload(grpId, 16386, false);
		SparseArray mapMemberStatus = (SparseArray) groupMembers.get(grpId);
		if (mapMemberStatus == null)
		{
			logMessage("FSM: group is null:" + Integer.toString(grpId));
		}
		else
		{
			payload.setSubscribers(mapMemberStatus);
			if (grpId == activeGid)
			{
				payload.setExtra(callerId);
			}
			uiMsg = Message.obtain(uiHandler, 16386, 0, 0, payload);
			uiMsg.sendToTarget();
			int size = mapMemberStatus.size();
			String logMsg = String.format(Locale.getDefault(), "members list for gid:%d\r\n", grpId);
			for (int i = 0; i < size; i++)
			{
				logMsg += Integer.toString(mapMemberStatus.keyAt(i)) + ":" + (String) mapMemberStatus.valueAt(i) + ",";
			}
			logMessage(logMsg);
			Logger.log(Logger.levelWarn, "BMS_FSM: ", logMsg);
		}
	}

	/**
	 * Sends 131075 to the T1 thread immediately rather than through pendingMessage, so it goes out
	 * even when the calling handler also stores a reply.
	 */
	private void sendT1Enable()
	{
		Message msg = null;
		msg = Message.obtain(t1Thread.msgHandler, 131075);
		msg.sendToTarget();
	}

	/**
	 * Counterpart of sendT1Enable with 131085. Paths that restart T1 call this first, so the
	 * thread receives disable before enable.
	 */
	private void sendT1Disable()
	{
		Message msg = null;
		msg = Message.obtain(t1Thread.msgHandler, 131085);
		msg.sendToTarget();
	}

	/**
	 * Also used by the 16415 and long screen-lock paths. It only stops audio on the U1 thread and
	 * leaves state, call fields and group maps alone.
	 */
	public void disableU1Socket()
	{
		audioThread.stopAudio();
		logMessage("disableU1Socket called!");
	}

	/**
	 * Messages obtained before this call keep the old target; only messages obtained afterwards,
	 * starting with the log line below, go to the new handler.
	 */
	public void setUiHandler(Handler uihandler)
	{
		uiHandler = uihandler;

		logMessage("FSM: new UI handler set");
	}

	/**
	 * Runs for 65539, sent by the UI or posted by handleJoinGroup with the join payload as obj. It
	 * enables T1 and resolves Config.hostName first, whatever the state. In STATE_ZERO it then
	 * forwards the request unchanged to the logon manager thread; in any other state it answers
	 * 65539 | 0x8000 = 98307 with 1048583 and the current state in arg2.
	 */
	protected void handleLogon(Message msg)
	{
		// Sent before the state check, so T1 gets an enable even when the logon itself is refused.
		sendT1Enable();
		try
		{
			Config.preferredAddress = InetAddress.getByName(Config.hostName);
		}
		catch (Exception e)
		{
			String str = e.toString();
			Logger.log(Logger.levelWarn, "RTVService", str);
			logMessage("FSM: getByName failed, server:" + Config.hostName);
			// A failed lookup falls back to Config.localAddress and does not stop the logon below.
			Config.preferredAddress = Config.localAddress;
			if (state == STATE_ZERO && useSimpleMsg)
			{
				// In simple-message mode the lookup failure is reported against the first stored
				// join, whose payload goes back as 33025 with 1048576.
				RtvPayload pl = (RtvPayload) pendingJoins.valueAt(0);
				uiHandler.obtainMessage(33025, 1048576, 0, pl).sendToTarget();
				logMessage("FSM: dns failed, send join group failed back to UI");
			}
		}
		if (state != STATE_ZERO)
		{
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, (int) (state));
			logMessage(String.format(Locale.getDefault(), "logon in wrong state %s", stateName(state)));
			return;
		}
		if (msg.obj == null)
		{
			pendingMessage = Message.obtain(logThread.managerHandler, msg.what, 0, 0, null);
			logMessage("FSM_Manager: null logon msg sent to log mgr");
		}
		else
		{
			pendingMessage = Message.obtain(logThread.managerHandler, msg.what, msg.arg1, msg.arg2, msg.obj);
			logMessage("FSM_Manager: ServiceInfo logon msg sent to log mgr");
		}
	}

	protected void logMessage(String str)
	{
		writeLog(str);
		if (!MyApplication.debugLogging)
		{
			return;
		}
		logLines.add(str);
		if (logLines.size() > 14)
		{// max lines kept for display
			logLines.removeFirst();
		}
		logLineCount++;
		int baseNo = logLineCount - logLines.size();
		String logmsg = String.format(Locale.getDefault(), "[%d] %s\n", baseNo, (String) (logLines.getFirst()));
		for (int i = 1; i < logLines.size(); i++)
		{
			logmsg += String.format(Locale.getDefault(), "[%d] %s\n", baseNo + i, (String) (logLines.get(i)));
		}

		Message.obtain(uiHandler, 131079, (String) (logmsg)).sendToTarget();

	}

	/**
	 * Calling it twice with the same value leaves previous_state equal to the new state.
	 */
	protected void setState(int sta)
	{
		previous_state = state;
		state = sta;
	}

	/**
	 * Handles both 259 and 65540, so the reply code msg.what | 0x8000 is 33027 or 98308. In
	 * STATE_ZERO it answers success at once. Otherwise it forwards the request to the logon
	 * manager and tears down locally without waiting: T1 gets 131088, U1U 131085, group maps and
	 * call fields are cleared, audio stops and the state returns to STATE_ZERO. A later 98308 is
	 * answered by handleLogoffAck.
	 */
	protected void handleLogoff(Message msg)
	{
		if (state == STATE_ZERO)
		{
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 0, (int) (state));
			logMessage(String.format(Locale.getDefault(), "logoff in STATE_ZERO, send success back to UI"));
			return;
		}
		pendingMessage = Message.obtain(logThread.managerHandler, msg.what, msg.obj);
		if (state != STATE_ZERO)
		{
			logMessage("FSM: logoff clean up, send LOGOFF to T1, disable U1U, stop U1 aduio!!");
			t1Thread.msgHandler.sendEmptyMessage(131088);
			u1uThread.u1Handler.sendEmptyMessage(131085);
			groupMembers.clear();
			activeGid = selectedGid = pttTargetGid = -1;
			pttCallType = 1;
			callId = -1;
			callerId = -1;
			callPriority = 0;
			audioThread.stopAudio();
			Config.loggedOn = false;
			setState(STATE_ZERO);
		}
	}

	/**
	 * Handles 98307 from the logon manager; only STATE_ZERO accepts it. Success needs arg1 0 and
	 * an ExtendedPacket whose subType is 0. It then copies the packet's session fields into
	 * Config, resolves two addresses, enables the U1 and T1 threads, moves to STATE_IDLE and
	 * replays the joins stored before logon. Each failure in STATE_ZERO keeps STATE_ZERO.
	 */
	protected void handleLogonAck(Message msg)
	{
		if (state == STATE_ZERO)
		{
			if (msg.arg1 == 0)
			{
				ExtendedPacket extInfo = (ExtendedPacket) (msg.obj);
				if (extInfo == null || extInfo.subType != 0)
				{
					logMessage("log on ack msg null or log on rejected!");
					pendingMessage = Message.obtain(uiHandler, msg.what, 1048582, 0,
							"log on ack msg null or log on rejected!");
					setState(STATE_ZERO);
				}
				else
				{
					Config.ssrc = extInfo.sessionId;// gid
					Config.payloadTypeB = extInfo.mode;
					Config.payloadTypeA = extInfo.version;
					Config.counterW = extInfo.checksum;// T1 port
					Config.sessionTag = extInfo.tail;
					try
					{
						// getByAddress accepts only 4- or 16-byte arrays, so a keyA of any other
						// length lands in the catch. The logon is then aborted with reply 98307
						// carrying Integer 1048584; msg.what already has the 0x8000 bit, so the
						// code is unchanged.
						Config.multicastAddress = InetAddress.getByAddress(extInfo.keyA);
					}
					catch (UnknownHostException e)
					{
						String errStr = String.format(Locale.getDefault(), "GUI_LOG_ACK incorrect T1 ip %s ", new String(
								extInfo.keyA));

						logMessage(errStr);
						Logger.log(Logger.levelWarn, "FSM_Manager", errStr);

						pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, Integer.valueOf(1048584));
						setState(STATE_ZERO);
						return;
					}
					try
					{
						Config.fallbackAddress = InetAddress.getByAddress(extInfo.keyB);
					}
					catch (UnknownHostException e)
					{
						String errStr = String.format(Locale.getDefault(), "GUI_LOG_ACK incorrect U1 ip %s ", new String(
								extInfo.keyB));

						logMessage(errStr);
						Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
						pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, Integer.valueOf(1048584));
						setState(STATE_ZERO);
						return;
					}

					// Both enables go out immediately, before the UI reply held in pendingMessage
					// and only after both addresses resolved.
					Message.obtain(audioThread.u1Handler, 131075).sendToTarget();
					Message.obtain(t1Thread.msgHandler, 131075).sendToTarget();

					pendingMessage = Message.obtain(uiHandler, msg.what, Integer.valueOf(0));

					logMessage(String.format(Locale.getDefault(), "Logon Success.GID:0x%x. Connected T1: %s @ %s",
							Config.ssrc, Config.multicastAddress.getHostAddress(), Config.counterW));
					// setState must come before the replay below. The posted 65543 and 65541
					// messages are handled on later dispatches in STATE_IDLE, so they pass the
					// STATE_ZERO check in handleSelectGroup and handleAttachGroup.
					Config.loggedOn = true;
					setState(STATE_IDLE);

					// attach the groups requested before logon
					for (int idx = 0; idx < pendingJoins.size(); idx++)
					{
						RtvPayload pl = (RtvPayload) pendingJoins.valueAt(idx);
						if (pl.getMsgType() == 257)
						{
							if (pl.isActive())
							{
								RequestPacket request = new RequestPacket();
								request.buildAck(pl.getLogonSlot());
								Message.obtain(this, 65543, 0, 0, request).sendToTarget();
								logMessage(String.format(Locale.getDefault(), "send select msg to gid:%d",
										pl.getLogonSlot()));
							}
							else
							{
								RequestPacket request = new RequestPacket();
								request.buildQuery(pl.getLogonSlot());
								Message.obtain(this, 65541, 0, 0, request).sendToTarget();
								logMessage(String.format(Locale.getDefault(), "send attach msg to gid:%d",
										pl.getLogonSlot()));

							}
						}
						else
						{
							logMessage(String.format(Locale.getDefault(),
									"Error: UI info for gid:%n existing, shall remove it.", pl.getLogonSlot()));
						}
					}
				}
			}
			else
			// log on ack error
			{
				logMessage("log on ack received with error!");
				// Without simple messages the UI gets a plain 98307 failure. With them, the
				// failure is reported as a failed join of the first stored payload (33025,
				// 1048576).
				if (!useSimpleMsg)
				{
					pendingMessage = Message.obtain(uiHandler, msg.what, 1048582, 0,
							"log on ack received with error!");
				}
				else
				{
					RtvPayload pl = (RtvPayload) pendingJoins.valueAt(0);
					uiHandler.obtainMessage(33025, 1048576, 0, pl).sendToTarget();
				}
				setState(STATE_ZERO);
			}
		}
		else
		{
			// A logon ack outside STATE_ZERO is answered as a failure but leaves the state as it
			// is.
			String info = String.format(Locale.getDefault(), "log on ack received in wrong state: " + stateName(state));

			logMessage(info);
			pendingMessage = Message.obtain(uiHandler, msg.what, 1048582, 0, info);

		}
	}

	// Handles the T1 logon ack
	protected void handleT1LogonAck(Message msg)
	{
		if (state == STATE_ZERO)
		{
			if (msg.arg1 == 0)
			{
				// The logon data arrives as an RtvLogon.T1Info. The session id is taken from
				// Config.baseValue, and the two payload types are fixed at 2 and 1 instead of
				// being read from the message.
				RtvLogon.T1Info info = (RtvLogon.T1Info) msg.obj;
				if (info != null)
				{
					Config.ssrc = Config.baseValue;
					Config.payloadTypeB = 2;
					Config.payloadTypeA = 1;
					Config.counterW = info.t1Port;
					try
					{
						// getByName resolves t1Ip as a host name or a literal address. On failure
						// the logon is aborted with 24657 | 0x8000 = 57425 and Integer 1048584.
						Config.multicastAddress = InetAddress.getByName(info.t1Ip);
					}
					catch (UnknownHostException eUnknownHost)
					{
						String errStr = String.format(Locale.getDefault(), "exeption: ip %s ", info.t1Ip);
						logMessage(errStr);
						Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
						pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, Integer.valueOf(1048584));
						setState(STATE_ZERO);
						return;
					}
					// In simple-message mode no logon reply is sent; the UI hears only about the
					// replayed joins.
					if (!useSimpleMsg)
					{
						pendingMessage = Message.obtain(uiHandler, 98307, Integer.valueOf(0));
					}
					logMessage(String.format(Locale.getDefault(),
							"Logon Success. GID: 0x%x. T1: %s @ %s, local u1:%d", Config.ssrc,
							Config.multicastAddress.getHostAddress(), Config.counterW, Config.ttl));

					Config.loggedOn = true;
					setState(STATE_IDLE);

					// enable(up) t1 thread
					t1Thread.msgHandler.sendEmptyMessage(131087);

					// auth done but network NOT available!
					if (networkState < 1)
					{
						// The logon stays complete in STATE_IDLE, but T1 gets no 131075 and the
						// stored joins stay in pendingJoins without a replay. The later
						// network-available path re-joins only groups already in groupMembers.
						logMessage("err: logon ack but network unavailable");
						return;
					}
					Message.obtain(t1Thread.msgHandler, 131075).sendToTarget();
					// Same replay as in handleLogonAck; the posted messages run after this
					// dispatch, in STATE_IDLE.
					for (int idx = 0; idx < pendingJoins.size(); idx++)
					{
						RtvPayload pl = (RtvPayload) pendingJoins.valueAt(idx);
						if (pl.getMsgType() == 257)
						{
							if (pl.isActive())
							{
								RequestPacket request = new RequestPacket();
								request.buildAck(pl.getLogonSlot());
								Message.obtain(this, 65543, 0, 0, request).sendToTarget();
								logMessage(String.format(Locale.getDefault(), "send select msg to gid:%d",
										pl.getLogonSlot()));
							}
							else
							{
								RequestPacket request = new RequestPacket();
								request.buildQuery(pl.getLogonSlot());
								Message.obtain(this, 65541, 0, 0, request).sendToTarget();
								logMessage(String.format(Locale.getDefault(), "send attach msg to gid:%d",
										pl.getLogonSlot()));
							}
						}
						else
						{
							logMessage(String.format(Locale.getDefault(),
									"Error: UI info for gid:%n existing, shall remove it.", pl.getLogonSlot()));
						}
					}

				}
				else
				{
					logMessage("FSM_Manager: log on ack msg null or logon ack error!");
					pendingMessage = Message.obtain(uiHandler, msg.what, 1048582, 0,
							"FSM_Manager: log on ack msg null or logon ack error!");
					setState(STATE_ZERO);
				}
			}
			else
			// log on ack error
			{
				logMessage("log on ack received with error!");
				pendingMessage = Message.obtain(uiHandler, msg.what, 1048582, 0,
						"log on ack received with error!");
				setState(STATE_ZERO);
			}
		}
		else
		{
			String info = String.format(Locale.getDefault(), "log on ack received in wrong state: " + stateName(state));

			logMessage(info);
			pendingMessage = Message.obtain(uiHandler, msg.what, 1048582, 0, info);

		}
	}

	/**
	 * Answers the UI for 98308 from the logon manager. 98308 already has the 0x8000 bit, so the
	 * reply keeps code 98308. Its obj is Integer 0 on success, or 1048576 when arg1 is non-zero.
	 * The local teardown was already done in handleLogoff.
	 */
	protected void handleLogoffAck(Message msg)
	{
		if (msg.arg1 != 0)
		{
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, Integer.valueOf(1048576));
			logMessage("FSM: logoff failed, send ack back to UI");
		}
		else
		{
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, Integer.valueOf(0));
			logMessage(String.format(Locale.getDefault(), "FSM: Logoff Success. Send back to UI"));
		}
	}

	/**
	 * Handles 257. The checks run in a fixed order, and each failure answers 33025 (257 | 0x8000)
	 * with 1048576: no simple messages, no payload, gid -1, no account or no auto login, network
	 * down. Before logon the join is stored and a logon is posted. After logon a select or attach
	 * is sent, and the payload is kept in pendingJoins until its ack.
	 */
	protected void handleJoinGroup(Message msg)
	{
		if (!useSimpleMsg)
		{
			logMessage(String.format(Locale.getDefault(), "Only simeple Msg framework is supported!"));
			pendingMessage = Message.obtain(uiHandler, 33025, 1048576, 0, new RtvPayload());
			return;
		}

		RtvPayload payload = (RtvPayload) msg.obj;
		if (payload == null)
		{
			RtvPayload temp = new RtvPayload();
			logMessage("FSM: error: info is not provided in RTV_JOIN_GROUP");
			pendingMessage = Message.obtain(uiHandler, 33025, 1048576, 0, temp);
			return;
		}
		else if (payload.getLogonSlot() == -1)
		{
			logMessage("FSM: error: gid is -1 in RTV_JOIN_GROUP");
			pendingMessage = Message.obtain(uiHandler, 33025, 1048576, 0, payload);
			return;
		}

		if (!MyApplication.hasAccount || !MyApplication.autoLoginEnabled)
		{
			logMessage("FSM: error: no internet or no network");
			pendingMessage = Message.obtain(uiHandler, 33025, 1048576, 0, payload);
			return;
		}

		// With the network down, selecting the group already selected succeeds without any
		// request; the success goes straight to the UI.
		if (networkState == 0 && payload.isActive() && selectedGid == payload.getLogonSlot())
		{
			pendingMessage = Message.obtain(uiHandler, 33025, 0, 0, payload);
			logMessage("FSM: network unavailable but local select group is same as requested, return success!");
			return;
		}

		if (networkState == 0)
		{// We will not listen to any group when network unavailable!!!
			logMessage("FSM: network unavailable, can not attach, return error to UI!");
			pendingMessage = Message.obtain(uiHandler, 33025, 1048576, 0, payload);
			return;
		}
		if (state == STATE_ZERO)
		{ // If we haven't logon yet, send authentication request first.
			// Type 257 marks the entry as stored before logon. The logon acks replay such entries,
			// and handleAttachDetachAck answers them with 33025.
			payload.setMsgType(257);
			// The logon request carries this payload as obj, and handleLogon passes it on to the
			// logon manager unchanged.
			Message.obtain(this, 65539, 0, 0, payload).sendToTarget();
			pendingJoins.put(payload.getLogonSlot(), payload);
			logMessage("BMS is not logged on, send logon request first");
			return;
		}

		SparseArray mapMemberStatus = (SparseArray) groupMembers.get(payload.getLogonSlot());
		if (mapMemberStatus != null)
		{}
		if (payload.isActive())
		{
			RequestPacket request = new RequestPacket();
			request.buildAck(payload.getLogonSlot());
			pendingMessage = Message.obtain(this, 65543, 0, 0, request);
			// Type 65543 or 65541 tells handleAttachDetachAck to drop the entry without a 33025
			// reply.
			payload.setMsgType(65543);
			logMessage(String.format(Locale.getDefault(), "send select msg to gid:%d", payload.getLogonSlot()));
		}
		else
		{
			RequestPacket request = new RequestPacket();
			request.buildQuery(payload.getLogonSlot());
			pendingMessage = Message.obtain(this, 65541, 0, 0, request);
			payload.setMsgType(65541);
			logMessage(String.format(Locale.getDefault(), "send attach msg to gid:%d", payload.getLogonSlot()));
		}
		// A newer join for the same gid replaces any entry still waiting.
		pendingJoins.put(payload.getLogonSlot(), payload);
		if (Config.useTcp)
		{
			Logger.log(Logger.levelWarn, "SIG_DEBUG", "FSM: attach group to T1");

		}

	}

	/**
	 * Handles 258; every reply uses 33026 (258 | 0x8000). A quit counts as done when not logged on
	 * or when the group is not in groupMembers. With the network down the group is only dropped
	 * locally, and dropping the last one also logs off. Online, a detach is posted and the UI is
	 * answered at once, without waiting for the network.
	 */
	protected void handleQuitGroup(Message msg)
	{
		if (!useSimpleMsg)
		{
			logMessage(String.format(Locale.getDefault(), "Simeple Msg framework is not supported!"));
			pendingMessage = Message.obtain(uiHandler, 33026, 1048576, 0, new RtvPayload());
			return;
		}

		RtvPayload payload = (RtvPayload) msg.obj;
		if (payload == null)
		{
			RtvPayload temp = new RtvPayload();
			logMessage("error: info is not provided in RTV_QUIT_GROUP");
			pendingMessage = Message.obtain(uiHandler, 33026, 1048576, 0, temp);
			return;
		}
		else if (payload.getLogonSlot() == -1)
		{
			logMessage("error: gid is -1 in RTV_QUIT_GROUP");
			pendingMessage = Message.obtain(uiHandler, 33026, 1048576, 0, payload);
			return;
		}

		if (state == STATE_ZERO)
		{ // not logged on, nothing to detach
			payload.setMsgType(258);
			logMessage(String.format(Locale.getDefault(), "BMS is not logged on, quit group success,"
					+ " gsize:%d", groupMembers.size()));
			pendingMessage = Message.obtain(uiHandler, 33026, 0, 0, payload);
			return;
		}

		SparseArray mapMemberStatus = (SparseArray) groupMembers.get(payload.getLogonSlot());
		if (mapMemberStatus == null)
		{
			payload.setMsgType(258);
			logMessage(String.format(Locale.getDefault(), "gid:%d is not attached, quit group success,"
					+ " gsize:%d", payload.getLogonSlot(), groupMembers.size()));
			pendingMessage = Message.obtain(uiHandler, 33026, 0, 0, payload);
			return;
		}

		if (networkState == 0 && groupMembers.size() == 1)
		{// last group while network unavailable: ack and log off
			Message.obtain(uiHandler, 33026, 0, 0, payload).sendToTarget();
			// The ack goes out at once and the logoff waits in pendingMessage, so the UI gets
			// 33026 first. handleLogoff later clears groupMembers, this group included.
			pendingMessage = Message.obtain(this, 65540, 0, 0, payload);
			return;
		}

		if (networkState == 0)
		{// network unavailable: only drop the group locally
			groupMembers.remove(payload.getLogonSlot());
			pendingMessage = Message.obtain(uiHandler, 33026, 0, 0, payload);
			return;
		}

		RequestPacket request = new RequestPacket();
		request.buildUpdate(payload.getLogonSlot());
		// Posted to this handler, so handleDetachGroup runs on a later dispatch. That handler
		// removes the group from groupMembers and sends 98310.
		Message.obtain(this, 65542, 0, 0, request).sendToTarget();
		logMessage(String.format(Locale.getDefault(), "quit from only group:%d done", payload.getLogonSlot()));
		Message.obtain(uiHandler, 33026, 0, 0, payload).sendToTarget();
		// Checked before the posted detach has run, so a size of 1 means this group is the only
		// one. The logoff 65540 is queued after the detach and handled after it.
		if (groupMembers.size() == 1)
		{
			Message.obtain(this, 65540, 0, 0, payload).sendToTarget();
		}
	}

	/**
	 * Handles 65541, posted by joins and logon replays. Outside STATE_ZERO it passes the
	 * RequestPacket in obj to the T1 thread unchanged; the group map is only created when an ack
	 * arrives.
	 */
	protected void handleAttachGroup(Message msg)
	{
		String errStr;
		if (state == STATE_ZERO)
		{
			errStr = String.format(Locale.getDefault(), " ATTACH group in %s", stateName(state));
			Logger.log(Logger.levelWarn, "BMS_FSM", errStr);
			logMessage(errStr);

			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, 0,
					"attach group in wrong state:" + stateName(state));
			return;
		}

		// attach group msg to T1
		logMessage("attach msg is sent to T1");
		pendingMessage = Message.obtain(t1Thread.msgHandler, msg.what, msg.obj);
		if (Config.useTcp)
		{
			Logger.log(Logger.levelWarn, "SIG_DEBUG", "FSM: attach group to T1");

		}

	}

	/**
	 * Entry point for every message. It logs the code with the network value and state, handles
	 * error and notification codes inline, then routes 257, 258, 259 and 24657 first. Other codes
	 * are routed by the bit tests 0x10000 (UI operations and their acks), 0x20000 (local port
	 * messages) and 0x40000 (network downlinks). Afterwards it sends and clears any pendingMessage
	 * and closes the log stream.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		String errString;

		// 131079 is skipped here because its own case passes the carried text to logMessage.
		if (msg.what != 131079)
			logMessage(String.format(Locale.getDefault(), "op:%s,net:%d,sta:%d,%s", MessageNames.messageName(msg),
					networkState, state, stateName(state)));
		// The only code that returns before pendingMessage is sent and the log stream is closed.
		if (msg.what == 1048584)
		{
			logMessage("err: enable u1/t1 error");
			return;
		}
		// These three error codes sit outside the if-else chain below. After their own handling
		// they also fall to its final else and are logged as unknown messages.
		if (msg.what == 1048595)
		{
			logMessage("ERR_U1U_OUTPUT");
		}
		if (msg.what == 1048590)
		{
			logMessage("ERR_U1_INPUT");
		}
		if (msg.what == 1048586)
		{
			logMessage("ERR_T1_INPUT");
			sendT1Disable();// send t1 down

			// Audio stops only in STATE_ACTIVE_CALLED; the state and call fields are left as they
			// are.
			if (state == STATE_ACTIVE_CALLED)
			{
				audioThread.stopAudio();
				logMessage("FSM: U1.stop_audio() & disable T1");
			}
			else
			{
				logMessage("FSM: disable T1");
			}
		}

		if (msg.what == 16416 || msg.what == 16418 || msg.what == 16417)
		{
			logMessage("RTV_NET_AVAILABLE_NOTIF");
			// Coming back from 0, a detach (65542) and then a select join (257 with
			// setActive(true)) are posted for every attached group. Each rejoin is therefore a
			// select, whatever the group was before. The keys are read here before the posted
			// detaches run and delete the entries, so the loop sees the full list.
			if (networkState == 0)
			{
				networkState = 1;
				sendT1Enable();
				int size = groupMembers.size();
				// detach and attach every known group again
				for (int i = 0; i < size; i++)
				{
					RequestPacket request = new RequestPacket();
					int gid = groupMembers.keyAt(i);
					request.buildUpdate(gid);
					Message.obtain(this, 65542, 0, 0, request).sendToTarget();
					RtvPayload payload = new RtvPayload(gid, 257, (byte) 0);
					if (payload != null)
					{
						payload.setActive(true);
						obtainMessage(257, payload).sendToTarget();
					}

				}
			}
			else
			{
				// Already available, either a network switch or the initial 2. T1 is restarted
				// with disable then enable, and audio is restarted when listening; groups are not
				// re-joined.
				sendT1Disable();
				sendT1Enable();
				if (state == STATE_ACTIVE_CALLED)
				{
					audioThread.startAudio();
					logMessage("FSM: network switch, U1.start_audio(), disable & enable T1");
				}
				else
				{
					logMessage("FSM: network switch, disable & enable T1");
				}
				networkState = 1;
			}
		}
		else if (msg.what == 16415)
		{
			logMessage("xxxRTV_NET_UNAVAILABLE_NOTIF");

			// Going offline stops T1 and audio but keeps the state, call fields and group maps.
			// Joins and PTT are refused while networkState is 0.
			networkState = 0;
			sendT1Disable();
			disableU1Socket();
		}
		else if (msg.what == 16419)
		{
			logMessage("RTV_LOCK_SCREEN");
			// elapsedRealtime keeps counting during deep sleep, so the measured lock includes time
			// asleep.
			lockScreenTime = SystemClock.elapsedRealtime();
		}
		else if (msg.what == 16420)
		{
			logMessage("RTV_UNLOCK_SCREEN");
			if (lockScreenTime == 0)
			{
				logMessage("FSM: RTV_UNLOCK_SCREEN: Err! no lock screen event received!!");
			}
			else
			{
				// Example: an 11-minute lock gives 660000 ms, above 1000 * 10 * 60 = 600000. T1
				// and U1 are then restarted, and every group is detached and re-selected as on
				// network recovery. Shorter locks, or an offline network, only clear
				// lockScreenTime.
				long duration = SystemClock.elapsedRealtime() - lockScreenTime;

				lockScreenTime = 0;
				if (duration > 1000 * 10 * 60 && networkState >= 1)
				{// locked over 10 minutes: reconnect T1 and re-attach groups
					sendT1Disable();
					disableU1Socket();

					sendT1Enable();
					int size = groupMembers.size();
					for (int i = 0; i < size; i++)
					{
						RequestPacket request = new RequestPacket();
						int gid = groupMembers.keyAt(i);
						request.buildUpdate(gid);
						Message.obtain(this, 65542, 0, 0, request).sendToTarget();
						RtvPayload payload = new RtvPayload(gid, 257, (byte) 0);
						if (payload != null)
						{
							payload.setActive(true);
							obtainMessage(257, payload).sendToTarget();
							logMessage(String.format(Locale.getDefault(),
									"FSM: detach/attach to gid:%d because screen locked over %d minutes", gid, 10L));
						}
					}
				}
			}
		}
		else if (msg.what == 257)
		{
			handleJoinGroup(msg);
		}
		else if (msg.what == 258)
		{
			handleQuitGroup(msg);
		}
		else if (msg.what == 259)
		{
			handleLogoff(msg);
		}
		else if (msg.what == 24657)
		{
			handleT1LogonAck(msg);
		}
		else if ((msg.what & 0x10000) == 65536)// GUI operations
		{
			switch (msg.what)
			{
			case 65537:
				handlePttOn(msg);
				break;
			case 65538:
				handlePttOff(msg);
				break;
			case 65539:
				handleLogon(msg);
				break;
			case 65540:
				handleLogoff(msg);
				break;
			case 65541:
				handleAttachGroup(msg);
				break;
			case 65542:
				handleDetachGroup(msg);
				break;
			case 65543:
				handleSelectGroup(msg);
				break;
			case 65546:
				handleTxDemand(msg);
				break;
			// These acks need no local action and get no reply.
			case 98305:
			case 98306:
			case 98313:
				break;
			case 98307:
				handleLogonAck(msg);
				break;
			case 98308:
				handleLogoffAck(msg);
				break;
			// Answered by state: in STATE_ZERO with 98307 and Integer 1048582, otherwise with
			// 98308 and Integer 1048606.
			case 98312:
				if (state == STATE_ZERO)
					pendingMessage = Message.obtain(uiHandler, 98307, Integer.valueOf(1048582));
				else
					pendingMessage = Message.obtain(uiHandler, 98308, Integer.valueOf(1048606));
				break;
			// Codes that already carry 0x8000 keep their value in the reply; for example 98309 |
			// 0x8000 is still 98309.
			default:
				errString = String.format(Locale.getDefault(), "unknown GUI_OPERATION [0x%x] \n", msg.what);
				Logger.log(Logger.levelWarn, "BMS_FSM", errString);
				pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048577, state, errString);
				break;
			}
		}
		else if ((msg.what & 0x20000) == 131072)// local port operations
		{
			switch (msg.what)
			{
			case 131074:
				// Passed to the UI with its code and args unchanged, unlike the default below,
				// which adds 0x8000.
				pendingMessage = Message.obtain(uiHandler, msg.what, msg.arg1, msg.arg2);
				break;
			case 131077:
				if (u1uThread != null)
				{
					Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();
				}
				break;
			case 131079:
				logMessage((String) (msg.obj));
				break;
			case 131083:
				pendingMessage = Message.obtain(t1Thread.msgHandler, 131083);
				break;
			case 131084:
				pendingMessage = Message.obtain(audioThread.u1Handler, 131084, msg.arg1, msg.arg2);
				break;
			default:
				// Any other local port code is echoed to the UI with 0x8000 added; for example
				// 131078 would go out as 163846.
				pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, msg.arg1, msg.arg2, msg.obj);
				break;
			}
		}
		else if ((msg.what & 0x40000) == 262144)// network messages
		{
			// Only arg1 16 is handled; other network messages are ignored and get no reply.
			switch (msg.arg1)
			{
			case 16:// downlink from T1
				// arg2 is overwritten with the field read at offset 0 of the buffer, which picks
				// the handler below. The negative cases match only if readFieldAt returns that
				// field sign-extended.
				msg.arg2 = PacketBuffer.readFieldAt((byte[]) (msg.obj), 0);
				if (Config.useTcp)
				{
					errString = String.format(Locale.getDefault(), "0x%x  %s", (short) (msg.arg2),
							BvbNames.bvbName((short) (msg.arg2)));
					Logger.log(Logger.levelWarn, "SIG_DEBUG", errString);
					logMessage(errString);
				}
				switch (msg.arg2)
				{
				case -32510:
					handleDConnect(msg);
					break;
				case -32508:
					handleDRelease(msg);
					break;
				case -32507:
					handleDSetup(msg);
					break;
				case -32506:
					handleDTxCeased(msg);
					break;
				case -32504:
					handleDTxGranted(msg);
					break;
				case -32503:
					handleDTxInterrupt(msg);
					break;
				case 133:
					handleAttachDetachAck(msg);
					break;
				case 134:
					handleLandingGroupSwitch(msg);
					break;
				case 135:
					handleMemberList(msg);
					break;
				case 136:
					handleMemberUpdate(msg);
					break;
				// Unknown downlink types are reported to the UI with 1048676, and with the
				// original arg1 in arg2.
				default:
					errString = String.format(Locale.getDefault(), "unknown BVB_TL_DL [0x%x] \n", msg.arg2);
					Logger.log(Logger.levelWarn, "BMS_FSM", errString);
					pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048676, msg.arg1, errString);
					break;
				}
				break;
			default:
				break;
			}
		}
		else
		{
			errString = String.format(Locale.getDefault(), "unknown msg [0x%x] \n", msg.what);
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
		}
		// Sent after the handler returns, so it follows anything the handler sent directly.
		// Clearing it keeps it from being sent again on the next dispatch.
		if (pendingMessage != null)
		{
			pendingMessage.sendToTarget();
			pendingMessage = null;
		}

		closeLogStream();
	}

	/**
	 * Handles 65542, posted by quits and re-join paths with a RequestPacket built by buildUpdate.
	 * It forwards the packet to T1 and, without waiting for an answer, takes the gid from the
	 * packet's first entry. It then clears selectedGid if that gid matches, deletes the group's
	 * member map and sends 98310 to the UI at once with the gid in arg2.
	 */
	protected void handleDetachGroup(Message msg)
	{
		RequestPacket packet = (RequestPacket) msg.obj;
		if (state == STATE_ZERO || packet == null)
		{
			String errString = String.format(Locale.getDefault(), " DETACH in wrong state: %s, or detach msg is null",
					stateName(state));
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
			logMessage(errString);

			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, 0, errString);
			return;
		}

		// detach msg to T1
		logMessage("detach msg is sent to T1");
		pendingMessage = Message.obtain(t1Thread.msgHandler, msg.what, msg.obj);

		int detachedId = packet.body.entries[0].value;

		logMessage(String.format(Locale.getDefault(), "detach from group:%d done", detachedId));

		if (selectedGid == detachedId)
		{
			selectedGid = -1;
		}
		groupMembers.delete(detachedId);

		Message.obtain(uiHandler, 98310, 0, detachedId, null).sendToTarget();

		if (Config.useTcp)
		{
			Logger.log(Logger.levelWarn, "SIG_DEBUG", "FSM: detach group to T1");

		}

	}

	/**
	 * Handles 65543 by passing the packet to T1 outside STATE_ZERO. selectedGid is not set here;
	 * handleAttachDetachAck sets it when an ack with subKind 4 comes back.
	 */
	protected void handleSelectGroup(Message msg)
	{
		if (state == STATE_ZERO)
		{
			String errString = String.format(Locale.getDefault(), " select in wrong state: %s", stateName(state));
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
			logMessage(errString);
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, 0, errString);
			return;
		}

		// select msg to T1
		logMessage("select msg is sent to T1");
		pendingMessage = Message.obtain(t1Thread.msgHandler, msg.what, msg.obj);

		if (Config.useTcp)
		{
			Logger.log(Logger.levelWarn, "SIG_DEBUG", "FSM: select group to T1");

		}

	}

	/**
	 * Handles 65537; every reply is 98305 (65537 | 0x8000) carrying the payload. It refuses with
	 * no payload, with the network down, or in STATE_ZERO or STATE_ACTIVE_CALLING. For the active
	 * group in STATE_ACTIVE or STATE_ACTIVE_CALLED it posts a tx demand to itself; for any other
	 * group it forwards the request to T1. Both paths record pttTargetGid and pttCallType and
	 * answer the UI with success at once.
	 */
	protected void handlePttOn(Message msg)
	{
		RtvPayload payload = (RtvPayload) msg.obj;
		if (payload == null)
		{
			String errString = String.format(Locale.getDefault(), "error:PTT On Info not provided");
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048576, 0, payload);
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
			logMessage(errString);
			return;
		}

		if (networkState == 0)
		{
			String errString = String.format(Locale.getDefault(), " PTT On when network unavailable, send err back to UI");
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, 0, payload);
			logMessage(errString);
			return;
		}

		if (state == STATE_ZERO || state == STATE_ACTIVE_CALLING)
		{
			String errString = String.format(Locale.getDefault(), " PTT On in %s, rejected", stateName(state));
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, 0, payload);
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
			logMessage(errString);
			return;
		}

		if (payload.getLogonSlot() == activeGid)
		{
			if (state == STATE_ACTIVE || state == STATE_ACTIVE_CALLED)
			{// call on the active group, send tx demand
				logMessage(String.format(Locale.getDefault(), "FSM: PTT On in %s for gid: %d, Send tx demand",
						stateName(state), activeGid));
				pttTargetGid = payload.getLogonSlot();
				pttCallType = payload.getFlags();
				// handleTxDemand runs on a later dispatch and sends its own 98305 success. The UI
				// therefore receives two 98305 replies on this path: one with the payload now, one
				// with Integer 0 later.
				pendingMessage = Message.obtain(this, 65546, 0, 0, payload);
				Message.obtain(uiHandler, msg.what | 0x8000, 0, 0, payload).sendToTarget();
			}
			else
			{
				pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, 0, payload);
				logMessage(String.format(Locale.getDefault(), "FSM: error: PTT On in %s for gid: %d", stateName(state),
						activeGid));

			}
		}
		else
		{// new group, forward to T1
			pttTargetGid = payload.getLogonSlot();
			pttCallType = payload.getFlags();
			// T1 gets the gid in arg1 and the flags in arg2, with no obj. The connect that follows
			// is matched against pttTargetGid in handleDConnect.
			pendingMessage = Message.obtain(t1Thread.msgHandler, msg.what, payload.getLogonSlot(), payload.getFlags(),
					null);
			Message.obtain(uiHandler, msg.what | 0x8000, 0, 0, payload).sendToTarget();
			logMessage(String.format(Locale.getDefault(), "FSM: PTT on new group:%d, sent to T1",
					payload.getLogonSlot()));
		}

	}

	/**
	 * Handles 65546, posted by handlePttOn, and is valid only in STATE_ACTIVE or
	 * STATE_ACTIVE_CALLED. It forwards the current callId and the payload flags to T1 and answers
	 * 98305 success immediately. The wrong-state reply uses the fixed code 98305; the
	 * missing-payload reply uses 65546 | 0x8000 = 98314.
	 */
	protected void handleTxDemand(Message msg)
	{
		if (state != STATE_ACTIVE && state != STATE_ACTIVE_CALLED)
		{
			String errString = String.format(Locale.getDefault(), " TX demand in %s, invalid", stateName(state));
			pendingMessage = Message.obtain(uiHandler, 98305, 1048583, state, errString);
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
			logMessage(errString);
			return;
		}

		RtvPayload payload = (RtvPayload) msg.obj;
		if (payload == null)
		{
			String errString = String.format(Locale.getDefault(), "error:Tx Demand Info not provided");
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048576, state, errString);
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
			logMessage(errString);
			return;
		}

		// tx demand msg to T1
		logMessage("send tx demand to T1");
		pendingMessage = Message.obtain(t1Thread.msgHandler, msg.what, callId, payload.getFlags());
		Message.obtain(uiHandler, 98305, Integer.valueOf(0)).sendToTarget();
		if (Config.useTcp)
		{
			Logger.log(Logger.levelWarn, "SIG_DEBUG", "FSM: ppt on to T1");

		}

	}

	/**
	 * Handles 65538; replies use 98306 (65538 | 0x8000). In STATE_IDLE it only clears
	 * pttTargetGid. In every state other than STATE_IDLE and STATE_ACTIVE_CALLING, STATE_ZERO
	 * included, it forwards the release to T1 and keeps the state. In STATE_ACTIVE_CALLING it
	 * stops U1U, forwards the release, notifies the UI and returns to STATE_ACTIVE.
	 */
	protected void handlePttOff(Message msg)
	{
		RtvPayload payload = (RtvPayload) msg.obj;
		if (payload == null)
		{
			String errString = String.format(Locale.getDefault(), "error:Ptt Off Info not provided");
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048576, 0, payload);
			Logger.log(Logger.levelWarn, "BMS_FSM", errString);
			logMessage(errString);
			return;
		}

		if (networkState == 0)
		{
			String errString = String.format(Locale.getDefault(), " PTT Off when network unavailable, send err back to UI");
			pendingMessage = Message.obtain(uiHandler, msg.what | 0x8000, 1048583, 0, payload);
			logMessage(errString);
			return;
		}

		if (state == STATE_IDLE)
		{// the state may be IDLE while u-setup is still on its way to the network
			String errString = String.format(Locale.getDefault(),
					"FSM: PTT Off in STATE_IDLE, maybe u-setup is flying. Set pttTargetGid to -1 to indicate the call is cancelled!");
			pttTargetGid = -1;// clear the flag!
			logMessage(errString);
			// No reply goes to the UI in this branch.
			return;
		}
		else if (state != STATE_ACTIVE_CALLING)
		{// the state may be ACTIVE while tx demand is still on its way to the network
			// arg1 is this client's id (Config.baseValue) and arg2 the current call id, the same
			// pair used by the release further down.
			pendingMessage = Message.obtain(t1Thread.msgHandler, 65538, Config.baseValue, callId);
			logMessage(String.format(Locale.getDefault(),
					"FSM: PTT Off in %s,maybe tx_demand is flying, forward to T1!", stateName(state)));
			return;
		}

		Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();
		if (Config.useTcp)
		{
			Logger.log(Logger.levelWarn, "SIG_DEBUG", "FSM: ppt off to U1U, close socket");

		}

		// tx release msg to T1
		pendingMessage = Message.obtain(t1Thread.msgHandler, 65538, Config.baseValue, callId);

		// Both go out immediately, so the UI gets the 98306 ack and 16389 before T1's release is
		// sent from pendingMessage.
		Message.obtain(uiHandler, 98306, 0, 0, payload).sendToTarget();
		Message.obtain(uiHandler, 16389, 0, 0, payload).sendToTarget();

		logMessage("stop mic, return STATE_ACTIVE");
		setState(STATE_ACTIVE);
	}

	/**
	 * Handles D-CONNECT from T1 (BVB_CC_CONNECT).
	 */
	protected void handleDConnect(Message msg)
	{

		// D-CONNECT is refused in STATE_ACTIVE_CALLING and STATE_ZERO; otherwise it must name the
		// group in pttTargetGid. On success it records the call: call id from length, priority
		// from count, U1U address from keyB and port from lenB. It also makes this client the
		// caller, starts U1U, updates the members and moves to STATE_ACTIVE_CALLING.
		String errStr = null;
		if (state == STATE_ACTIVE_CALLING || state == STATE_ZERO)
		{
			errStr = String.format(Locale.getDefault(), "recv D-CONNECT in %s", stateName(state));
			pendingMessage = Message.obtain(uiHandler, 16385, 1048583, state, errStr);
			Logger.log(Logger.levelWarn, "BMS_FSM: ", errStr);
			logMessage(errStr);
		}
		else
		{
			byte[] buffer = (byte[]) (msg.obj);
			ExtendedHeader connect = new ExtendedHeader();
			// A parse result of 0 or less means the buffer could not be decoded; the state then
			// drops to STATE_IDLE, whatever it was.
			int dataLen = connect.parse(buffer, 0, buffer.length);
			if (dataLen <= 0)
			{
				Logger.log(Logger.levelWarn, "BMS_FSM", "handle_D_connect failed to deSerialize.");
				logMessage("handle_D_connect failed to deSerialize.");
				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1,
						"handle_D_connect failed to deSerialize.");
				logMessage(String.format(Locale.getDefault(), "decode D-CONNECT failed. recv %d bytes", buffer.length));
				setState(STATE_IDLE);
				return;
			}

			// pttTargetGid is -1 in STATE_IDLE when handlePttOff ran before this connect arrived.
			// The connect's group is adopted and a release with this call's id (length) is sent to
			// T1. Processing then continues, so the check below passes and the call is still set
			// up as STATE_ACTIVE_CALLING.
			if (pttTargetGid == -1 && state == STATE_IDLE)
			{
				logMessage("FSM: d_connect received in STATE_IDLE but pttTargetGid is -1, send PTT off to T1");
				pttTargetGid = connect.seqNumber;

				Message.obtain(t1Thread.msgHandler, 65538, Config.baseValue, connect.length).sendToTarget();
			}

			// A connect for a group other than the requested one is answered with 1048677 and
			// leaves the state and call fields untouched.
			if (connect.seqNumber != pttTargetGid)
			{
				errStr = String.format(Locale.getDefault(),
						"received d-connect, NOT for me. called party from msg is:%d, PTT gid is:%d", connect.seqNumber,
						pttTargetGid);
				logMessage(errStr);
				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}

			if (state == STATE_IDLE)
			{
				try
				{
					Config.remoteAddress = InetAddress.getByAddress(connect.keyB);
				}
				catch (UnknownHostException e)
				{
					errStr = String.format(Locale.getDefault(), " D_BVB_CC_CONNECT incorrect U1U ip %s ",
							new String(connect.keyB));
					Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
					logMessage(errStr);
					pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
					return;
				}
				callId = connect.length;
				callPriority = connect.count;
				Config.currentCallId = connect.length;
				Config.portA = connect.lenB;

				activeGid = pttTargetGid;
				pttTargetGid = -1;// the group call is now valid
				// callerId now equals Config.baseValue, which the later grant and release paths
				// read as this client holding the floor.
				callerId = Config.baseValue;
				Config.fallbackAddress = Config.remoteAddress;
				Config.sessionTag = Config.portA;

				Message.obtain(u1uThread.u1Handler, 131075).sendToTarget();

				// The ids in values become BUSY and every other known member ACTIVE, as traced in
				// updateGroupStates.
				updateGroupStates(activeGid, connect.lenC, connect.values);

				RtvPayload payload = new RtvPayload(activeGid, 16387, (byte) callPriority);
				payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
				payload.setExtra(callerId);
				pendingMessage = Message.obtain(uiHandler, 16387, 0, 0, payload);
				// The member list (16386) goes out now, before the 16387 held in pendingMessage.
				sendGroupMembers(activeGid);

				setState(STATE_ACTIVE_CALLING);
				logMessage(String.format(Locale.getDefault(), "recv D-connect. U1U %s @ %s Start talk ...",
						Config.remoteAddress.getHostAddress(), Config.portA));
			}
			else
			// STATE_ACTIVE or STATE_ACTIVE_CALLED
			{
				// A second connect for the group already in the call is dropped without a reply.
				if (connect.seqNumber == activeGid)
				{
					logMessage(String.format(Locale.getDefault(),
							"FSM: err: recv d-connect for active call, gid:%d, drop it", activeGid));
					return;
				}
				if (state == STATE_ACTIVE_CALLED)
				{// close the speaker of the old call
					audioThread.stopAudio();
					logMessage(String.format(Locale.getDefault(), "spkr for old call gid:%d is CLOSED", activeGid));

					RtvPayload payload = new RtvPayload(activeGid, 16390, (byte) callPriority);
					SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
					if (mapMemberStatus != null)
					{
						int size = mapMemberStatus.size();
						// change all ACTIVE status to be JOINED
						for (int i = 0; i < size; i++)
						{
							if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("ACTIVE"))
								mapMemberStatus.setValueAt(i, "JOINED");
						}
						payload.setSubscribers(mapMemberStatus);
					}
					else
					{
						logMessage("FSM: err, old group doesn't exist" + Integer.toString(activeGid));
					}
					Message.obtain(uiHandler, 16390, activeGid, 0, payload).sendToTarget();
					sendGroupMembers(activeGid);
				}

				try
				{
					Config.remoteAddress = InetAddress.getByAddress(connect.keyB);
				}
				catch (UnknownHostException e)
				{
					errStr = String.format(Locale.getDefault(), " D_BVB_CC_CONNECT incorrect U1U ip %s ",
							new String(connect.keyB));
					Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
					logMessage(errStr);
					pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
					return;

				}
				callId = connect.length;
				callPriority = connect.count;
				Config.currentCallId = connect.length;
				Config.portA = connect.lenB;
				// As in the STATE_IDLE branch, the new call takes pttTargetGid and this client
				// becomes the caller. Here the payload also carries callId cast to short as its
				// port.
				activeGid = pttTargetGid;
				pttTargetGid = -1;// the group call is now valid
				callerId = Config.baseValue;
				Config.fallbackAddress = Config.remoteAddress;
				Config.sessionTag = Config.portA;
				Message.obtain(u1uThread.u1Handler, 131075).sendToTarget();

				updateGroupStates(activeGid, connect.lenC, connect.values);

				RtvPayload payload = new RtvPayload(activeGid, 16387, (byte) callPriority);
				payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
				payload.setExtra(callerId);
				payload.setPort(((short) callId));
				pendingMessage = Message.obtain(uiHandler, 16387, 0, 0, payload);
				sendGroupMembers(activeGid);

				setState(STATE_ACTIVE_CALLING);
				logMessage(String.format(Locale.getDefault(),
						"recv D-connect. old call terminated, U1U %s @ %s Start talk ...",
						Config.remoteAddress.getHostAddress(), Config.portA));

			}

			// Repeats the change made in both branches above, so previous_state also ends up as
			// STATE_ACTIVE_CALLING.
			setState(STATE_ACTIVE_CALLING);
		}
	}

	/**
	 * Handles downlink 133, parsed as an IndexTable. It requires the ack to be addressed to
	 * Config.baseValue, to have at least one entry and to have flagA 0. Entries with flag 0 are
	 * joined groups; others are skipped. For each joined group it settles pendingJoins, resets the
	 * call fields if the group held the active call, creates or updates the member map with this
	 * client as JOINED, and notifies the UI with 98311 (selected) or 98309 (scan) plus the map as
	 * 16386.
	 */
	protected void handleAttachDetachAck(Message msg)
	{
		if (state == STATE_ZERO)
		{
			logMessage(String.format(Locale.getDefault(), "handle atttach/detach/select error, wrong state:%s",
					stateName(state)));
		}
		else
		{
			IndexTable attachDetachACK = new IndexTable();
			int readLen = -1;
			byte[] buffer = (byte[]) (msg.obj);
			readLen = attachDetachACK.parse(buffer, 0, buffer.length);
			if (readLen <= 0)
			{
				Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_attach_detach_ack failed to deSerialize.");
				pendingMessage = Message.obtain(uiHandler, 98309, 1048677, 0,
						"handle_attach_detach_ack failed to deSerialize.");
				logMessage("handle_attach_detach_ack failed to deSerialize.");
				return;
			}

			if (attachDetachACK.seqNumber != Config.baseValue || attachDetachACK.count < 1)
			{
				logMessage("the called party id of DL MSG is not me OR downlink num less than 1");
				pendingMessage = Message.obtain(uiHandler, 98309, 1048607, 0,
						"the called party id of DL MSG is not me OR downlink num less than 1");
				return;
			}

			if (attachDetachACK.flagA != 0)
			{
				logMessage("the group attach/detec/select request is NOT accepted");
				pendingMessage = Message.obtain(uiHandler, 98309, 1048603, 0,
						"the group attach/detec/select request is NOT accepted");
				return;
			}

			// pendingMessage is overwritten on each entry, so with several joined entries only the
			// last one's 98311 or 98309 reaches the UI. The 16386 list goes out for every entry.
			for (int idx = 0; idx < attachDetachACK.count; idx++)
			{
				int gid = attachDetachACK.entries[idx].value;
				if (attachDetachACK.entries[idx].flag == 0)
				{// group joined
					RtvPayload pl = (RtvPayload) pendingJoins.get(gid);
					// Type 257 marks a join stored before logon: the UI gets its 33025 success
					// here and the entry is removed. A join stored after logon (65541 or 65543)
					// has its result from its own reply, and its entry is only removed.
					if (pl != null && pl.getMsgType() == 257)
					{
						Message.obtain(uiHandler, 33025, 0, 0, pl).sendToTarget();
						pendingJoins.delete(gid);
						logMessage(String.format(Locale.getDefault(),
								"response to RTV_JOIN_GROUP, gid:%d, result:%d", gid, 0));
					}
					else if (pl != null)
					{
						pendingJoins.delete(gid);
					}
					else if (pl == null)
					{
						// An ack for a gid with no pendingJoins entry is reported as a 33025
						// failure (1048603) with a new select payload, but the group is still
						// added below.
						Message.obtain(uiHandler, 33025, 1048603, 0, new RtvPayload(gid, 257, true)).sendToTarget();
						logMessage(String.format(Locale.getDefault(),
								"attach/select ack received, gid:%d, result:%d", gid, 0));
					}
					if (activeGid == gid)
					{// initialize gid only when it's same as active gid!
						logMessage("FSM: already attached before, init gid, callerId, callId... to -1");
						activeGid = -1;
						callerId = -1;
						callId = -1;
						callPriority = 0;
					}

					RtvPayload payload = new RtvPayload(gid, 16386, false);
					SparseArray mapMemberStatus = (SparseArray) groupMembers.get(gid);
					if (mapMemberStatus == null)
					{
						// A new map starts with only this client's own id as JOINED;
						// handleMemberList and handleMemberUpdate add the other members.
						mapMemberStatus = new SparseArray();
						mapMemberStatus.put(Config.baseValue, "JOINED");
						groupMembers.put(gid, mapMemberStatus);
						if (attachDetachACK.entries[idx].header.subKind == 4)// selected
						{
							logMessage(String.format(Locale.getDefault(), "gid:%d is attached, type: selected", gid));
							selectedGid = gid;
							payload.setActive(true);
							pendingMessage = Message.obtain(uiHandler, 98311, 0, gid, null);
						}
						else if (attachDetachACK.entries[idx].header.subKind == 7)// scan
						{
							logMessage(String.format(Locale.getDefault(), "gid:%d is attached, type: scan", gid));
							pendingMessage = Message.obtain(uiHandler, 98309, 0, gid, null);
						}
						else
						{
							logMessage(String.format(Locale.getDefault(), "gid:%d is attached, type: unknown\n", gid));
							// Returning here leaves the new map in groupMembers, but sends no
							// 16386 and skips any remaining entries.
							return;
						}

					}
					else
					{
						if (attachDetachACK.entries[idx].header.subKind == 4)// selected
						{
							payload.setActive(true);
							logMessage(String.format(Locale.getDefault(), "gid:%d is attached, type: selected", gid));

							mapMemberStatus.put(Config.baseValue, "JOINED");
							pendingMessage = Message.obtain(uiHandler, 98311, 0, gid, null);
							selectedGid = gid;
						}
						else
						{
							// For a group already known, any subKind other than 4 is treated as
							// scan.
							logMessage(String.format(Locale.getDefault(),
									"gid:%d is already attached, do nothing, type: scan", gid));
							mapMemberStatus.put(Config.baseValue, "JOINED");
							pendingMessage = Message.obtain(uiHandler, 98309, 0, gid, null);
						}

					}

					payload.setSubscribers(mapMemberStatus);
					Message.obtain(uiHandler, 16386, 0, 0, payload).sendToTarget();
				}

			}

		}
	}

	/**
	 * Handles downlink 135, parsed as a TimedTable: stamp is the gid, times holds count uids, and
	 * kind 0 means join while kind 1 means active. It is silently ignored in STATE_ZERO, and the
	 * list reaches the UI only when some status changed. Example: map {5:JOINED}, kind 1, times
	 * [5, 9]: 5 becomes ACTIVE, unknown 9 is ignored, and the list is sent.
	 */
	protected void handleMemberList(Message msg)
	{
		if (state == STATE_ZERO)
		{
			return;
		}

		byte[] buffer = (byte[]) (msg.obj);
		int readLen = -1;
		TimedTable dlInfo = new TimedTable();
		readLen = dlInfo.parse(buffer, 0, buffer.length);
		if (readLen <= 0)
		{
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_rtvg_member_list failed to deSerialize.");

			pendingMessage = Message.obtain(uiHandler, 16385, 1048677, 0,
					"handle_rtvg_member_list failed to deSerialize.");
			return;
		}
		boolean requestBmsDe = false;
		if (dlInfo.seqNumber != Config.baseValue || dlInfo.count < 1)
		{
			pendingMessage = Message.obtain(uiHandler, 16385, 1048607, 0,
					"the called party id of DL MSG is not me OR member num less than 1");
		}
		else
		{
			SparseArray mapMemberStatus = (SparseArray) groupMembers.get(dlInfo.stamp);
			if (mapMemberStatus == null)
			{
				logMessage("FSM: err, grp not attached but member list received");
				pendingMessage = Message.obtain(uiHandler, 16385, 1048583, 0,
						"group is not attached, but group member list received!");
			}
			else
			{
				if (dlInfo.kind == 0)
				{// join
					for (int idx = 0; idx < dlInfo.count; idx++)
					{
						if (mapMemberStatus.get(dlInfo.times[idx]) == null)
						{
							requestBmsDe = true;
							mapMemberStatus.put(dlInfo.times[idx], "JOINED");
						}
					}
					// Own id is put back if missing, so after a join list the map always holds
					// this client.
					if (mapMemberStatus.get(Config.baseValue) == null)
					{
						mapMemberStatus.put(Config.baseValue, "JOINED");
					}
				}
				else if (dlInfo.kind == 1)
				{// active
					for (int idx = 0; idx < dlInfo.count; idx++)
					{
						// Only JOINED or BUSY members become ACTIVE; an active list never adds
						// uids that are not in the map.
						String status = (String) mapMemberStatus.get(dlInfo.times[idx]);
						if (status != null && (status.equals("JOINED") || status.equals("BUSY")))
						{
							requestBmsDe = true;
							mapMemberStatus.put(dlInfo.times[idx], "ACTIVE");
						}
					}
				}

				groupMembers.put(dlInfo.stamp, mapMemberStatus);

				if (requestBmsDe)
					sendGroupMembers(dlInfo.stamp);

			}
		}
	}

	/**
	 * Handles downlink 136, parsed as a CountTable: seqNumber is the gid and values the uids. Kind
	 * 0 adds them as JOINED; kind 1 removes them. Unlike the member list it does not check the
	 * addressee. Own id is restored after either kind, so a quit naming this client leaves it as
	 * JOINED. The UI sees the list only if some uid was added or removed.
	 */
	protected void handleMemberUpdate(Message msg)
	{
		if (state == STATE_ZERO)
			return;
		byte[] buffer = (byte[]) (msg.obj);

		int readLen = -1;
		CountTable memList = new CountTable();
		readLen = memList.parse(buffer, 0, buffer.length);
		if (readLen <= 0)
		{

			Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_rtvg_member_update failed to deSerialize.");

			pendingMessage = Message.obtain(uiHandler, 16385, 1048677, 0,
					"handle_rtvg_member_update failed to deSerialize.");
			return;
		}
		if (memList.count < 1)
		{
			pendingMessage = Message.obtain(uiHandler, 16385, 1048607, 0,
					"updated group member number less than 1");
			return;
		}
		boolean requestBmsDe = false;
		// get that group
		SparseArray mapMemberStatus = (SparseArray) groupMembers.get(memList.seqNumber);
		if (mapMemberStatus == null)
		{
			logMessage("FSM: err, member update rcvd but group is null");
			pendingMessage = Message.obtain(uiHandler, 16385, 1048583, 0,
					"group is not attached, but group member update received!");
		}
		else
		{
			// join
			if (memList.kind == 0)
			{
				for (int idx = 0; idx < memList.count; idx++)
				{
					if (mapMemberStatus.get(memList.values[idx]) == null)
					{
						requestBmsDe = true;
						mapMemberStatus.put(memList.values[idx], "JOINED");
					}

				}
				if (mapMemberStatus.get(Config.baseValue) == null)
				{
					mapMemberStatus.put(Config.baseValue, "JOINED");
				}
			}
			// quit
			else if (memList.kind == 1)
			{
				for (int idx = 0; idx < memList.count; idx++)
				{
					if (mapMemberStatus.get(memList.values[idx]) != null)
					{
						requestBmsDe = true;
						mapMemberStatus.delete(memList.values[idx]);
					}
				}
				if (mapMemberStatus.get(Config.baseValue) == null)
				{
					mapMemberStatus.put(Config.baseValue, "JOINED");
				}
			}
			// Put back into group
			groupMembers.put(memList.seqNumber, mapMemberStatus);
			if (requestBmsDe)
				sendGroupMembers(memList.seqNumber);
		}
	}

	/**
	 * Handles downlink 134, parsed as an OffsetTable: seqNumber is the group. For each i, uid
	 * starts[i] becomes JOINED there and is marked BUSY in group ends[i] if that group is
	 * attached. Example: seqNumber 3, starts [5], ends [8], with both groups attached, gives
	 * 5:JOINED in 3 and 5:BUSY in 8, and a list is sent for each changed group.
	 */
	protected void handleLandingGroupSwitch(Message msg)
	{
		if (state == STATE_ZERO)
		{// can not process group switch message
			logMessage("error: handle_landing_group_swtich received in state ZERO");

			Logger.log(Logger.levelWarn, "BMS_FSM: ", "error: handle_landing_group_swtich received in state ZERO");

			return;
		}
		byte[] buffer = (byte[]) (msg.obj);
		int readLen = -1;
		OffsetTable grpSwitch = new OffsetTable();
		readLen = grpSwitch.parse(buffer, 0, buffer.length);
		if (readLen <= 0)
		{
			logMessage("handle_landing_group_switch failed to deSerialize.");
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_landing_group_switch failed to deSerialize.");
			pendingMessage = Message.obtain(uiHandler, 16385, 1048677, 0,
					"handle_landing_group_switch failed to deSerialize.");
			return;
		}
		if (grpSwitch.count < 1)
		{
			logMessage("error: handle_landing_group_swtich: impacted number < 1");
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "error: handle_landing_group_swtich: impacted number < 1");
			pendingMessage = Message.obtain(uiHandler, 16385, 1048607, 0,
					"landing switch number less than 1");
			return;
		}
		// join
		boolean requestBmsDe = false;
		SparseArray mapMemberStatus = (SparseArray) groupMembers.get(grpSwitch.seqNumber);
		if (mapMemberStatus == null)
		{
			logMessage("error: group is not attached");
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "error: group is not attached");
			// The empty map stays in groupMembers, so later member downlinks for this gid are
			// accepted; this switch itself is not applied.
			mapMemberStatus = new SparseArray();
			groupMembers.put(grpSwitch.seqNumber, mapMemberStatus);

			pendingMessage = Message.obtain(uiHandler, 16385, 1048583, 0,
					"group is not attached, but group member update received!");
			return;
		}

		for (int idx = 0; idx < grpSwitch.count; idx++)
		{
			if (mapMemberStatus.get(grpSwitch.starts[idx]) == null)
			{
				requestBmsDe = true;
				mapMemberStatus.put(grpSwitch.starts[idx], "JOINED");
				logMessage(String.format(Locale.getDefault(), "FSM: landing grp switch, add uid:%d as 'JOINED'",
						grpSwitch.starts[idx]));
			}
			else
			{// either joined or already busy
				// Any status other than JOINED, such as ACTIVE or BUSY, is reset to JOINED.
				if (!(((String) mapMemberStatus.get(grpSwitch.starts[idx])).equalsIgnoreCase("JOINED")))
				{
					requestBmsDe = true;
					mapMemberStatus.put(grpSwitch.starts[idx], "JOINED");
					logMessage(String.format(Locale.getDefault(),
							"FSM: landing grp switch, uid:%d change to 'JOINED'", grpSwitch.starts[idx]));
				}
			}
		}
		if (requestBmsDe)
		{
			groupMembers.put(grpSwitch.seqNumber, mapMemberStatus);
			sendGroupMembers(grpSwitch.seqNumber);
		}
		// mark the members busy in their other groups
		boolean mapChanged = false;
		// Runs after the first loop, so if ends[i] equals seqNumber the uid ends up BUSY in that
		// same group. A list is sent once per entry whose other group is attached, so a group
		// named in several entries is sent several times.
		for (int i = 0; i < grpSwitch.count; i++)
		{
			mapMemberStatus = (SparseArray) groupMembers.get(grpSwitch.ends[i]);
			if (mapMemberStatus != null)
			{
				mapMemberStatus.put(grpSwitch.starts[i], "BUSY");
				mapChanged = true;
			}
			if (mapChanged)
			{
				groupMembers.put(grpSwitch.ends[i], mapMemberStatus);
				sendGroupMembers(grpSwitch.ends[i]);
				mapChanged = false;
			}
		}
	}

	/**
	 * Handles downlink D-SETUP, parsed as a FullHeader, and ignores it in STATE_ZERO. Each branch
	 * records the call in the fields and Config: length as call id, seqNumber as group, nibble as
	 * priority, keyB and lenB as the remote U1 address and port. stamp 0 leads to STATE_ACTIVE in
	 * any state without starting audio. Otherwise the branch follows the state and ends in
	 * STATE_ACTIVE_CALLED with audio started.
	 */
	protected void handleDSetup(Message msg)
	{
		if (state == STATE_ZERO)
		{
			return;
		}

		byte[] buffer = (byte[]) (msg.obj);
		FullHeader setup = new FullHeader();
		int readLen = setup.parse(buffer, 0, buffer.length);

		if (readLen <= 0)
		{
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_D_setup failed to deSerialize.");
			pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1,
					"handle_D_setup failed to deSerialize.");
			return;
		}
		logMessage(String.format(Locale.getDefault(),
				"FSM: d_setup local, callid:0x%x, activeGid:0x%x, caller:0x%x", callId, activeGid, callerId));
		logMessage(String.format(Locale.getDefault(),
				"FSM: d_setup msg, callid:0x%x, activeGid:0x%x, caller:0x%x", setup.length, setup.seqNumber,
				setup.stamp));

		String errStr;
		if (setup.stamp == 0)
		{// no caller: the group call is active
			try
			{
				Config.fallbackAddress = InetAddress.getByAddress(setup.keyB);
			}
			catch (UnknownHostException eUnknownHost)
			{
				errStr = String.format(Locale.getDefault(), " D_BVB_CC_SETUP incorrect U1U ip %s ", new String(
						setup.keyB));
				Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
				logMessage(errStr);
				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}
			Config.sessionTag = setup.lenB;

			callId = setup.length;

			Config.currentCallId = setup.length;
			activeGid = setup.seqNumber;
			callPriority = setup.nibble;
			// No caller is named, so callerId is -1 and the UI gets 16389 instead of the 16388
			// sent by the branches below.
			callerId = -1;
			// socket used by audio remote host
			Config.remoteAddress = Config.fallbackAddress;
			Config.portA = Config.sessionTag;

			logMessage(String.format(Locale.getDefault(),
					"gid 0x%x(caller:0x%x,) is ACTIVE,u1 remote ip:%s@:%d", setup.seqNumber, setup.stamp,
					Config.fallbackAddress.getHostAddress(), Config.sessionTag));
			updateGroupStates(activeGid, setup.lenC, setup.values);

			RtvPayload payload = new RtvPayload(activeGid, 16389, (byte) callPriority);
			payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
			payload.setExtra(callerId);
			pendingMessage = Message.obtain(uiHandler, 16389, 0, 0, payload);
			sendGroupMembers(activeGid);

			setState(STATE_ACTIVE);
		}
		else if (state == STATE_IDLE)
		{
			try
			{
				Config.fallbackAddress = InetAddress.getByAddress(setup.keyB);
			}
			catch (UnknownHostException eUnknownHost)
			{
				errStr = String.format(Locale.getDefault(), " D_BVB_CC_SETUP incorrect U1U ip %s ", new String(
						setup.keyB));
				Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
				logMessage(errStr);

				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}
			Config.sessionTag = setup.lenB;
			callId = setup.length;
			Config.currentCallId = setup.length;
			activeGid = setup.seqNumber;
			callPriority = setup.nibble;
			// callerId comes from stamp here and in the STATE_ACTIVE branch. The
			// STATE_ACTIVE_CALLING and STATE_ACTIVE_CALLED branches leave it as it was.
			callerId = setup.stamp;

			Config.remoteAddress = Config.fallbackAddress;
			Config.portA = Config.sessionTag;
			// listen to the call
			audioThread.startAudio();

			logMessage(String.format(Locale.getDefault(),
					"listen to gid 0x%x(caller:0x%x, call_id:0x%x),u1 remote ip:%s@:%d", setup.seqNumber,
					setup.stamp, setup.length, Config.fallbackAddress.getHostAddress(), Config.sessionTag));
			// update group states
			updateGroupStates(activeGid, setup.lenC, setup.values);

			RtvPayload payload = new RtvPayload(activeGid, 16388, (byte) callPriority);
			payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
			payload.setExtra(callerId);
			pendingMessage = Message.obtain(uiHandler, 16388, 0, 0, payload);
			sendGroupMembers(activeGid);

			setState(STATE_ACTIVE_CALLED);
		}
		else if (state == STATE_ACTIVE)
		{
			String str = "";
			try
			{
				Config.fallbackAddress = InetAddress.getByAddress(setup.keyB);
			}
			catch (UnknownHostException eUnknownHost)
			{
				errStr = String.format(Locale.getDefault(), " D_BVB_CC_SETUP incorrect U1U ip %s ", new String(
						setup.keyB));
				Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
				logMessage(errStr);

				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}
			Config.sessionTag = setup.lenB;
			callerId = setup.stamp;
			if (callId != setup.length)
			{// a new call arrived without a release of the previous one
				str = String.format(Locale.getDefault(),
						"listen to group 0x%x (calling from 0x%x, call id 0x%x) ", setup.seqNumber, setup.stamp,
						setup.length);
			}

			Config.currentCallId = setup.length;
			callId = setup.length;
			activeGid = setup.seqNumber;
			callPriority = setup.nibble;

			Config.remoteAddress = Config.fallbackAddress;
			Config.portA = Config.sessionTag;

			audioThread.startAudio();

			// str stays empty when the call id is unchanged, so an empty timestamped line is
			// logged.
			logMessage(str);

			updateGroupStates(activeGid, setup.lenC, setup.values);

			RtvPayload payload = new RtvPayload(activeGid, 16388, (byte) callPriority);
			payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
			payload.setExtra(callerId);
			pendingMessage = Message.obtain(uiHandler, 16388, 0, 0, payload);
			sendGroupMembers(activeGid);
			setState(STATE_ACTIVE_CALLED);

		}
		else if (state == STATE_ACTIVE_CALLING)
		{
			String str = "";
			if (callId != setup.length)
			{
				str = String.format(Locale.getDefault(),
						"listen to group 0x%x (calling from 0x%x, call id 0x%x) ", setup.seqNumber, setup.stamp,
						setup.length);
			}
			// Unlike the other branches, the call fields are updated before the address is
			// checked. A bad keyB therefore leaves the new call id and group recorded, U1U stopped
			// and the state still STATE_ACTIVE_CALLING.
			callId = setup.length;
			Config.currentCallId = setup.length;
			activeGid = setup.seqNumber;
			callPriority = setup.nibble;

			// stop the microphone
			Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();

			try
			{
				Config.fallbackAddress = InetAddress.getByAddress(setup.keyB);
			}
			catch (UnknownHostException eUnknownHost)
			{
				errStr = String.format(Locale.getDefault(), " D_BVB_CC_SETUP incorrect U1U ip %s ", new String(
						setup.keyB));
				Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
				logMessage(errStr);

				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}
			Config.sessionTag = setup.lenB;
			Config.remoteAddress = Config.fallbackAddress;
			Config.portA = Config.sessionTag;

			audioThread.startAudio();

			logMessage(str);

			updateGroupStates(activeGid, setup.lenC, setup.values);

			RtvPayload payload = new RtvPayload(activeGid, 16388, (byte) callPriority);
			payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
			payload.setExtra(callerId);
			pendingMessage = Message.obtain(uiHandler, 16388, 0, 0, payload);
			sendGroupMembers(activeGid);
			setState(STATE_ACTIVE_CALLED);
		}
		else if (state == STATE_ACTIVE_CALLED && activeGid != setup.seqNumber)
		{// listen to the new group
			String str = "received d-setup for another group id";
			if (callId != setup.length)
			{
				str = String.format(Locale.getDefault(),
						"received d-setup for another group id, listen to group 0x%x (calling from 0x%x, call id 0x%x) ",
						setup.seqNumber, setup.stamp, setup.length);
			}
			Config.currentCallId = setup.length;
			callId = setup.length;
			activeGid = setup.seqNumber;
			callPriority = setup.nibble;
			// The speaker stops before the new address is resolved and starts again afterwards. A
			// bad keyB leaves it stopped, with the new call fields already recorded.
			audioThread.stopAudio();
			try
			{
				Config.fallbackAddress = InetAddress.getByAddress(setup.keyB);
			}
			catch (UnknownHostException eUnknownHost)
			{
				errStr = String.format(Locale.getDefault(),
						" D_BVB_CC_SETUP incorrect U1U ip %s ", new String(setup.keyB));
				Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
				logMessage(errStr);

				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}
			Config.sessionTag = setup.lenB;
			Config.remoteAddress = Config.fallbackAddress;
			Config.portA = Config.sessionTag;

			audioThread.startAudio();

			logMessage(str);

			updateGroupStates(activeGid, setup.lenC, setup.values);
			RtvPayload payload = new RtvPayload(activeGid, 16388, (byte) callPriority);
			payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
			payload.setExtra(callerId);
			pendingMessage = Message.obtain(uiHandler, 16388, 0, 0, payload);
			sendGroupMembers(activeGid);
			setState(STATE_ACTIVE_CALLED);
		}
		else if (state == STATE_ACTIVE_CALLED && activeGid == setup.seqNumber)
		{
			String str = "received d-setup for same group id, same ACTIVE_CALLED state, do nothing";
			if (callId != setup.length)
			{
				str = String.format(Locale.getDefault(),
						"received d-setup for same group id, same ACTIVE_CALLED state,listen to group 0x%x (calling from 0x%x, call id 0x%x) ",
						setup.seqNumber, setup.stamp, setup.length);
			}
			// The call fields are refreshed from the packet even when nothing changed, and audio
			// is started again without a stop first.
			Config.currentCallId = setup.length;
			callId = setup.length;
			activeGid = setup.seqNumber;
			callPriority = setup.nibble;
			try
			{
				Config.fallbackAddress = InetAddress.getByAddress(setup.keyB);
			}
			catch (UnknownHostException eUnknownHost)
			{
				errStr = String.format(Locale.getDefault(),
						" D_BVB_CC_SETUP incorrect U1U ip %s ", new String(setup.keyB));
				Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
				logMessage(errStr);

				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}
			Config.sessionTag = setup.lenB;
			Config.remoteAddress = Config.fallbackAddress;
			Config.portA = Config.sessionTag;

			audioThread.startAudio();

			logMessage(str);

			updateGroupStates(activeGid, setup.lenC, setup.values);
			RtvPayload payload = new RtvPayload(activeGid, 16388, (byte) callPriority);
			payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
			payload.setExtra(callerId);
			pendingMessage = Message.obtain(uiHandler, 16388, 0, 0, payload);
			sendGroupMembers(activeGid);
			setState(STATE_ACTIVE_CALLED);
		}
		else
		{
			// STATE_ZERO returned earlier and the five named states are matched by the branches
			// above, so this branch runs only for a state value outside those constants.
			String str = String.format(Locale.getDefault(), "received d-setup in other state: %s", stateName(state));

			Config.currentCallId = setup.length;
			callId = setup.length;
			activeGid = setup.seqNumber;
			callPriority = setup.nibble;

			audioThread.stopAudio();
			try
			{
				Config.fallbackAddress = InetAddress.getByAddress(setup.keyB);
			}
			catch (UnknownHostException eUnknownHost)
			{
				errStr = String.format(Locale.getDefault(), " D_BVB_CC_SETUP incorrect U1U ip %s ", new String(
						setup.keyB));
				Logger.log(Logger.levelWarn, "FSM_Manager", errStr);
				logMessage(errStr);

				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1, errStr);
				return;
			}
			Config.sessionTag = setup.lenB;
			Config.remoteAddress = Config.fallbackAddress;
			Config.portA = Config.sessionTag;

			audioThread.startAudio();
			logMessage(str);
			// update group members info
			updateGroupStates(activeGid, setup.lenC, setup.values);

			RtvPayload payload = new RtvPayload(activeGid, 16388, (byte) callPriority);
			payload.setSubscribers((SparseArray) groupMembers.get(activeGid));
			payload.setExtra(callerId);
			pendingMessage = Message.obtain(uiHandler, 16388, 0, 0, payload);
			sendGroupMembers(activeGid);

			setState(STATE_ACTIVE_CALLED);
		}
	}

	/**
	 * Handles D-TX-INTERRUPT, parsed as a CounterRecord. It acts only in STATE_ACTIVE_CALLING, and
	 * only when the record names this client (seqNumber equal to Config.baseValue) and the current
	 * callId. It then stops U1U, marks every member ACTIVE (BUSY ones included), sends 16389 to
	 * the UI and returns to STATE_ACTIVE; callerId keeps this client's id.
	 */
	protected void handleDTxInterrupt(Message msg)
	{
		if (state != STATE_ACTIVE_CALLING)
		{
			logMessage(String.format(Locale.getDefault(), "received d_tx_interrupt in %s, invalid", stateName(state)));
			return;
		}
		byte[] buffer = (byte[]) (msg.obj);
		CounterRecord interrupt = new CounterRecord();
		int dataLen = interrupt.parse(buffer, 0, buffer.length);
		if (dataLen <= 0)
		{
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_D_tx_interrupt failed to deSerialize.");
			pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1,
					"handle_D_tx_interrupt failed to deSerialize.");
			logMessage("handle_D_tx_interrupt failed to deSerialize.");
			return;
		}
		if (interrupt.seqNumber != Config.baseValue)
		{
			logMessage(String.format(Locale.getDefault(),
					"err: the d_tx_interrupt msg not for me, interrupted uid: 0x%x, my id: 0x%x) ",
					interrupt.seqNumber, Config.baseValue));
			return;
		}
		if (interrupt.length != callId)
		{
			logMessage(String.format(Locale.getDefault(),
					"err: the d_tx_interrupt call id different, incoming call id: 0x%x, local call id: 0x%x) ",
					interrupt.length, callId));
			return;
		}
		Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();
		logMessage(String.format(Locale.getDefault(), "My speaking is interrupted by uid:%d, stop MIC, set to ACTIVE state\n", interrupt.stamp));

		RtvPayload payload = new RtvPayload(activeGid, 16389, (byte) callPriority);
		SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
		if (mapMemberStatus != null)
		{
			int size = mapMemberStatus.size();
			// change all status to be ACTIVE
			for (int i = 0; i < size; i++)
			{
				mapMemberStatus.setValueAt(i, "ACTIVE");
			}
			payload.setSubscribers(mapMemberStatus);
		}

		pendingMessage = Message.obtain(uiHandler, 16389, 0, 0, payload);
		sendGroupMembers(activeGid);
		setState(STATE_ACTIVE);
	}

	/**
	 * Handles D-TX-GRANTED, parsed as a FlaggedHeader, in STATE_ACTIVE or STATE_ACTIVE_CALLED
	 * only. Call id 0x3fff (16383) ends the call and returns to STATE_IDLE. Otherwise the call id
	 * must equal callId and the group activeGid. Kind 0 gives this client the floor (U1U started,
	 * STATE_ACTIVE_CALLING); kind 3 takes the caller from stamp and starts the speaker
	 * (STATE_ACTIVE_CALLED); 1 and any other value are only logged.
	 */
	protected void handleDTxGranted(Message msg)
	{
		if (state == STATE_ACTIVE || state == STATE_ACTIVE_CALLED)
		{
			byte[] buffer = (byte[]) (msg.obj);
			FlaggedHeader conn = new FlaggedHeader();
			int dataLen = conn.parse(buffer, 0, buffer.length);
			if (dataLen <= 0)
			{
				logMessage("handle_d_tx_granted failed to deSerialize.");
				Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_d_tx_granted failed to deSerialize.");
				pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1,
						"handle_d_tx_granted failed to deSerialize.");
				return;

			}
			if (conn.length == 0x3fff)// invalid call identity
			{
				RtvPayload payload = new RtvPayload(activeGid, 16390, (byte) callPriority);
				payload.setExtra(callerId);
				SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
				if (mapMemberStatus != null)
				{
					int size = mapMemberStatus.size();
					// change all non-BUSY status to be JOINED
					for (int i = 0; i < size; i++)
					{
						if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("BUSY"))
							continue;// do NOT change busy status
						else
						{

							mapMemberStatus.setValueAt(i, "JOINED");
						}
					}
					payload.setSubscribers(mapMemberStatus);
				}
				groupMembers.put(activeGid, mapMemberStatus);

				pendingMessage = Message.obtain(uiHandler, 16390, 0, 0, payload);
				sendGroupMembers(activeGid);
				logMessage(String.format(Locale.getDefault(),
						"err: recv d_tx_granted with call id:0x3fff, curr call id:%d, change to STATE_IDLE", callId));
				// Reset only after the notifications above, which still carry the old activeGid.
				activeGid = -1;
				callId = -1;
				callerId = -1;
				callPriority = 0;
				setState(STATE_IDLE);
				return;
			}
			if (conn.length != callId)
			{
				logMessage(String.format(Locale.getDefault(),
						"err: recv d_tx_granted with call id:%d, curr call id:%d", conn.length, callId));
				return;
			}

			if (conn.seqNumber != activeGid)
			{
				logMessage(String.format(Locale.getDefault(),
						"err: recv d_tx_granted in same call but gid id is:%d, not current grp:%d", conn.seqNumber,
						activeGid));
				return;
			}

			if (conn.kind == 0)// granted
			{
				// The demand is met, so no PTT target remains pending.
				pttTargetGid = -1;

				if (state == STATE_ACTIVE_CALLED)
				{
					audioThread.stopAudio();
				}
				callerId = Config.baseValue;
				Message.obtain(u1uThread.u1Handler, 131075).sendToTarget();// start talking
				{
					RtvPayload payload = new RtvPayload(activeGid, 16387, (byte) callPriority);
					payload.setExtra(callerId);
					SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
					if (mapMemberStatus != null)
					{
						int size = mapMemberStatus.size();
						// change all non-BUSY status to be ACTIVE
						for (int i = 0; i < size; i++)
						{
							if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("BUSY"))
								continue;// do NOT change busy status
							else
							{

								mapMemberStatus.setValueAt(i, "ACTIVE");
							}
						}
						payload.setSubscribers(mapMemberStatus);
					}
					else
					{
						logMessage("FSM: err, tx_grant to me but group null");
					}

					groupMembers.put(activeGid, mapMemberStatus);

					pendingMessage = Message.obtain(uiHandler, 16387, 0, 0, payload);
					logMessage("tx_granted to me, start mic...");
					sendGroupMembers(activeGid);
					setState(STATE_ACTIVE_CALLING);
				}

			}
			else if (conn.kind == 3)// preempted
			{
				String str;
				if (state == STATE_ACTIVE_CALLING)
				{
					callerId = conn.stamp;
					logMessage(String.format(Locale.getDefault(), "I'm preempted by caller:%d", conn.stamp));
					Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();
				}
				else if (state == STATE_ACTIVE_CALLED)
				{
					str = String.format(Locale.getDefault(), "receiving audio from new caller:%d, old caller:%d",
							conn.stamp, callerId);
					callerId = conn.stamp;

					logMessage(str);
				}
				else
				// STATE_ACTIVE
				{
					String errStr = String.format(Locale.getDefault(), "receiving audio from caller:%d", conn.stamp);
					callerId = conn.stamp;

					logMessage(errStr);
				}

				audioThread.startAudio();

				RtvPayload payload = new RtvPayload(activeGid, 16388, (byte) callPriority);
				payload.setExtra(callerId);
				SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
				if (mapMemberStatus != null)
				{
					int size = mapMemberStatus.size();
					// change all non-BUSY status to be ACTIVE
					for (int i = 0; i < size; i++)
					{
						if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("BUSY"))
							continue;// do NOT change busy status
						else
						{

							mapMemberStatus.setValueAt(i, "ACTIVE");
						}
					}
					payload.setSubscribers(mapMemberStatus);
				}
				groupMembers.put(activeGid, mapMemberStatus);
				pendingMessage = Message.obtain(uiHandler, 16388, 0, 0, payload);
				sendGroupMembers(activeGid);
				setState(STATE_ACTIVE_CALLED);

			}
			else if (conn.kind == 1)// not granted
			{
				logMessage(String.format(Locale.getDefault(), "tx_grant: not granted, ignore it"));
			}
			else
			{
				logMessage(String.format(Locale.getDefault(), "tx grant: request queued, ignore it"));
			}

		}
		else
		{
			logMessage(String.format(Locale.getDefault(), "received d_tx_granted in: %s, invalid", stateName(state)));
			return;

		}
	}

	/**
	 * Handles D-TX-CEASED in the three call states. In STATE_ACTIVE_CALLED the speaker stops,
	 * callerId clears, every member becomes ACTIVE and the UI gets 16389. In STATE_ACTIVE_CALLING
	 * U1U stops, the UI gets a PTT off ack (98306) and 16389, and JOINED members become ACTIVE.
	 * Both go to STATE_ACTIVE and keep callId and activeGid; in STATE_ACTIVE it is only logged.
	 */
	protected void handleDTxCeased(Message msg)
	{
		if (state != STATE_ACTIVE && state != STATE_ACTIVE_CALLING && state != STATE_ACTIVE_CALLED)
		{
			logMessage(String.format(Locale.getDefault(), "warning: received d_tx_ceased in wrong state:%s",
					stateName(state)));
			return;
		}
		byte[] buffer = (byte[]) (msg.obj);
		BasicHeader conn = new BasicHeader();
		int dataLen = conn.parse(buffer, 0, buffer.length);
		if (dataLen <= 0)
		{
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_D_tx_ceased failed to deSerialize.");

			pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1,
					"handle_D_tx_ceased failed to deSerialize.");
			return;
		}
		if (state == STATE_ACTIVE_CALLED)
		{
			callerId = -1;
			{
				String errStr = String.format(Locale.getDefault(), "recv d_tx_ceased in %s, stop spkr", stateName(state));
				logMessage(errStr);
				audioThread.stopAudio();
				setState(STATE_ACTIVE);
				RtvPayload payload = new RtvPayload(activeGid, 16389, (byte) callPriority);
				SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
				if (mapMemberStatus != null)
				{
					int size = mapMemberStatus.size();
					// change all status to be ACTIVE
					for (int i = 0; i < size; i++)
					{
						mapMemberStatus.setValueAt(i, "ACTIVE");
					}
					payload.setSubscribers(mapMemberStatus);
				}

				pendingMessage = Message.obtain(uiHandler, 16389, 0, 0, payload);
				sendGroupMembers(activeGid);

				Logger.log(Logger.levelWarn, "BMS_FSM: ", errStr);

			}
		}
		else if (state == STATE_ACTIVE_CALLING)
		{
			callerId = -1;
			{
				Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();
				RtvPayload payload = new RtvPayload(activeGid, 98306, (byte) callPriority);

				Message.obtain(uiHandler, 98306, 0, 0, payload).sendToTarget();

				{
					String errStr = String.format(Locale.getDefault(),
							"recv d_tx_ceased in %s, stop U1U, send PTT OFF ack to UI", stateName(state));
					logMessage(errStr);
					setState(STATE_ACTIVE);
					RtvPayload pl = new RtvPayload(activeGid, 16389, (byte) callPriority);
					SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
					if (mapMemberStatus != null)
					{
						int size = mapMemberStatus.size();
						// change all JOINED status to be ACTIVE
						for (int i = 0; i < size; i++)
						{
							if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("JOINED"))
								mapMemberStatus.setValueAt(i, "ACTIVE");
						}
						pl.setSubscribers(mapMemberStatus);
					}
					// The member list goes out immediately, ahead of the 16389 held in
					// pendingMessage.
					sendGroupMembers(activeGid);
					pendingMessage = Message.obtain(uiHandler, 16389, 0, 0, pl);
					Logger.log(Logger.levelWarn, "BMS_FSM: ", errStr);

				}
			}
		}

		else if (state == STATE_ACTIVE)
		{
			logMessage("FSM: PTT OFF already done. So, recv d_tx_ceased in STATE_ACTIVE!");
		}
	}

	/**
	 * Handles D-RELEASE, parsed as a ShortHeader: seqNumber is the group, length the call id, kind
	 * the cause. Branches are tried in order: the current call's group; the PTT target with cause
	 * 25 (detach and re-select) or cause 24 (refused); any release in STATE_ACTIVE_CALLING; a call
	 * id other than callId; anything else. Every branch except cause 25 ends in STATE_IDLE.
	 */
	protected void handleDRelease(Message msg)
	{
		String errString;
		String errStr = null;

		if (state == STATE_ZERO)
		{
			errStr = "received d release in zero or idle state";
			logMessage(errStr);
			Logger.log(Logger.levelWarn, "BMS_FSM: ", errStr);
			pendingMessage = Message.obtain(uiHandler, 16385, 1048583, msg.arg1, errStr);
			return;
		}
		byte[] buffer = (byte[]) (msg.obj);

		ShortHeader release = new ShortHeader();
		int dataLen = release.parse(buffer, 0, buffer.length);

		if (dataLen <= 0)
		{
			Logger.log(Logger.levelWarn, "BMS_FSM: ", "handle_D_release failed to deSerialize.");

			pendingMessage = Message.obtain(uiHandler, 16385, 1048677, msg.arg1,
					"handle_D_release failed to deSerialize.");
			logMessage("handle_D_release failed to deSerialize.");
			return;
		}

		errString = String.format(Locale.getDefault(), "D-release for gid: %d (call id %d), cause:%d ", release.seqNumber,
				release.length, release.kind);
		logMessage(errString);

		// In each call state below, members go from ACTIVE back to JOINED and the UI gets 16390.
		// callId, activeGid and callerId are reset and Config.currentCallId set to 0; callPriority
		// is kept.
		if (release.seqNumber == activeGid)
		{
			if (state == STATE_ACTIVE_CALLING)
			{
				errString = String.format(Locale.getDefault(),
						"the ongoing call that your're calling is ended, call id:%d, grpId:%d", callId,
						activeGid);

				logMessage(errString);

				// U1U gets 131085 here, while the STATE_ACTIVE_CALLED branch stops U1 audio
				// instead; STATE_ACTIVE stops neither.
				Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();
				RtvPayload payload = new RtvPayload(activeGid, 16390, (byte) callPriority);
				SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
				if (mapMemberStatus != null)
				{
					int size = mapMemberStatus.size();
					// change all ACTIVE status to be JOINED
					for (int i = 0; i < size; i++)
					{
						if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("ACTIVE"))
							mapMemberStatus.setValueAt(i, "JOINED");
					}
					payload.setSubscribers(mapMemberStatus);
				}
				sendGroupMembers(activeGid);

				pendingMessage = Message.obtain(uiHandler, 16390, 0, 0, payload);

				Config.currentCallId = 0;
				callId = -1;
				activeGid = -1;
				callerId = -1;
				setState(STATE_IDLE);
			}
			else if (state == STATE_ACTIVE_CALLED)
			{
				logMessage(String.format(Locale.getDefault(),
						"the ongoing call that you're called is ended, callid:%d, grpid:%d", callId, activeGid));
				audioThread.stopAudio();
				RtvPayload payload = new RtvPayload(activeGid, 16390, (byte) callPriority);
				SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
				if (mapMemberStatus != null)
				{
					int size = mapMemberStatus.size();
					// change all ACTIVE status to be JOINED
					for (int i = 0; i < size; i++)
					{
						if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("ACTIVE"))
							mapMemberStatus.setValueAt(i, "JOINED");
					}
					payload.setSubscribers(mapMemberStatus);
				}
				sendGroupMembers(activeGid);

				pendingMessage = Message.obtain(uiHandler, 16390, 0, 0, payload);

				Config.currentCallId = 0;
				callId = -1;
				activeGid = -1;
				callerId = -1;
				setState(STATE_IDLE);
			}
			else if (state == STATE_ACTIVE)
			{
				String errStr1 = String.format(Locale.getDefault(), "the active call is ended,"
						+ " call id:%d,"
						+ " grpId:%d", callId, activeGid);
				logMessage(errStr1);

				RtvPayload payload = new RtvPayload(activeGid, 16390, (byte) callPriority);
				SparseArray mapMemberStatus = (SparseArray) groupMembers.get(activeGid);
				if (mapMemberStatus != null)
				{
					int size = mapMemberStatus.size();
					// change all ACTIVE status to be JOINED
					for (int i = 0; i < size; i++)
					{
						if (((String) mapMemberStatus.valueAt(i)).equalsIgnoreCase("ACTIVE"))
							mapMemberStatus.setValueAt(i, "JOINED");
					}
					payload.setSubscribers(mapMemberStatus);
				}
				pendingMessage = Message.obtain(uiHandler, 16390, 0, 0, payload);
				sendGroupMembers(activeGid);
				Logger.log(Logger.levelWarn, "BMS_FSM: ", errStr1);

				Config.currentCallId = 0;
				callId = -1;
				activeGid = -1;
				callerId = -1;
				setState(STATE_IDLE);
			}
			else
			{
				// Reached when activeGid matches in STATE_IDLE or an unnamed state; the fields are
				// left as they are.
				logMessage("FSM: err, recv d-release in STATE_IDLE for activeGid:" + Integer.toString(activeGid));
				setState(STATE_IDLE);
			}
		}
		else if (release.seqNumber == pttTargetGid && release.kind == 25)
		{// detach and attach the group again
			// Posts a detach and then a select join for the same group, the re-attach also used on
			// network recovery. The state and pttTargetGid are left unchanged.
			RequestPacket packet = new RequestPacket();
			packet.buildUpdate(pttTargetGid);
			Message.obtain(this, 65542, 0, 0, packet).sendToTarget();
			RtvPayload payload = new RtvPayload(pttTargetGid, 257, (byte) 0);
			if (payload != null)
			{
				payload.setActive(true);
				obtainMessage(257, payload).sendToTarget();
			}

		}
		else if (release.seqNumber == pttTargetGid && release.kind == 24)
		{// no other member in the group
			// The call request is refused: the UI gets 16390 for the target group and the PTT
			// target is cleared. activeGid is cleared only if it was that group.
			RtvPayload payload = new RtvPayload(pttTargetGid, 16390, (byte) 0);
			SparseArray mapMemberStatus1 = (SparseArray) groupMembers.get(pttTargetGid);
			payload.setSubscribers(mapMemberStatus1);
			pendingMessage = Message.obtain(uiHandler, 16390, 0, 0, payload);
			logMessage("The u-call-setup command is rejected by d-release msg: No other people in group");
			sendGroupMembers(pttTargetGid);
			if (activeGid == pttTargetGid)
				activeGid = -1;
			setState(STATE_IDLE);
			pttTargetGid = -1;

		}
		else if (state == STATE_ACTIVE_CALLING)
		{// call end: change to STATE_IDLE
			// A release for any other group while in STATE_ACTIVE_CALLING still tears down the
			// current call: U1U stops and every call field, pttTargetGid included, is reset.
			// currentCallId gets -1 here (callId cast to short), rather than the 0 used above.
			Message.obtain(u1uThread.u1Handler, 131085).sendToTarget();
			callId = -1;
			Config.currentCallId = (short) callId;
			activeGid = -1;
			callerId = -1;
			pttTargetGid = -1;
			logMessage(String.format(Locale.getDefault(), "FSM: recv d-release in active_calling, send call end notif to UI"));
			RtvPayload payload = new RtvPayload(release.seqNumber, 16390, (byte) 0);
			SparseArray mapMemberStatus1 = (SparseArray) groupMembers.get(release.seqNumber);
			payload.setSubscribers(mapMemberStatus1);
			pendingMessage = Message.obtain(uiHandler, 16390, 0, 0, payload);
			setState(STATE_IDLE);
		}
		else if (release.length != callId)
		{
			String str = String.format(Locale.getDefault(), "FSM: error, the call id:%d in d-release is not local callId:%d,"
					+ " change to IDLE", release.length, callId);
			// The state drops to STATE_IDLE, but callId, activeGid and callerId keep their values.
			pendingMessage = Message.obtain(uiHandler, 16385, 1048676, msg.arg1, str);
			logMessage(str);
			setState(STATE_IDLE);
		}
		else
		{

			// A release not matched above whose call id equals callId only moves the state to
			// STATE_IDLE.
			setState(STATE_IDLE);
			logMessage("FSM: d_release received, not handled, change to IDLE");
		}

	}

}
