// Stand-in for the real-time voice (push-to-talk) server that the backend's /rtv/logon reply points the
// app at: TCP signalling (T1: u16-length-prefixed frames) and a UDP audio relay (U1/U1U) on 127.0.0.1.
// It keeps group attachments, members and one call per group, drives floor control (setup, connect,
// grant, pre-empt, cease, release) and relays RTP from the talker to the other parties of the call.
package standin.voice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoiceServer {
	// uplink message codes
	static final int ATTACH_DETACH = 0x0003, U_SETUP = 0x0103, U_TX_CEASED = 0x0104, U_TX_DEMAND = 0x0105;
	// downlink message codes
	static final int ACK = 0x0085, GROUP_SWITCH = 0x0086, MEMBER_LIST = 0x0087, MEMBER_UPDATE = 0x0088,
			D_CONNECT = 0x8102, D_RELEASE = 0x8104, D_SETUP = 0x8105, D_TX_CEASED = 0x8106, D_TX_GRANTED = 0x8108,
			D_TX_INTERRUPT = 0x8109;
	/** attach/select classes of an attach request entry */
	static final int CLASS_SELECT = 4, CLASS_SCAN = 7;
	/** D-TX-GRANTED kinds */
	static final int GRANTED = 0, REFUSED = 1, GRANTED_OTHER = 3;
	/** D-RELEASE causes */
	static final int CAUSE_HANG = 0, CAUSE_ALONE = 24, CAUSE_REATTACH = 25;
	static final int NO_CALL = 0x3FFF;
	/** How long the attachments of a user whose connection is gone are kept. */
	static final long DROP_MILLIS = 10000;

	static class Group {
		final int gid;
		final Set<Integer> members = new LinkedHashSet<Integer>();
		Call call;

		Group(int gid) {
			this.gid = gid;
		}
	}

	static class Call {
		final int cid;
		final Group group;
		final int priority;
		int talker;
		int flags;
		final Set<Integer> parties = new LinkedHashSet<Integer>();
		ScheduledFuture<?> hang;

		Call(int cid, Group group, int priority) {
			this.cid = cid;
			this.group = group;
			this.priority = priority;
		}
	}

	final Object lock = new Object();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	/** uid -> its current signalling connection */
	final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	/** uid -> selected gid */
	final Map<Integer, Integer> selected = new HashMap<Integer, Integer>();
	/** uid -> where its U1 keep-alives come from (where its audio goes) */
	final Map<Integer, SocketAddress> u1 = new HashMap<Integer, SocketAddress>();
	final List<Session> open = new ArrayList<Session>();
	int nextCid = 1;
	long hangMillis = 20000;

	final InetAddress host;
	final ServerSocket t1;
	final DatagramSocket udp;
	final ScheduledExecutorService timer;
	volatile boolean running = true;

	private VoiceServer() throws IOException {
		host = InetAddress.getByName("127.0.0.1");
		t1 = new ServerSocket(0, 50, host);
		udp = bindUdp();
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "voice-hang");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * The client keeps UDP ports in Java shorts, so the audio port stays below 32768.
	 */
	private DatagramSocket bindUdp() throws IOException {
		Random random = new Random();
		for (int i = 0; i < 200; i++) {
			try {
				return new DatagramSocket(new InetSocketAddress(host, 20000 + random.nextInt(12000)));
			} catch (SocketException e) {
				// taken, try another
			}
		}
		throw new IOException("no free UDP port below 32768");
	}

	// ------------------------------------------------------------------ public API

	/** Starts a server on free ports of 127.0.0.1. */
	public static VoiceServer start() {
		try {
			VoiceServer s = new VoiceServer();
			s.daemon("voice-t1-accept", s::acceptLoop);
			s.daemon("voice-udp", s::udpLoop);
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		running = false;
		try {
			t1.close();
		} catch (IOException e) {
			// closing anyway
		}
		udp.close();
		synchronized (lock) {
			for (Session s : new ArrayList<Session>(open))
				s.close();
			for (Call c : calls.values())
				if (c.hang != null)
					c.hang.cancel(false);
		}
		timer.shutdownNow();
	}

	/** The address for BackendServer.setVoiceServer. */
	public String getHost() {
		return host.getHostAddress();
	}

	/** TCP signalling port (the T1 port the logon reply hands out). */
	public int getT1Port() {
		return t1.getLocalPort();
	}

	/** UDP port of the audio relay (sent to the clients in D-CONNECT and D-SETUP). */
	public int getU1Port() {
		return udp.getLocalPort();
	}

	/** How long a call stays up with nobody talking before it is released. */
	public void setHangTime(long millis) {
		synchronized (lock) {
			hangMillis = millis;
		}
	}

	// ------------------------------------------------------------------ T1 (TCP)

	private void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = t1.accept();
				s.setTcpNoDelay(true);
				Session session = new Session(s);
				synchronized (lock) {
					open.add(session);
				}
				daemon("voice-t1-" + s.getPort(), session);
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		int uid;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (running) {
					int len = in.readUnsignedShort();
					byte[] rec = new byte[len];
					in.readFully(rec);
					synchronized (lock) {
						record(this, rec);
					}
				}
			} catch (IOException e) {
				// connection gone
			}
			synchronized (lock) {
				closed(this);
			}
		}

		void send(byte[] rec) {
			try {
				out.write(rec);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** One record from a client: a keep-alive (0x2x) or a signalling frame. */
	void record(Session s, byte[] rec) {
		if (rec.length == 0)
			return;
		if ((rec[0] & 0xF0) == 0x20) {
			if (rec.length >= 5)
				bind(s, ByteBuffer.wrap(rec, 1, 4).getInt());
			return;
		}
		// frame header (4), session id (4), type (1) [, ext length (2) + ext], code (2), payload length (4)
		if (rec.length < 15)
			return;
		ByteBuffer b = ByteBuffer.wrap(rec);
		int pos = 9;
		if (rec[8] != 0)
			pos = 11 + b.getShort(9);
		if (rec.length < pos + 6)
			return;
		int code = b.getShort(pos) & 0xFFFF;
		int plen = b.getInt(pos + 2);
		int start = pos + 6;
		if (plen < 0 || rec.length < start + plen)
			return;
		ByteBuffer p = ByteBuffer.wrap(rec, start, plen).slice();
		if (plen < 4)
			return;
		int uid = p.getInt(0);
		bind(s, uid);
		switch (code) {
		case ATTACH_DETACH:
			attachDetach(uid, p, plen);
			break;
		case U_SETUP:
			if (plen >= 10)
				setup(uid, p.getInt(6), (p.get(5) >> 2) & 0x0F);
			break;
		case U_TX_CEASED:
			if (plen >= 6)
				ceased(uid, (p.getShort(4) >> 2) & 0x3FFF);
			break;
		case U_TX_DEMAND:
			if (plen >= 7)
				demand(uid, (p.getShort(4) >> 2) & 0x3FFF, p.get(6));
			break;
		default:
			break;
		}
	}

	void bind(Session s, int uid) {
		if (uid == 0 || s.uid == uid)
			return;
		s.uid = uid;
		sessions.put(uid, s);
	}

	/**
	 * A lost connection frees the floor the user held. Its attachments (and its place in a call) stay
	 * for DROP_MILLIS, so a client that reconnects at once, as on a network switch, keeps them; a user
	 * that does not come back in that time leaves its groups.
	 */
	void closed(Session s) {
		open.remove(s);
		s.close();
		if (s.uid == 0 || sessions.get(s.uid) != s)
			return;
		final int uid = s.uid;
		sessions.remove(uid);
		Call c = callOf(uid);
		if (c != null && c.talker == uid)
			floorFree(c);
		if (running)
			timer.schedule(() -> {
				synchronized (lock) {
					if (!sessions.containsKey(uid))
						for (int gid : new ArrayList<Integer>(groups.keySet()))
							detach(uid, gid);
				}
			}, DROP_MILLIS, TimeUnit.MILLISECONDS);
	}

	// ------------------------------------------------------------------ groups

	void attachDetach(int uid, ByteBuffer p, int plen) {
		if (plen < 6)
			return;
		int count = p.get(5) & 0xFF;
		List<int[]> acked = new ArrayList<int[]>();
		for (int i = 0; i < count && 6 + i * 5 + 5 <= plen; i++) {
			int flags = p.get(6 + i * 5) & 0xFF;
			int gid = p.getInt(7 + i * 5);
			if ((flags & 0x80) != 0)
				detach(uid, gid);
			else
				acked.add(new int[] { (flags >> 4) & 7, gid });
		}
		if (acked.isEmpty())
			return;
		ByteBuffer ack = payload(6 + acked.size() * 6).putInt(uid).put((byte) 0).put((byte) acked.size());
		for (int[] a : acked)
			ack.put((byte) ((a[0] & 7) << 2)).put((byte) 0).putInt(a[1]);
		send(uid, ACK, ack);
		for (int[] a : acked)
			attach(uid, a[0], a[1]);
	}

	void attach(int uid, int cls, int gid) {
		Group g = groups.get(gid);
		if (g == null) {
			g = new Group(gid);
			groups.put(gid, g);
		}
		boolean added = g.members.add(uid);
		send(uid, MEMBER_LIST, list(payload(9).putInt(uid).putInt(gid).put((byte) 0), g.members));
		if (added)
			for (int m : g.members)
				if (m != uid)
					send(m, MEMBER_UPDATE, list(payload(5).put((byte) 0).putInt(gid), one(uid)));
		if (cls == CLASS_SELECT) {
			Integer prev = selected.put(uid, gid);
			Group old = prev == null ? null : groups.get(prev);
			if (old != null && old != g && old.members.contains(uid)) {
				// the user lands in g from old: members of both learn it (busy in old)
				Set<Integer> told = new LinkedHashSet<Integer>(g.members);
				told.addAll(old.members);
				told.remove(uid);
				for (int m : told)
					send(m, GROUP_SWITCH, payload(6 + 8).putInt(gid).putShort((short) 1).putInt(uid).putInt(prev));
			}
		}
		// a call is up in the group: the user (unless it talks) listens in; the ack above made its
		// client forget the call of this group
		Call c = g.call;
		if (c != null && c.talker != uid && callElsewhere(uid, g) == null) {
			c.parties.add(uid);
			send(uid, D_SETUP, dSetup(c, c.talker));
		}
	}

	void detach(int uid, int gid) {
		Group g = groups.get(gid);
		if (g == null || !g.members.remove(uid))
			return;
		if (selected.containsKey(uid) && selected.get(uid) == gid)
			selected.remove(uid);
		for (int m : g.members)
			send(m, MEMBER_UPDATE, list(payload(5).put((byte) 1).putInt(gid), one(uid)));
		if (g.call != null && g.call.parties.contains(uid))
			leaveCall(uid);
		if (g.members.isEmpty() && g.call == null)
			groups.remove(gid);
	}

	// ------------------------------------------------------------------ floor control

	/** U-SETUP: the user presses PTT on a group it has no call for. */
	void setup(int uid, int gid, int priority) {
		Group g = groups.get(gid);
		if (g == null || !g.members.contains(uid)) {
			// not attached: the client attaches again
			send(uid, D_RELEASE, dRelease(gid, NO_CALL, CAUSE_REATTACH));
			return;
		}
		Call c = g.call;
		if (c == null) {
			Set<Integer> others = new LinkedHashSet<Integer>();
			for (int m : g.members)
				if (m != uid && sessions.containsKey(m) && callElsewhere(m, g) == null)
					others.add(m);
			if (others.isEmpty()) {
				send(uid, D_RELEASE, dRelease(gid, 0, CAUSE_ALONE));
				return;
			}
			leaveCall(uid);
			c = new Call(newCid(), g, priority);
			g.call = c;
			calls.put(c.cid, c);
			c.parties.add(uid);
			c.parties.addAll(others);
			c.talker = uid;
			c.flags = priority;
			send(uid, D_CONNECT, dConnect(c));
			for (int m : others)
				send(m, D_SETUP, dSetup(c, uid));
			return;
		}
		// a call is already up in the group
		if (!c.parties.contains(uid)) {
			leaveCall(uid);
			c.parties.add(uid);
		}
		if (c.talker == 0 || c.talker == uid || (priority & 1) != 0) {
			interrupt(c, uid);
			c.talker = uid;
			c.flags = priority;
			stopHang(c);
			send(uid, D_CONNECT, dConnect(c));
			for (int m : c.parties)
				if (m != uid)
					send(m, D_TX_GRANTED, dGranted(c, GRANTED_OTHER));
		} else {
			send(uid, D_SETUP, dSetup(c, c.talker));
		}
	}

	/** U-TX-DEMAND: PTT in a call that is up. Bit 0 of flags pre-empts the talker. */
	void demand(int uid, int cid, int flags) {
		Call c = calls.get(cid);
		if (c == null || !c.group.members.contains(uid)) {
			send(uid, D_TX_GRANTED, payload(11).putInt(0).putShort((short) (NO_CALL << 2 | REFUSED)).put((byte) 0).putInt(0));
			return;
		}
		c.parties.add(uid);
		if (c.talker != 0 && c.talker != uid && (flags & 1) == 0) {
			send(uid, D_TX_GRANTED, dGranted(c, REFUSED));
			return;
		}
		interrupt(c, uid);
		c.talker = uid;
		c.flags = flags;
		stopHang(c);
		send(uid, D_TX_GRANTED, dGranted(c, GRANTED));
		for (int m : c.parties)
			if (m != uid)
				send(m, D_TX_GRANTED, dGranted(c, GRANTED_OTHER));
	}

	/**
	 * U-TX-CEASED: the talker lets the floor go; the call stays up until the hang time runs out. A
	 * talker whose client lost the call id (a re-select acked while it talked) still frees its floor.
	 */
	void ceased(int uid, int cid) {
		Call c = calls.get(cid);
		if (c == null || c.talker != uid)
			c = callOf(uid);
		if (c == null || c.talker != uid)
			return;
		floorFree(c);
	}

	/** The talker is pre-empted by uid. */
	void interrupt(Call c, int uid) {
		if (c.talker == 0 || c.talker == uid)
			return;
		send(c.talker, D_TX_INTERRUPT, payload(11).putShort((short) (c.cid << 2)).putInt(c.talker).putInt(uid).put((byte) 0));
	}

	void floorFree(Call c) {
		c.talker = 0;
		for (int m : c.parties)
			send(m, D_TX_CEASED, payload(6).putInt(c.group.gid).putShort((short) (c.cid << 2)));
		startHang(c);
	}

	/** The user stops taking part in its call; a call left with one party ends. */
	void leaveCall(int uid) {
		Call c = callOf(uid);
		if (c == null)
			return;
		c.parties.remove(uid);
		if (c.parties.size() < 2) {
			release(c, CAUSE_HANG);
			return;
		}
		if (c.talker == uid)
			floorFree(c);
	}

	void release(Call c, int cause) {
		stopHang(c);
		for (int m : c.parties)
			send(m, D_RELEASE, dRelease(c.group.gid, c.cid, cause));
		c.parties.clear();
		calls.remove(c.cid);
		if (c.group.call == c)
			c.group.call = null;
		if (c.group.members.isEmpty())
			groups.remove(c.group.gid);
	}

	void startHang(final Call c) {
		stopHang(c);
		if (!running)
			return;
		c.hang = timer.schedule(() -> {
			synchronized (lock) {
				if (calls.get(c.cid) == c && c.talker == 0)
					release(c, CAUSE_HANG);
			}
		}, hangMillis, TimeUnit.MILLISECONDS);
	}

	void stopHang(Call c) {
		if (c.hang != null) {
			c.hang.cancel(false);
			c.hang = null;
		}
	}

	int newCid() {
		int cid;
		do {
			cid = nextCid;
			nextCid = nextCid >= NO_CALL - 1 ? 1 : nextCid + 1;
		} while (calls.containsKey(cid));
		return cid;
	}

	Call callOf(int uid) {
		for (Call c : calls.values())
			if (c.parties.contains(uid))
				return c;
		return null;
	}

	Call callElsewhere(int uid, Group g) {
		Call c = callOf(uid);
		return c != null && c.group != g ? c : null;
	}

	/** Members of the call's group that are taking part in a call of another group. */
	Set<Integer> busy(Group g) {
		Set<Integer> busy = new LinkedHashSet<Integer>();
		for (int m : g.members)
			if (callElsewhere(m, g) != null)
				busy.add(m);
		return busy;
	}

	// ------------------------------------------------------------------ U1 (UDP)

	private void udpLoop() {
		byte[] buf = new byte[2048];
		while (running) {
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(in);
			} catch (IOException e) {
				if (!running)
					return;
				continue;
			}
			int len = in.getLength();
			int type = buf[0] & 0xF0;
			synchronized (lock) {
				if (type == 0x20 && len >= 5) {
					// keep-alive: its source is where this user's audio goes
					u1.put(ByteBuffer.wrap(buf, 1, 4).getInt(), in.getSocketAddress());
				} else if (type == 0x80 && len > 12) {
					relay(ByteBuffer.wrap(buf, 8, 4).getInt(), buf, len);
				}
			}
		}
	}

	/** RTP from the talker (known by its SSRC) goes to every other party that sent a keep-alive. */
	void relay(int ssrc, byte[] buf, int len) {
		Call c = callOf(ssrc);
		if (c == null || c.talker != ssrc)
			return;
		for (int m : c.parties) {
			SocketAddress to = m == ssrc ? null : u1.get(m);
			if (to == null)
				continue;
			try {
				udp.send(new DatagramPacket(buf, len, to));
			} catch (IOException e) {
				// listener gone
			}
		}
	}

	// ------------------------------------------------------------------ records

	static ByteBuffer payload(int size) {
		return ByteBuffer.allocate(size);
	}

	static Set<Integer> one(int uid) {
		Set<Integer> s = new LinkedHashSet<Integer>();
		s.add(uid);
		return s;
	}

	/** Appends u16 count and the uids, growing the buffer as needed. */
	static ByteBuffer list(ByteBuffer head, Set<Integer> uids) {
		ByteBuffer b = ByteBuffer.allocate(head.position() + 2 + uids.size() * 4);
		head.flip();
		b.put(head).putShort((short) uids.size());
		for (int u : uids)
			b.putInt(u);
		return b;
	}

	byte[] ip() {
		return host.getAddress();
	}

	ByteBuffer dConnect(Call c) {
		Set<Integer> busy = busy(c.group);
		ByteBuffer b = payload(21);
		b.putInt(c.group.gid).putShort((short) (c.cid << 2)).put((byte) 0).put((byte) ((c.priority & 0x0F) << 2)).put((byte) 0)
				.put(ip()).put(ip()).putShort((short) getU1Port()).putShort((short) getU1Port());
		return list(b, busy);
	}

	ByteBuffer dSetup(Call c, int talker) {
		Set<Integer> busy = busy(c.group);
		ByteBuffer b = payload(25);
		b.putInt(c.group.gid).putShort((short) (c.cid << 2)).put((byte) 0).put((byte) ((c.priority & 0x0F) << 3)).put((byte) 0)
				.put(ip()).put(ip()).putShort((short) getU1Port()).putShort((short) getU1Port()).putInt(talker);
		return list(b, busy);
	}

	ByteBuffer dGranted(Call c, int kind) {
		return payload(11).putInt(c.group.gid).putShort((short) (c.cid << 2 | kind)).put((byte) ((c.flags & 1) << 7))
				.putInt(c.talker);
	}

	static ByteBuffer dRelease(int gid, int cid, int cause) {
		return payload(7).putInt(gid).putShort((short) (cid << 2)).put((byte) (cause << 3));
	}

	/**
	 * Sends one signalling record to the user's connection: u16 record length, frame header (0x10, 0,
	 * u16 length after it), u32 session id, type 0, u16 code, u32 payload length, payload.
	 */
	void send(int uid, int code, ByteBuffer payload) {
		Session s = sessions.get(uid);
		if (s == null)
			return;
		int plen = payload.position();
		ByteBuffer b = ByteBuffer.allocate(2 + 15 + plen);
		b.putShort((short) (15 + plen)).put((byte) 0x10).put((byte) 0).putShort((short) (11 + plen)).putInt(uid).put((byte) 0)
				.putShort((short) code).putInt(plen).put(payload.array(), 0, plen);
		s.send(b.array());
	}
}
