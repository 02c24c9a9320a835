package com.bellenix.app.activity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import standin.voice.VoiceServer;

/**
 * Another member's voice client in tests (the app holds the only one a process can have): it
 * speaks the voice server's wire protocol, signalling over TCP (u16-length records, frame header
 * 0x10) and audio over UDP, and keeps what it receives.
 */
final class VoicePeer {
	static final int MEMBER_UPDATE = 0x0088, D_CONNECT = 0x8102, D_SETUP = 0x8105, D_TX_CEASED = 0x8106, D_TX_GRANTED = 0x8108,
			D_TX_INTERRUPT = 0x8109;

	final int uid;
	private final VoiceServer server;
	private final Socket t1;
	private final OutputStream out;
	private final DatagramSocket u1;
	/** Signalling received: {code, payload}. */
	private final List<Object[]> records = new ArrayList<Object[]>();
	/** SSRCs of the audio packets received. */
	private final List<Integer> audio = new ArrayList<Integer>();
	/** The call id of the call this client is in, 0 when none. */
	volatile int cid;
	private int seq;

	VoicePeer(VoiceServer server, int uid) throws IOException {
		this.server = server;
		this.uid = uid;
		t1 = new Socket(server.getHost(), server.getT1Port());
		out = t1.getOutputStream();
		u1 = new DatagramSocket(new InetSocketAddress(server.getHost(), 0));
		thread(this::readT1);
		thread(this::readU1);
		send(ByteBuffer.allocate(6).put((byte) 0x20).putInt(uid).put((byte) 0x10).array());
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "voice-peer");
		t.setDaemon(true);
		t.start();
	}

	/** Joins (selects) the group's channel. */
	void select(int gid) throws IOException {
		signal(0x0003, ByteBuffer.allocate(11).putInt(uid).put((byte) 0).put((byte) 1).put((byte) 0x40).putInt(gid));
	}

	/** Leaves the group's channel. */
	void detach(int gid) throws IOException {
		signal(0x0003, ByteBuffer.allocate(11).putInt(uid).put((byte) 0).put((byte) 1).put((byte) 0xF0).putInt(gid));
	}

	/** Presses PTT on a group with no call up: the server sets up a call with this client talking. */
	void setup(int gid) throws IOException {
		signal(0x0103, ByteBuffer.allocate(14).putInt(uid).put((byte) 1).put((byte) 0).putInt(gid).putInt(0));
	}

	/** Asks for the floor in the call that is up (TX-DEMAND, not pre-empting). */
	void demand() throws IOException {
		signal(0x0105, ByteBuffer.allocate(7).putInt(uid).putShort((short) (cid << 2)).put((byte) 0));
	}

	/** Sends an audio packet (RTP header, three 32-byte frames) as the talker. */
	void talk() throws IOException {
		byte[] p = ByteBuffer.allocate(12 + 96).put((byte) 0x80).put((byte) 0).putShort((short) seq++).putInt(0).putInt(uid).array();
		u1.send(new DatagramPacket(p, p.length, new InetSocketAddress(server.getHost(), server.getU1Port())));
	}

	void close() throws IOException {
		t1.close();
		u1.close();
	}

	/** The payload of the last record with the code received, or null. */
	synchronized ByteBuffer last(int code) {
		for (int i = records.size() - 1; i >= 0; i--)
			if ((Integer) records.get(i)[0] == code)
				return ByteBuffer.wrap((byte[]) records.get(i)[1]);
		return null;
	}

	/** The payloads of the records with the code received, oldest first. */
	synchronized List<ByteBuffer> all(int code) {
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		for (Object[] r : records)
			if ((Integer) r[0] == code)
				list.add(ByteBuffer.wrap((byte[]) r[1]));
		return list;
	}

	/** The number of audio packets received from the user. */
	synchronized int audioFrom(int ssrc) {
		int n = 0;
		for (int s : audio)
			if (s == ssrc)
				n++;
		return n;
	}

	private void signal(int code, ByteBuffer payload) throws IOException {
		int plen = payload.position();
		send(ByteBuffer.allocate(15 + plen).put((byte) 0x10).put((byte) 0).putShort((short) (11 + plen)).putInt(uid).put((byte) 0)
				.putShort((short) code).putInt(plen).put(payload.array(), 0, plen).array());
	}

	private synchronized void send(byte[] rec) throws IOException {
		out.write(ByteBuffer.allocate(2 + rec.length).putShort((short) rec.length).put(rec).array());
		out.flush();
	}

	private void readT1() {
		try {
			DataInputStream in = new DataInputStream(t1.getInputStream());
			while (true) {
				byte[] rec = new byte[in.readUnsignedShort()];
				in.readFully(rec);
				ByteBuffer b = ByteBuffer.wrap(rec);
				int code = b.getShort(9) & 0xFFFF;
				byte[] payload = new byte[b.getInt(11)];
				System.arraycopy(rec, 15, payload, 0, payload.length);
				if (code == D_SETUP || code == D_CONNECT) {
					cid = (ByteBuffer.wrap(payload).getShort(4) >> 2) & 0x3FFF;
					// the U1 keep-alive tells the server where this client's audio goes
					byte[] k = ByteBuffer.allocate(6).put((byte) 0x20).putInt(uid).put((byte) 0x10).array();
					u1.send(new DatagramPacket(k, k.length, new InetSocketAddress(server.getHost(), server.getU1Port())));
				}
				synchronized (this) {
					records.add(new Object[] { code, payload });
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void readU1() {
		byte[] buf = new byte[2048];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				u1.receive(p);
				if ((buf[0] & 0xF0) == 0x80 && p.getLength() > 12)
					synchronized (this) {
						audio.add(ByteBuffer.wrap(buf, 8, 4).getInt());
					}
			}
		} catch (IOException e) {
			// closed
		}
	}
}
