/*
 * Controls one AudioSendThread on the looper of U1UPortThread: 131075 starts a sender built from
 * Config.remoteAddress, Config.portA and Config.bitrate, 131077 and 131085 stop it, and 131073
 * stops it and quits the looper. A restart first stops the running sender and then re-posts 131075
 * every 5 ms until 131086 marks it closed or closeSocket resets the wait, and only then creates
 * the new sender.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellenix.app.util.Logger;

import java.util.Locale;

class U1UHandler extends Handler {
    protected Handler handler;
    protected AudioSendThread sender;
    /**
     * Example: a restart at t=0 sets 0, retries at 5 and 10 ms raise it to 1 and 2, 131086 sets
     * -1, and the next retry creates the sender.
     */
    private int waitCount = -1; // -1: no start, 0~ : waiting
    Message pendingMessage;

    U1UHandler(Handler handler) {
        super();
        this.handler = handler;
    }

    // close U1U port
    protected void closeSocket() {
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1UPort", "close socket.");
        }

        // Resetting waitCount lets a later enable start a sender at once instead of waiting for
        // 131086.
        if (sender != null) {
            sender.stopSending();
            sender = null;
            waitCount = -1;
        }
    }

    protected void sendError(String txt) {
        Message.obtain(handler, 131079, txt).sendToTarget();
    }

    // handle received msg
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 131073: // exit
            // close socket
            closeSocket();
            // and exit U1U_msgHandler
            Looper.myLooper().quit();
            sendError("U1U: err, exiting U1U_msgHandler!");
            break;
        case 131075: // enable sending
            if (sender != null) {
                sendError("U1U: enable u1u socket, new SendAudioAMR");
                sender.stopSending();
                sender = null;
                waitCount = 0;
                sendEmptyMessageDelayed(131075, 5);
            } else {
                // -1: nothing to wait
                // 0~ : waiting for the previous sender to close
                if (waitCount >= 0) {
                    ++waitCount;
                    sendEmptyMessageDelayed(131075, 5);
                } else {
                    sender = new AudioSendThread(handler);
                    sender.configure(Config.remoteAddress, Config.portA,
                            Config.bitrate);
                    sender.setListener(this);
                    sender.start();
                    sendError("U1U: enable u1u socket, new SendAudioAMR");
                }
            }
            break;
        case 131086: // sender closed
            sendError("U1U: SendAudioAMR closed, wait count:"
                    + Integer.toString(waitCount));
            waitCount = -1;

            break;
        case 131077:
        case 131085:
            // disable u1 socket and u1stream
            closeSocket();
            break;
        case 131076:
            break;
        default:
            String err = String.format(Locale.getDefault(),
                    "unknown GUI_OPERATION [0x%x] \n", msg.what);
            Logger.log(Logger.levelWarn, "U1UPort", err);
            break;
        }

        // A message stored in pendingMessage is posted only after the current one has been fully
        // handled.
        if (pendingMessage != null) {
            pendingMessage.sendToTarget();
            pendingMessage = null;
        }
    }
}
