/*
 * Runs on the T1 port thread and turns request messages (push-to-talk on and off, transmit demand,
 * group attach, detach and select) into records written to a TCP socket at Config.multicastAddress
 * and Config.counterW, each preceded by a two-byte length from writeLength. The socket is opened
 * lazily by enableSocket, and only after a logged-on message; opening it also sends a keep-alive
 * and starts a T1RecvThread to read replies, and closeSocket tears these down again. socket,
 * outStream and recvThread form the shared connection state and are checked before a request is
 * sent. Any reply for the parent handler is stored in pendingMessage while a message is handled
 * and posted once at the end of handleMessage.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellenix.app.noneui.RTV.descriptors.ControlRecord;
import com.bellenix.app.noneui.RTV.descriptors.ControlRecordV2;
import com.bellenix.app.noneui.RTV.descriptors.RequestPacket;
import com.bellenix.app.noneui.RTV.descriptors.ShortControlRecord;
import com.bellenix.app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Locale;

class T1MsgHandler extends Handler {
    protected T1RecvThread recvThread;
    protected BufferedOutputStream outStream;
    protected Socket socket;
    protected Handler parentHandler;
    /**
     * Set by helpers during one handleMessage call, then sent and cleared at its end; a later
     * assignment in the same call replaces an earlier one.
     */
    Message pendingMessage;
    /**
     * Gate for enableSocket: no connection is opened until a logged-on message arrives.
     */
    private boolean loggedOn = false;
    protected Looper looper = null;

    T1MsgHandler(Handler handler) {
        parentHandler = handler;
        // Handler() binds to the calling thread's looper, so this must be constructed after
        // Looper.prepare() on the T1 port thread.
        looper = getLooper();
    }

    protected void sendKeepAlive() {
        if (socket == null || outStream == null) {
            sendLog("T1: send keep alive but socket null");
            return;
        }

        try {
            // A SimpleHeader built from the byte 1 is the whole keep-alive frame, and it is
            // length-prefixed like every other record.
            SimpleHeader header = new SimpleHeader((byte) 1);
            header.serialize();
            writeLength(header.length);
            outStream.write(header.bytes, 0, header.length);
            outStream.flush();
        } catch (IOException e) {
            String msg = String.format(Locale.getDefault(),
                    "T1 failed to send KeepAlive (%s:%d): %s ",
                    Config.multicastAddress.getHostAddress(), Config.counterW, e.getMessage());

            Logger.log(Logger.levelWarn, "T1Port", msg);
            sendLog(msg);

            // After a failure no further keep-alive is scheduled; the parent is notified with
            // 1048587 instead.
            parentHandler.sendEmptyMessage(1048587);
            return;
        }

//        socket ok, send keep alive again later
        sendLog( String.format(Locale.getDefault(),
                "T1: ka sent: ip:%s, port:%d",Config.multicastAddress.getHostAddress(), Config.counterW)) ;

        // The next keep-alive is requested by posting 131083 to the parent handler after
        // Config.timeoutMillis, not to this handler.
        parentHandler.sendEmptyMessageDelayed(131083, Config.timeoutMillis);
    }

    protected void enableSocket(int args1) {
        if (!loggedOn) {
            sendLog("T1: BMS not logged on, T1 no need to enable");
            return;
        }

        // Only a missing socket is opened here; an existing one goes through the
        // disable-then-enable path below.
        if (socket == null) {
            try {
                socket = new Socket(Config.multicastAddress, Config.counterW);
                // A timeout of 0 makes reads on this socket block indefinitely, so the receive
                // thread waits until data arrives or the socket is closed.
                socket.setSoTimeout(0);
                socket.setKeepAlive(true);

//  if the socket is successfully created, set outStream and send keep alive
                if (outStream != null) {
//  close and set existing outStream to null
                    try {
                        outStream.close();
                        sendLog("T1: outStream existing, close it");
                    } catch (Exception e) {
                        sendLog("T1: close outStream exception when enableSocket");
                        outStream = null;
                        return;
                    }
                    outStream = null;
                }

                outStream = new BufferedOutputStream(socket.getOutputStream());
                // The keep-alive is sent before the receive thread starts; a failed keep-alive
                // only notifies the parent and does not stop the receive thread from being
                // started.
                sendKeepAlive();
            } catch (Exception e) {
//  if failed to request socket, clear socket and outstream
                socket = null;
                outStream = null;
                String msg = String.format(Locale.getDefault(),
                        "T1: init failed (%s:%d) \n  %s \n",
                        Config.multicastAddress.getHostAddress(), Config.counterW, e.getMessage());
                Logger.log(Logger.levelWarn, "T1Port", msg);
                sendLog(msg);
                parentHandler.sendEmptyMessage(1048584);
                return;
            }

            // A receive thread from an earlier socket is stopped first, so only the thread for the
            // new socket keeps reading.
            if (recvThread != null) {
                sendLog("T1: T1_recv existing, close it");
                recvThread.stopReceiving();
                recvThread = null;
            }

            recvThread = new T1RecvThread(parentHandler, socket);
            recvThread.start();
            sendLog("T1: T1_recv start success!");

        } else {
            sendLog("T1: socket existing, send disable msg and then send enable msg");

            // Disable is queued now and enable 10 ms later, so the old socket is closed before a
            // fresh one is opened; the request that triggered this is not resent.
            sendEmptyMessage(131085);
            sendEmptyMessageDelayed(131075, 10);
        }

    }

    protected void sendCcSetup(Message msg) {
        ControlRecord ctrlRec = new ControlRecord();
        ctrlRec.seqNumber = Config.baseValue;
        // Only the low 8 bits of arg2 are kept; e.g. arg2 0x1FF gives level 0xFF.
        ctrlRec.level = (byte) (0xFF & msg.arg2);
        ctrlRec.stampA = msg.arg1;
        ctrlRec.version = 1;
        // readRecord fills ctrlRec.bytes and returns their length, or -1 when building fails.
        int recLen = ctrlRec.readRecord();
        if (recLen == -1) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "build_cc_setup error.\n");
        }

        try {
            writeLength(recLen);
            outStream.write(ctrlRec.bytes, 0, recLen);
            outStream.flush();
        } catch (IOException e) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "write error\n");

            // A write failure replies with 131074 and arg1 1048591 and drops the connection; the
            // next request reopens it if still logged on.
            pendingMessage = Message
                    .obtain(parentHandler, 131074, 1048591, 0);
            closeSocket(1048584);
            return;
        }
        if (Config.useTcp) {
            Logger.log(Logger.levelWarn, "SIG", "send U_BVB_CC_SETUP");
        }
    }

    protected void sendLog(String msg) {
        Message.obtain(parentHandler, 131079, msg).sendToTarget();
    }

    protected void sendBuffer(byte[] buffer, int length) {
        try {
            writeLength(length);
            outStream.write(buffer, 0, length);
            outStream.flush();
        } catch (IOException e) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "write error\n");

            // Same failure path as the control records, but the reply's arg1 is 1048576.
            pendingMessage = Message
                    .obtain(parentHandler, 131074, 1048576, 0);
            closeSocket(1048584);
            return;
        }
        if (Config.useTcp) {
            Logger.log(Logger.levelWarn, "SIG", "sendMsgBuf failed");
        }
    }

    protected void closeSocket(int args2) {
        // The receive thread is only flagged to stop; closing the socket below is what breaks it
        // out of a blocking read, and it then exits without reporting an error because running is
        // already false.
        if ( recvThread != null ) {
            recvThread.stopReceiving();
            sendLog("T1: T1_recv closed");
            recvThread = null;
        }

        if (outStream != null) {
            try {
                outStream.close();
                sendLog("T1: outStream closed");
                outStream = null;
            } catch (IOException e) {
                sendLog(String.format(Locale.getDefault(), "T1: close outSteam failed"));
                outStream = null;
            }
        }

        if (socket != null) {
            try {
                socket.close();
                sendLog("T1: T1_socket closed");
                socket = null;
            } catch (IOException e) {
                String msg = String.format(Locale.getDefault(),
                        "Close T1 Socket failed (%s:%d)   %s ",
                        Config.multicastAddress.getHostAddress(), Config.counterW, e.getMessage());

                Logger.log(Logger.levelWarn, "T1Port", msg);
                sendLog(msg);

                socket = null;
                // args2 reaches the parent only when closing the socket throws; a clean close
                // reports nothing.
                parentHandler.sendEmptyMessage(args2);
            }
        }
    }

    protected void sendTxDemand(Message msg) {
        ControlRecordV2 ctrlRec = new ControlRecordV2();
        ctrlRec.seqNumber = Config.baseValue;
        ctrlRec.kind = (byte) (0xFF & msg.arg2);
        // arg1 is narrowed to 16 bits and arg2 to its low byte.
        ctrlRec.length = (short) msg.arg1;
        int recLen = ctrlRec.readRecord();
        if (recLen == -1) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "build_tx_demand error.\n");
        }

        try {
            writeLength(recLen);
            outStream.write(ctrlRec.bytes, 0, recLen);
            outStream.flush();
        } catch (IOException e) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "write error\n");

            pendingMessage = Message
                    .obtain(parentHandler, 131074, 1048591, 0);
            closeSocket(1048584);
            return;
        }
        if (Config.useTcp) {
            Logger.log(Logger.levelWarn, "SIG", "send U_BVB_CC_SETUP");
        }
    }

    protected void writeLength(int recLen) {
        byte[] bufLen = new byte[2];
        // The length is masked to 16 bits, so larger values wrap; e.g. 70000 is written as 4464.
        short shortVal = (short) (0x0FFFF & recLen);
        ByteWriter.writeShort(bufLen, 0, shortVal);
        try {
            // Not flushed here; the record write that follows and its flush send the prefix and
            // the body together through the buffered stream.
            outStream.write(bufLen, 0, 2);
        } catch (IOException e) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "write error\n");

            pendingMessage = Message.obtain(parentHandler, 131074, 1048591, 0);
            closeSocket(1048584);
        }
    }

    protected void sendTxCease(Message msg) {
        ShortControlRecord ctrlRec = new ShortControlRecord();
        ctrlRec.seqNumber = Config.baseValue;
        // Only arg2 is used, narrowed to 16 bits; arg1 is ignored.
        ctrlRec.length = (short) msg.arg2;
        int recLen = ctrlRec.readRecord();
        if (recLen == -1) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "build tx ceased error.\n");
        }

        try {
            writeLength(recLen);
            outStream.write(ctrlRec.bytes, 0, recLen);
            outStream.flush();
        } catch (IOException e) {
            Logger.log(Logger.levelWarn, "T1_msgHandler", "write error\n");
            pendingMessage = Message.obtain(parentHandler, 131074, 1048591, 0);
            closeSocket(1048584);
            return;
        }
        if (Config.useTcp) {
            Logger.log(Logger.levelWarn, "SIG", "send U_BVB_CC_SETUP");
        }

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 65537: // GUI_PTT_ON
                // Both the socket and the receive thread must exist. Otherwise the request is
                // answered with its code OR 0x8000 (e.g. 65537 becomes 98305) and arg1 1048576,
                // and a connection is attempted for later requests.
                if ((socket != null) && (recvThread != null)) {
                    sendCcSetup(msg);
                } else {
                    // cannot send cc setup message while socket is null
                    sendLog("GUI_PTT_ON:T1_socket Or T1_recv is null, enable it");
                    pendingMessage = Message.obtain(parentHandler, msg.what | 0x8000, 1048576, 0);
                    enableSocket(1048584);
                }
                break;

            case 65538: // GUI_PTT_OFF
                if ((socket != null) && (recvThread != null)) {
                    sendTxCease(msg);
                } else {
                    sendLog("GUI_PTT_OFF::T1Port: T1_socket Or T1_recv is null, enable it");
                    // cannot send tx ceased message while socket is null
                    pendingMessage = Message.obtain(parentHandler, msg.what | 0x8000, 1048576, 0);
                    enableSocket(1048584);
                }
                break;
            case 65546: // GUI_TX_DEMAND
                if ((socket != null) && (recvThread != null)) {
                    sendTxDemand(msg);
                } else {
                    sendLog("GUI_TX_DEMAND: T1_socket Or T1_recv is null, enable it");
                    pendingMessage = Message.obtain(parentHandler, msg.what | 0x8000, 1048576, 0);
                    enableSocket(1048584);
                }
                break;
            case 65541: // attach group
            case 65542: // detach group
            case 65543: // select group

                if ((socket != null) && (recvThread != null)) {
                    // msg.obj must be a RequestPacket; parseResponse returns the byte count to
                    // send, or -1, which is answered with arg1 1048603 instead of being sent.
                    RequestPacket requestPacket = (RequestPacket) msg.obj;
                    int packetLen = requestPacket.parseResponse();
                    if (packetLen != -1) {
                        sendBuffer(requestPacket.bytes, packetLen);
                        sendLog("attach/detach/select sent to T1 socket");
                    } else {
                        pendingMessage = Message
                                .obtain(parentHandler, msg.what | 0x8000, 1048603, 0);
                        sendLog("attach/detach/select sendMsgBuf() failed");
                    }
                } else {
                    pendingMessage = Message
                            .obtain(parentHandler, msg.what | 0x8000, 1048576, 0);
                    sendLog("GUI_ATTACH/DETECH/SELECT_GROUP::T1Port: T1_socket Or T1_recv is null, enable it");
                    enableSocket(1048584);
                }
                break;
            case 131087: // BMS logged on
                // Logging on drops any current connection, so the next request opens a fresh one.
                loggedOn = true;
                sendLog("T1: logged_on == true, disable T1 if it exists");
                closeSocket(1048608);
                break;
            case 131088: // BMS logged off
                // With loggedOn false, enableSocket refuses, so requests get the not-connected
                // reply until the next logged-on message.
                loggedOn = false;
                closeSocket(1048608);
                break;

            case 131085: // disable T1
//  close recvThread after stopping it, and then close outStream and socket
                closeSocket(1048608);
                break;

            case 131075: // enable T1
                enableSocket(1048584);
                break;
            case 131073: // quit
                // Same teardown as closeSocket, but without posting an error code to the parent.
                if (recvThread != null) {
                    recvThread.stopReceiving();
                    recvThread = null;
                }

                if (outStream != null) {
                    try {
                        outStream.close();
                        outStream = null;
                    } catch (IOException e) {
                        sendLog(String.format(Locale.getDefault(), "T1: close outSteam failed"));
                        outStream = null;
                    }
                }

                if (socket != null) {
                    try {
                        socket.close();
                        socket = null;
                    } catch (IOException e) {
                        Logger.log(Logger.levelWarn, "T1Port", "Exception in close socket");
                    }
                }

                // Handling runs on the T1 port thread, so this quits its loop and lets
                // T1PortThread.run return after this message.
                Looper.myLooper().quit();
                sendLog("T1: err, exiting T1_msgHandler!");
                break;
            case 131083: // send keep alive
                sendKeepAlive();
                break;

            default:{
                String msg_str = String.format(Locale.getDefault(),"unknown GUI_OPERATION [0x%x] \n",msg.what);
                Logger.log(Logger.levelWarn, "T1_msgHandler", msg_str);
                break;
            }
        }//  end of switch

        // Posted after the switch so that every path, including failures inside helpers, produces
        // at most one reply per message.
        if ( pendingMessage != null ) {
//  pendingMessage is sent to the parent handler as the response to the GUI message
            pendingMessage.sendToTarget();
            pendingMessage = null;
        }
    }
}
