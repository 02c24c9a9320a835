/*
 * Receives UDP datagrams on the socket held by the owner's U1PortHandler and sorts them by the top
 * four bits of the first byte. Audio (0x80) has its payload after the RTP header copied and passed
 * to owner.sendAudio with its sequence number; types 0x10, 0x20 and 0x30 are copied whole and
 * posted with what 262144; any other type is reported. Counts of early, accepted and short audio
 * packets and the largest gap between them are reported as text, once per quiet spell. The socket
 * field is shared with U1PortHandler: a 60 ms timeout lets the loop notice stopReceiving(), and on
 * exit this thread closes the socket and clears that field.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.bellenix.app.util.Logger;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;

class U1RecvThread extends Thread {
    protected Handler handler;
    private U1PortThread owner;
    /**
     * Volatile because stopReceiving() runs on the handler's thread while run() polls the flag.
     */
    protected volatile boolean running = true;
    /**
     * preCount counts audio that arrived before audio was started, allCount audio received while
     * started (short packets included), badCount audio too short to carry a payload.
     */
    protected int preCount;
    protected int allCount;
    protected int badCount;
    /**
     * Largest gap in ms between two audio packets; lastRecvTime 0 means there is no previous
     * packet yet.
     */
    int maxDelay = 0;
    long lastRecvTime = 0;
    long now = 0;

    U1RecvThread(Handler handler, U1PortThread owner) {
        super();

        this.handler = handler;
        this.owner = owner;

        preCount = 0;
        allCount = 0;
        badCount = 0;
        // Without a socket, 1048584 is posted and running starts false, so run() only writes its
        // final report and exits.
        if (this.owner.u1Handler.socket == null) {
            Message.obtain(this.handler, 1048584)
                    .sendToTarget();
            running = false;
        } else {
            try {
                // The 60 ms timeout keeps receive() from blocking forever, so a cleared running
                // flag is seen within one timeout.
                this.owner.u1Handler.socket
                        .setSoTimeout(60);
                this.owner.u1Handler.socket.setTrafficClass(0x08);
            } catch (SocketException e) {
                sendError("U1Port_recv() failed to set timeout and traffic class");
                Message.obtain(this.handler, 1048584)
                        .sendToTarget();
                running = false;
            }
        }
    }

    protected void stopReceiving() {
        running = false;
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1Port_recv", " running -> false.");
        }
    }

    protected void sendError(String txt) {
        Message.obtain(handler, 131079, txt).sendToTarget();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        String preLogString;
        long pretime_nanos = 0;
        long pretime_ms = 0;
        // Set once the counters have been reported, so a quiet socket or a run of early packets
        // does not repeat the report; each later audio packet that reaches the length check clears
        // it.
        boolean sendLog = false;
        long curTime_nanos = 0;
        long curTime_ms = 0;
        byte[] data;

        // start receiving packets
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        sendError("U1Port_recv: running started!");
        while (running) {
            // if there is socket
            if (owner.u1Handler.socket == null) {
                sendError("U1Port_recv: run() failed due to socket null");
                running = false;
                continue;
            }
            try {
                // receive UDP packet (with blocking)
                owner.u1Handler.socket.receive(packet);
            } catch (SocketTimeoutException e) {
                // report the statistics once while audio is not playing
                if (owner.isAudioStarted() || sendLog) {
                    continue;
                }
                // First timeout with audio stopped and no report sent yet: report the counters,
                // then reset them for the next session.
                preLogString = String
                        .format(Locale.getDefault(),
                                "U1_recv exception: all %d (%d ms), pre %d, bad %d, maxDelay %d ms.",
                                allCount, Config.frameCount * 20,
                                preCount, badCount, maxDelay);
                sendError(preLogString);
                sendLog = true;
                preCount = 0;
                allCount = 0;
                badCount = 0;
                maxDelay = 0;
                lastRecvTime = 0;
                continue;
            } catch (Exception e) {
                if (e != null) {
                    sendError("U1Port_recv Exception " + e.getMessage());
                }
                // Any other failure, such as the socket being closed by disableSocket(), ends the
                // loop.
                running = false;
                continue;
            }

            // if there is packet, get its data
            data = packet.getData();
            // and check the packet type
            switch ((byte) (data[0] & 0xf0)) {
            case (byte) 0x80: // audio
                // some packets were received before the audio streaming starts
                // these packets are meaningless and should be abandoned
                if (!owner.isAudioStarted()) {
                    // Early packets are dropped; the first one after the report flag was cleared
                    // triggers a new report and resets the counters, this one included.
                    preCount++;
                    Logger.log(Logger.levelWarn, "U1Port",
                            "audio received before start the player");

                    if (!sendLog) {
                        preLogString = String
                                .format(Locale.getDefault(),
                                        "U1: all %d (%d ms), pre %d, bad %d, maxDelay %d ms.\n",
                                        allCount,
                                        Config.frameCount * 20,
                                        preCount, badCount, maxDelay);
                        sendError(preLogString);
                        sendLog = true;
                        preCount = 0;
                        allCount = 0;
                        badCount = 0;
                        maxDelay = 0;
                        lastRecvTime = 0;
                    }
                    continue;
                }

                // track the largest gap between audio packets
                now = SystemClock.elapsedRealtime();
                // Example: packets at 1000 ms and 1045 ms give a gap of 45 ms, which is kept only
                // if larger than the maximum so far.
                if (lastRecvTime != 0 && ((now - lastRecvTime) > maxDelay)) {
                    maxDelay = (int) (now - lastRecvTime);
                }
                lastRecvTime = now;

                // get sequence number
                short seq = PacketBuffer.readShort(data, 2);
                // Counted before the length check, so allCount includes packets rejected below.
                allCount++;

                // A packet no longer than the header carries no audio; it is counted as bad and
                // allows the next report.
                if (packet.getLength() <= RtpHeader.headerSize) {
                    // got audio data error, ignore this one and continue
                    String errTxt = String
                            .format(Locale.getDefault(),
                                    "Error: audio data with len %d ",
                                    packet.getLength());
                    Log.e("U1Port", errTxt);
                    sendError("U1Port: " + errTxt);
                    badCount++;
                    sendLog = false;
                    continue;
                }

                // return a copy of the received data(bypass the head).
                byte[] audioData = new byte[packet.getLength()
                        - RtpHeader.headerSize];
                // getData() returns the receive buffer, which the next receive() overwrites, so
                // the payload is copied: packet length minus RtpHeader.headerSize bytes from index
                // 12; seq is then masked so a raw -1 reaches the decoder as 65535.
                System.arraycopy(data, 12, audioData, 0, packet.getLength()
                        - RtpHeader.headerSize);

                // hand the audio packet to the decoder thread
                owner.sendAudio(0xffff & seq, audioData);

                // optional timing log
                if (Config.running) {
                    // Logs each sequence number with the wall-clock gap since the previous packet
                    // (nanoTime difference in ms) and the thread CPU time used between them.
                    String logTmp = String.format(Locale.getDefault(),
                            "recv %d. ", seq);
                    curTime_nanos = System.nanoTime();
                    curTime_ms = SystemClock.currentThreadTimeMillis();
                    if (pretime_nanos != 0) {
                        logTmp += String
                                .format(Locale.getDefault(),
                                        "after %d ms. up %d",
                                        (curTime_nanos - pretime_nanos)
                                                / (1000 * 1000),
                                        curTime_ms - pretime_ms);
                        Logger.log(Logger.levelWarn, "U1Port", logTmp);
                    } else {
                        Logger.log(Logger.levelWarn, "U1Port", logTmp);
                    }
                    pretime_nanos = curTime_nanos;
                    pretime_ms = curTime_ms;
                }

                sendLog = false;
                break;
            case 0x10:
            case 0x20:
            case 0x30:
                // The whole datagram is copied for the same reason, and the type bits go in arg1,
                // e.g. 0x20 for a first byte of 0x25.
                byte[] copyData = new byte[packet.getLength()];
                System.arraycopy(data, 0, copyData, 0, packet.getLength());
                Message.obtain(handler, 262144, data[0] & 0xf0, 0, copyData)
                        .sendToTarget();
                break;
            default:
                String unknownType = String.format(Locale.getDefault(),
                        "unknown msg from U1 as 0x%x\n", data[0]);
                Log.e("U1Port", unknownType);
                sendError("U1Port_recv: " + unknownType);
            }
        }
        // Final report on exit; the shared socket is then closed and set to null so U1PortHandler
        // sees it is gone.
        preLogString = String.format(Locale.getDefault(),
                "U1 recv: all %d (%d ms), pre %d, bad %d, maxDelay %d ms.\n",
                allCount, Config.frameCount * 20, preCount, badCount,
                maxDelay);
        sendError(preLogString);
        if (owner.u1Handler.socket != null) {
            owner.u1Handler.socket.close();
            owner.u1Handler.socket = null;
        }
        sendError("U1Port_recv: exit success!");
    }
}
