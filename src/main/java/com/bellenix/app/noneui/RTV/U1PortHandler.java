package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellenix.app.util.Logger;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Locale;

/**
 * Runs on U1PortThread's looper and owns the U1 DatagramSocket, its receive thread and the decoder
 * thread.
 */
class U1PortHandler extends Handler {
    // current handler
    protected Handler handler;

    // controls the u1 socket for audio
    protected DatagramSocket socket = null;

    // the child thread for audio decoder
    protected DecoderThread decoder = null;

    // a signal to indicate whether the audio is already started
    protected boolean audioStarted = false;

    // local port of the U1 socket, increased after each failed bind
    private static short u1Port = 15511;

    // the child thread for U1Port_recv
    protected U1RecvThread receiver = null;
    // the owning thread of this handler
    protected U1PortThread owner = null;

    // looper
    protected Looper looper = null;
    IntervalTimer logger = new IntervalTimer("U1");

    // sent after the current msg is handled
    Message pendingMessage;

    /**
     * The no-argument Handler binds to the creating thread's looper, so this must be built on a
     * prepared looper thread. The decoder is started here so it exists before start().
     */
    U1PortHandler(Handler handler) {
        super();
        this.handler = handler;
        // open and start the decoding thread before the port starts
        decoder = new DecoderThread(this.handler);
        decoder.start();
        // store the looper
        this.looper = getLooper();
    }

    // enable the socket if needed and start the decoder
    void start() {
        // Enabling is queued, not done here, so audioStarted is already true while the socket may
        // still be null.
        if (socket == null) {
            Message.obtain(this, 131075).sendToTarget();
        }

        // change decoder's state to 'running'
        decoder.decoder.sendEmptyMessage(131080);

        // now audio is available to be played
        audioStarted = true;
        sendError("U1: start sent to decoder");
    }

    // create socket and receive thread, and send keep alive
    // on failure the port number is increased and the bind is retried
    void enableSocket(int arg) {
        if (owner == null) {
            sendError("err: U1_msgHandler: u1 is null when enableSocket");
            return;
        }

        if (socket == null) {
            try {
                // bind and lock the port in case of other app using it
                socket = new DatagramSocket(u1Port);
                sendKeepAlive(true);
            } catch (Exception e) {
                String err = String.format(Locale.getDefault(),
                        "failed to create U1 socket %s", e.getMessage());
                Logger.log(Logger.levelWarn, "U1Port", err);
                // Posted to the outer handler only after handleMessage finishes, once per failed
                // attempt, with arg in arg1.
                pendingMessage = Message.obtain(handler,
                        1048584, arg, 0);
                socket = null;
                u1Port++;
                // try use other port, only when the port itself could not be bound
                if (e instanceof BindException) {
                    Message.obtain(this, 131075).sendToTarget();
                }

                return;
            }

            Config.ttl = u1Port;

            // create receive thread
            receiver = new U1RecvThread(handler, owner);
            receiver.start();
        } else {
            sendError("U1: socket existing when enableSocket");
        }

    }

    public void setOwner(U1PortThread owner) {
        this.owner = owner;
    }

    protected void sendError(String txt) {
        Message.obtain(handler, 131079, txt).sendToTarget();
    }

    // send keep alive msg to U1
    void sendKeepAlive(boolean flag) {
        if (socket != null) {
            try {
                SimpleHeader header = new SimpleHeader((byte) 0x00);
                header.serialize();
                DatagramPacket packet = new DatagramPacket(header.bytes,
                        header.length, Config.fallbackAddress,
                        Config.sessionTag);
                socket.send(packet);
            } catch (Exception e) {
                String err = String.format(Locale.getDefault(),
                        "failed to sendKeepAlive U1 socket %s", e.getMessage());
                Logger.log(Logger.levelWarn, "U1Port", err);
                // keep the keep alive schedule running after a failed send
                if (flag) {
                    sendMessageDelayed(
                            obtainMessage(131084, 1, 0),
                            Config.timeoutMillis);
                }
                return;
            }

            sendError("U1: keep alive to:" + Config.fallbackAddress.getHostAddress()
                    + "@port:" + Short.toString(Config.sessionTag));

            // schedule the next keep alive
            if (flag) {
                sendMessageDelayed(
                        obtainMessage(131084, 1, 0),
                        Config.timeoutMillis);
            }
        }
    }

    void requestDisableSocket() {
        Message.obtain(this, 131085).sendToTarget();
    }

    // stop the decoder thread, close the socket and quit the looper
    void shutdown() {
        // quit decoder thread
        if (decoder != null) {
            if (audioStarted) {
                decoder.decoder.sendEmptyMessage(131081);
                audioStarted = false;
            }

            decoder.decoder.sendEmptyMessage(131073);
            decoder = null;
        }

        // close socket
        if (socket != null) {
            socket.close();
            socket = null;
        }

        // quit handler
        if (looper != null) {
            looper.quit();
            looper = null;
        }

        sendError("U1: err, exiting U1_msgHandler looper!");
    }

    // stop play and close port, but not quit the audio decoding thread
    void disableSocket() {
        // tell the thread to end
        if (decoder != null) {
            if (audioStarted) {
                decoder.decoder.sendEmptyMessage(131081);
                audioStarted = false;
            } else {
                sendError("U1 disable socket: audio NOT started");
            }
        } else {
            sendError("U1: err, decoder is null");
            audioStarted = false;
        }

        // stop and close receive thread
        if (receiver != null) {
            receiver.stopReceiving();
            receiver = null;
        } else {
            sendError("U1Port_recv: thread doesn't existing");
        }

        // close socket
        if (socket != null) {
            // Closing makes the receiver's blocked receive() fail, so it exits without waiting for
            // its timeout.
            socket.close();
            socket = null;
        } else {
            sendError("U1: socket doesn't existing");
        }
    }

    // handle received msg
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 131075: // enable socket
            enableSocket(1048584);
            break;
        case 131085: // disable socket
            disableSocket();
            break;
        // Both are queued in order, so the disable runs fully before the new enable.
        case 131076: // change port
            sendEmptyMessage(131085);
            sendEmptyMessage(131075);
            break;
        case 131073:
            break;
        case 131084: // keep alive timer
            if (msg.arg1 == 1) {
                sendKeepAlive(true);
            } else {
                sendKeepAlive(false);
            }
            break;
        default:
            String err = String.format(Locale.getDefault(),
                    "unknown OPERATION [0x%x] \n", msg.what);
            Logger.log(Logger.levelWarn, "U1Port", err);
            break;
        }

        if (pendingMessage != null) {
            pendingMessage.sendToTarget();
            pendingMessage = null;
        }
    }
}
