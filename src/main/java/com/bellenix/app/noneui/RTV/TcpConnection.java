/*
 * Keeps one TCP connection to a fixed address and port, writing length-prefixed frames with send()
 * and, as a thread, reading the same framing back in run(). The constructor connects at once; if
 * that fails, run() quits at its start and send() tries to connect again before writing. run()
 * rebuilds frames from a 1500-byte window, turns frames starting 0x04 0x81 or 0x04 0x82 into
 * parsed packets and posts them to the handler, which also gets every error and status message.
 * close() clears the running flag before closing the socket, so the read it interrupts counts as a
 * shutdown, not a failure.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Message;

import com.bellenix.app.noneui.RTV.descriptors.ExtendedPacket;
import com.bellenix.app.noneui.RTV.descriptors.ParsedHeaderPacket;
import com.bellenix.app.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Locale;

class TcpConnection extends Thread {
    /**
     * Kept so send() can open the socket itself when the constructor's connect failed.
     */
    InetAddress address;
    short port;
    protected Socket socket;
    BufferedOutputStream outStream;
    protected Handler handler;
    /**
     * Volatile because close() runs on a different thread from the read loop in run(), which
     * checks it on every pass.
     */
    protected volatile boolean running;

    /* package */TcpConnection(Handler handler, InetAddress addr, short port) {
        super();
        this.handler = handler;
        running = true;
        address = addr;
        this.port = port;
        try {
            // Connects right away; on failure socket stays null, so run() will quit early and the
            // first send() retries the connect.
            socket = new Socket(addr, port);
            // A timeout of zero makes reads block without limit, so the receive loop waits until
            // data arrives, the stream ends or close() closes the socket.
            socket.setSoTimeout(0);
            socket.setKeepAlive(true);
            if (socket != null) {
                outStream = new BufferedOutputStream(socket.getOutputStream());
            }
        } catch (IOException e) {
            String err = String.format(Locale.getDefault(),
                    "init TCP Socket failed (%s:%d) \n  %s \n",
                    addr.getHostAddress(), port, e.getMessage());
            Logger.log(Logger.levelWarn, "Socket port:", err);
            sendError(err);
        }
    }

    protected void close() {

        // Cleared before the socket is closed so that the IOException this causes in the blocked
        // read() is logged as a close rather than reported as a failure.
        running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                sendError("tcpSocket close exception");
                if (Config.debugRealign) {
                    Logger.log(Logger.levelWarn, "TCPConnection, tcpSocket:",
                            e.toString());
                }
            }
        }
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
                sendError("outStream close exception");
                if (Config.debugRealign) {
                    Logger.log(Logger.levelWarn, "TCPConnection, outStream:",
                            e.toString());
                }
            }
        }
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "TCPConnection", " running -> false.");
        }
    }

    // forwards a text message to the handler
    protected void sendError(String txt) {
        Message.obtain(handler, 131079, txt).sendToTarget();
    }

    // writes a 2-byte big-endian length header followed by the payload
    public boolean send(byte[] buffer, int offset) {
        boolean result = false;
        // The second argument is the byte count: it becomes the 2-byte big-endian header and that
        // many bytes are sent from index 0 of buffer, so 300 gives the header 0x01 0x2C.
        byte[] headerbB = { 0x00, 0x01 };
        headerbB[0] = (byte) ((offset >> 8) & 0xFF);
        headerbB[1] = (byte) ((offset) & 0xFF);
        // With no stream, a socket is opened if none exists, or a stream is taken from the
        // existing one; either failure is reported and returns false before anything is written.
        if (outStream == null) {
            if (socket == null) {
                try {
                    socket = new Socket(address, port);
                    socket.setSoTimeout(0);
                    socket.setKeepAlive(true);
                    if (socket != null) {
                        outStream = new BufferedOutputStream(socket
                                .getOutputStream());
                    }
                } catch (IOException e) {
                    String err = String
                            .format(Locale.getDefault(),
                                    "init TCP Socket failed (%s:%d) \n  %s \n",
                                    address.getHostAddress(), port,
                                    e.getMessage());
                    Logger.log(Logger.levelWarn, "Socket port:", err);
                    sendError(err);
                    return result;
                }
            } else {
                try {
                    socket.setSoTimeout(0);
                    socket.setKeepAlive(true);
                    outStream = new BufferedOutputStream(socket
                            .getOutputStream());
                } catch (IOException e) {
                    String err = String
                            .format(Locale.getDefault(),
                                    "init TCP Socket failed (%s:%d) \n  %s \n",
                                    address.getHostAddress(), port,
                                    e.getMessage());
                    Logger.log(Logger.levelWarn, "Socket port:", err);
                    sendError(err);
                    return result;
                }
            }

        }
        try {
            // Header, payload and flush go out together; an IOException at any of them leaves
            // result false.
            outStream.write(headerbB, 0, 2);
            outStream.write(buffer, 0, offset);
            outStream.flush();
            result = true;
        } catch (IOException e) {
            sendError("TCPConnection: outStream write exception");
            Logger.log(Logger.levelWarn, "TCPConnection, sendMsg",
                    e.toString());
        }
        // A failed write closes the connection, which also ends the receive loop in run().
        if (result == false) {
            this.close();
        }
        return result;
    }

    @Override
    public void run() {
        BufferedInputStream inStream;
        // Receive window: end bytes starting at index start are received but not yet consumed, and
        // a read is only issued when fewer than two of them are left.
        byte[] buffer = new byte[1500];
        Message message = null;
        int start = 0;
        int end = 0;
        byte[] msgBuffer = null;
        // Length of the frame being assembled, 0 while a header is awaited; msgOffset counts how
        // many of its bytes are already in msgBuffer.
        short msgLen = 0;
        int msgOffset = 0;
        int parsedLen;
        // The constructor's connect failed, so there is no stream to read.
        if (socket == null) {
            sendError("Init inSteam of TCPConnection failed, quit receiving thread\n");
            return;
        }
        try {
            inStream = new BufferedInputStream(socket.getInputStream());
        } catch (IOException e) {

            Logger.log(Logger.levelWarn, "TCPConnection",
                    "failed in getInputStream");
            Message.obtain(handler, 131074,
                    Integer.valueOf(1048584)).sendToTarget();
            return;
        }

        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "TCPConnection", " running -> true.");
        }
        while (running) {
            parsedLen = -1;
            try {
                // Reading only when at most one byte is pending keeps the window from overflowing;
                // a lone byte at the last index is moved to index 0 so the read has room after it.
                if (end <= 1) {
                    if (end == 1 && start == 1499) {
                        buffer[0] = buffer[start];
                        start = 0;
                    }
                    int recvLen = inStream.read(buffer, start + end, 1500
                            - start - end);
                    // End of stream (-1) is a failed read.
                    if (recvLen == -1) {
                        throw new IOException("end of stream");
                    }
                    end += recvLen;
                }

                // read the 2-byte length header of the next message
                while (end >= 2 && msgLen <= 0) {
                    msgLen = PacketBuffer.readShort(buffer, start);
                    start += 2;
                    end -= 2;
                }

                // Allocated once per frame, as soon as its length is known.
                if (msgBuffer == null && msgLen > 0) {
                    msgBuffer = new byte[msgLen];
                    msgOffset = 0;
                }

                if (msgBuffer != null && end > 0) {
                    // bytes still missing from the current message
                    int missing = msgLen - msgOffset;
                    // The rest of the frame is in the window, so only the missing bytes are copied
                    // before dispatch; for msgLen 100 with 60 bytes copied earlier, missing is 40,
                    // and if 50 bytes are pending, 10 stay at start for the next header.
                    if (end >= missing) {
                        System.arraycopy(buffer, start, msgBuffer, msgOffset,
                                missing);
                        // The first two bytes choose the packet type; a successful parse is posted
                        // as obj with what 98307 for 0x04 0x81 or 98308 for 0x04 0x82.
                        if (msgLen >= 2 && msgBuffer[0] == 0x04
                                && msgBuffer[1] == (byte) 0x81) {
                            ExtendedPacket ep = new ExtendedPacket();
                            if (ep != null) {
                                parsedLen = ep.parse(msgBuffer, 0, msgLen);
                                if (parsedLen > 0) {
                                    message = Message.obtain(handler, 98307, 0, 0, ep);
                                }
                            }
                        } else if (msgLen >= 2 && msgBuffer[0] == 0x04
                                && msgBuffer[1] == (byte) 0x82) {
                            ParsedHeaderPacket hp = new ParsedHeaderPacket();
                            if (hp != null) {
                                parsedLen = hp.parse(msgBuffer, 0, msgLen);
                                if (parsedLen > 0) {
                                    message = Message.obtain(handler, 98308, 0, 0, hp);
                                }
                            }
                        }
                        // Any other prefix, or a parse returning a negative length, leaves
                        // parsedLen below zero and is reported as malformed.
                        if (parsedLen < 0) {
                            // report a malformed TCP packet
                            message = Message.obtain(handler, 98312,
                                    1048602, 0);
                        }
                        if (message != null) {
                            message.sendToTarget();
                        }

                        start += missing;
                        end -= missing;
                        // An empty window restarts at index 0 so the next read can fill the whole
                        // buffer.
                        if (end == 0) {
                            start = 0;
                        }
                        msgLen = 0;
                        msgBuffer = null;

                    } else {

                        // Only part of the frame has arrived: keep it, note how far it got and
                        // empty the window for the next read.
                        System.arraycopy(buffer, start, msgBuffer, msgOffset,
                                end);
                        msgOffset += end;

                        end = 0;
                        start = 0;
                    }

                }
            } catch (java.io.IOException e) {
                // A failed read while running is reported and ends the loop; after close() it is
                // the expected result of closing the socket.
                if (running == true) {
                    Logger.log(Logger.levelWarn, "TCPConnection",
                            "failed in read()");
                    Message.obtain(handler, 131074,
                            Integer.valueOf(1048586)).sendToTarget();
                    sendError("TCPConnectionfailed in read()");
                    running = false;
                } else {
                    Logger.log(Logger.levelWarn, "TCPConnection",
                            "socket close caused failed in read()");
                }
            }
        }
        try {
            inStream.close();
        } catch (IOException exc) {

        }
        // Posted once the loop ends, however it ended.
        Message.obtain(handler, 131077).sendToTarget();
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "TCPConnection", " while quit.");
        }
    }
}
