/*
 * Drives a push-to-talk client from button handlers. Each action builds a RequestPacket or
 * RtvPayload and posts it with a numeric code to the FsmThread's fsmHandler. Results come back
 * through handleMessage, which toggles buttons, tracks PTT state and keeps a per-slot map of
 * callers shown in three rows. Connection settings live in static Config fields that are restored
 * from SharedPreferences on each resume and written back on stop or after set_action. The
 * lifecycle order matters: onCreate builds the handler that onStart hands to the network thread,
 * and every action assumes onStart has already created that thread.
 */
package com.bellenix.app.noneui.RTV;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.RTV.descriptors.HeaderSelfTest;
import com.bellenix.app.noneui.RTV.descriptors.MessageNames;
import com.bellenix.app.noneui.RTV.descriptors.PacketSelfTest;
import com.bellenix.app.noneui.RTV.descriptors.RequestPacket;
import com.bellenix.app.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class MainActivity extends Activity
{
    /**
     * Created once per instance in onStart; the action methods dereference its fsmHandler without
     * a null check, so they rely on onStart having run.
     */
    protected FsmThread networkThread  = null;
    protected U1PortThread  secondaryThread = null; // unused
    /**
     * Built in onCreate and handed to FsmThread, U1PortThread and AudioSendThread as their reply
     * target; cleared in onDestroy.
     */
    protected Handler        handler        = null;
    /**
     * Entries are keyed by logon slot, or by msg.arg2 for codes 98309 and 98310. SparseArray keeps
     * keys ascending, so row 1 shows the smallest slot.
     */
    private final SparseArray<RtvPayload> callers = new SparseArray<RtvPayload>();
    protected boolean        started = false;
    /**
     * Chooses whether ptt_action sends 65537 (false) or 65538 (true); set by code 16387 and
     * cleared by most result codes.
     */
    private boolean pttActive = false;
    /**
     * Set by ut_as_callee and ut_as_caller; audio_ut_action runs a listening U1PortThread when
     * true and an AudioSendThread when false.
     */
    private boolean calleeMode = false;
    boolean utActive = false;
    AudioSendThread talkThread = null;
    U1PortThread listenThread = null;

    // callbacks and result handling
    private void updateCallerViews() {
        // Fills up to three rows in key order and clears the rows past the entry count; for
        // example, with two entries rows 1 and 2 are filled and row 3 is blanked. A null value
        // returns at once, leaving that row and later rows unchanged.
        TextView gssi1 = (TextView) findViewById(R.id.gssi1_textView2);
        TextView caller1 = (TextView) findViewById(R.id.caller1_textView3);
        TextView uids1 = (TextView) findViewById(R.id.g1_attach_uids_textView5);
        TextView gssi2 = (TextView) findViewById(R.id.gssi2_textView9);
        TextView caller2 = (TextView) findViewById(R.id.caller2_textView10);
        TextView uids2 = (TextView) findViewById(R.id.g2_attach_uids_textView12);
        TextView gssi3 = (TextView) findViewById(R.id.gssi3_textView16);
        TextView caller3 = (TextView) findViewById(R.id.caller3_textView17);
        TextView uids3 = (TextView) findViewById(R.id.g3_attach_uids_textView19);

        int num = callers.size();
        if (num == 0) {
            gssi1.setText("");
            caller1.setText("");
            uids1.setText("");
            gssi2.setText("");
            caller2.setText("");
            uids2.setText("");
            gssi3.setText("");
            caller3.setText("");
            uids3.setText("");
            return;
        }

        if (num >= 1) {
            RtvPayload p = callers.valueAt(0);
            if (p == null)
                return;
            gssi1.setText(Integer.toString(p.getLogonSlot()));
            caller1.setText(Integer.toString(p.getExtra()));
            uids1.setText(p.describeSubscribers());
            if (num == 1) {
                gssi2.setText("");
                caller2.setText("");
                uids2.setText("");
                gssi3.setText("");
                caller3.setText("");
                uids3.setText("");
                return;
            }
        }
        if (num >= 2) {
            RtvPayload p = callers.valueAt(1);
            if (p == null)
                return;
            gssi2.setText(Integer.toString(p.getLogonSlot()));
            caller2.setText(Integer.toString(p.getExtra()));
            uids2.setText(p.describeSubscribers());
            if (num == 2) {
                gssi3.setText("");
                caller3.setText("");
                uids3.setText("");
                return;
            }
        }
        if (num >= 3) {
            RtvPayload p = callers.valueAt(2);
            if (p == null)
                return;
            gssi3.setText(Integer.toString(p.getLogonSlot()));
            caller3.setText(Integer.toString(p.getExtra()));
            uids3.setText(p.describeSubscribers());
        }
    }

    /**
     * Stores baseValue, hostName and bufferMillis under the keys that loadPreferences reads back;
     * rangeValue is not saved. commit writes synchronously.
     */
    public void savePreferences() {
        SharedPreferences p;

        // We need an Editor object to make preference changes.
        p = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt("BMS_SSI", Config.baseValue);
        editor.putString("BMS_REG_SERVER", Config.hostName);
        editor.putInt("BMS_AUDIO_BUFFER", Config.bufferMillis);
        // Commit the edits!
        editor.commit();
    }


    /**
     * The buttons are looked up on every call. For codes 16386 to 16390, msg.obj must be an
     * RtvPayload, and putting it replaces any earlier entry for the same logon slot.
     */
    public void handleMessage(Message msg) {
        String notice = null;
        Button logonButton = (Button) findViewById(R.id.logon_button2);
        Button attachButton = (Button)findViewById(R.id.attach_button);
        Button detachButton = (Button)findViewById(R.id.detach_button);
        Button selectButton = (Button)findViewById(R.id.select_button);
        Button pttButton = (Button)findViewById(R.id.ptt_button2);
        Button pttHighButton = (Button)findViewById(R.id.ptt_high_button4);
        RtvPayload p;

        switch (msg.what) {
            case 16386:
                p = (RtvPayload) msg.obj;
                callers.put(p.getLogonSlot(), p);
                updateCallerViews();
                break;

            case 16387:
                // After this, the next ptt_action sends 65538 instead of 65537.
                pttActive = true;
                pttButton.setText("stop");
                p = (RtvPayload) msg.obj;
                callers.put(p.getLogonSlot(), p);
                updateCallerViews();
                break;

            case 16388:
                pttActive = false;
                p = (RtvPayload) msg.obj;
                callers.put(p.getLogonSlot(), p);
                updateCallerViews();
                pttButton.setText("PTT");
                pttHighButton.setText("PTT(H)");
                break;

            case 16389:
                p = (RtvPayload) msg.obj;
                callers.put(p.getLogonSlot(), p);
                updateCallerViews();
                pttActive = false;
                pttButton.setText("PTT");
                pttHighButton.setText("PTT(H)");
                break;

            case 16390:
                pttActive = false;
                p = (RtvPayload) msg.obj;
                callers.put(p.getLogonSlot(), p);
                updateCallerViews();
                pttButton.setText("PTT");
                pttHighButton.setText("PTT(H)");
                break;

            // Only the two arg1 values below reset the PTT buttons; any other result is ignored.
            case 98305:
                switch (msg.arg1) {
                    case 1048583:
                    case 1048584:
                        pttActive = false;
                        pttButton.setText("PTT");
                        pttHighButton.setText("PTT(H)");
                        break;

                    default:
                        break;
                }
                break;

            case 98306:
                switch (msg.arg1) {
                    // arg1 0 and the two codes below all return the PTT buttons to their idle
                    // labels.
                    case 0:
                        p = (RtvPayload) msg.obj;
                        pttActive = false;
                        pttButton.setText("PTT");
                        pttHighButton.setText("PTT(H)");
                        break;

                    case 1048583:
                    case 1048584:
                        pttActive = false;
                        pttButton.setText("PTT");
                        pttHighButton.setText("PTT(H)");
                        break;

                    default:
                        break;
                }
                break;

            case 98307:
                // On success the logon button becomes "Logoff", so the next logon_action goes to
                // logoff_action. On failure only the logon button, which logon_action had
                // disabled, is re-enabled.
                if (msg.arg1 == 0) {
                    logonButton.setText("Logoff");
                    logonButton.setEnabled(true);
                    attachButton.setEnabled(true);
                    detachButton.setEnabled(true);
                    selectButton.setEnabled(true);
                    pttButton.setEnabled(true);
                    pttHighButton.setEnabled(true);
                } else {
                    logonButton.setEnabled(true);
                }
                break;

            case 98308:
                // Both branches restore the "Logon" label and disable the group and PTT controls;
                // only a zero arg1 also clears the callers map.
                if (msg.arg1 == 0) {
                    logonButton.setText("Logon");
                    logonButton.setEnabled(true);
                    attachButton.setEnabled(false);
                    detachButton.setEnabled(false);
                    selectButton.setEnabled(false);
                    pttButton.setEnabled(false);
                    pttHighButton.setEnabled(false);
                    callers.clear();
                } else {
                    logonButton.setText("Logon");
                    logonButton.setEnabled(true);
                    attachButton.setEnabled(false);
                    detachButton.setEnabled(false);
                    selectButton.setEnabled(false);
                    pttButton.setEnabled(false);
                    pttHighButton.setEnabled(false);
                }
                break;

            case 98309:
                switch (msg.arg1) {
                    case 0:
                        // An empty RtvPayload is added only when the slot is new, so an entry
                        // already filled by a 163xx message keeps its data.
                        if (null == callers.get(msg.arg2)) {
                            callers.put(msg.arg2, new RtvPayload());
                        }
                        updateCallerViews();
                        break;

                    case 1048583:
                    case 1048584:
                        pttActive = false;
                        pttButton.setText("PTT");
                        pttHighButton.setText("PTT(H)");
                        break;

                    default:
                        break;
                }
                break;

            case 98310:
                // The slot is removed only when arg1 is 0; other results leave the list unchanged.
                if (msg.arg1 == 0) {
                    int slot = msg.arg2;
                    callers.delete(slot);
                    updateCallerViews();
                }
                break;

            case 131074:
                showNotice("ERROR: " + MessageNames.errorName(msg.arg1));
                break;

            case 131079:
                // Text sent by AudioJitterBuffer.log arrives here under this code.
                showNotice((String) msg.obj);
                break;

            default:
                // Any other code is logged as a warning under TAG and leaves the UI unchanged.
                notice = String.format(Locale.getDefault(), "unhandled operation %s \n", MessageNames.operationName(msg.what));
                Logger.log(Logger.levelWarn, TAG, (String) notice);
                break;
        }
    }

    public void showNotice(String notice) {
        TextView text = (TextView)findViewById(R.id.notice_textView29);
        text.setText(notice);
    }

    /**
     * Returns false without running any check when disabled. The non-short-circuit & runs all
     * seven self-tests even after one fails, and the result is true only if all of them pass.
     */
    protected boolean checkReady(boolean enabled) {
        if (!enabled)
            return false;

        HeaderSelfTest ht = new HeaderSelfTest();
        PacketSelfTest pt = new PacketSelfTest();

        boolean result = ht.checkHeaderOne() & ht.checkHeaderTwo() &
                pt.checkFrameOne()&pt.checkFrameTwo()&pt.checkFrameThree()&
                pt.checkFrameFour()&pt.checkFrameFive();

        return result;
    }

    /**
     * Toggles between start and stop on each tap. When a thread already exists, starting only
     * flips utActive and the label.
     */
    public void audio_ut_action(View v) {
        Button b = (Button) findViewById(R.id.audio_ut_button1);
        if (calleeMode) {
            if (!utActive) {
                if (listenThread == null) {
                    listenThread = new U1PortThread(handler);
                    listenThread.start();
                    // Blocks the UI thread for one second after start, before startAudio and
                    // u1Handler are used.
                    SystemClock.sleep(1000);
                    listenThread.startAudio();
                    Message.obtain(listenThread.u1Handler, 131075).sendToTarget();
                }
                utActive = true;
                b.setText("Listen...");
            } else {
                if (listenThread != null) {
                    listenThread.stopAudio();
                    listenThread.release();
                    listenThread = null;
                }
                utActive = false;
                b.setText("UT Listen");
            }
        } else { // caller mode
            if (!utActive) {
                if (talkThread == null) {
                    talkThread = new AudioSendThread(handler);
                    // The thread is configured from Config.remoteAddress, portA and bitrate before
                    // it starts; ut_as_caller sets the address and port.
                    talkThread.configure(Config.remoteAddress, Config.portA, Config.bitrate);
                    talkThread.start();
                }
                utActive = true;
                b.setText("Talking ...");
            } else {
                if (talkThread != null) {
                    // requestStop is sent and the reference is dropped, so the next start builds a
                    // new thread.
                    talkThread.requestStop();
                    talkThread = null;
                }
                utActive = false;
                b.setText("UT PTT");
            }
        }
    }

    /**
     * Called from onResume, so each resume overwrites Config with the saved values. rangeValue is
     * not restored and keeps whatever Config already holds. Config.init runs after the fields are
     * loaded.
     */
    public void loadPreferences() {
        SharedPreferences p;

        // Restore preferences
        p = getPreferences(MODE_PRIVATE);
        // Defaults when nothing is saved: SSI 0, server "x.x.x.x", buffer 500.
        Config.baseValue = p.getInt("BMS_SSI", 0);
        Config.hostName = p.getString("BMS_REG_SERVER", "x.x.x.x");
        Config.bufferMillis = p.getInt("BMS_AUDIO_BUFFER", 500);

        // get UI handles, and init(show) value
        EditText g_range = (EditText) findViewById(R.id.gssi_editText2);
        EditText subscriber_base = (EditText) findViewById(R.id.ssi_editText2);
        EditText server = (EditText) findViewById(R.id.editText1);
        EditText buffer = (EditText) findViewById(R.id.editText2);

        server.setText(Config.hostName);
        subscriber_base.setText(Integer.toString(Config.baseValue));
        g_range.setText(Integer.toString(Config.rangeValue));
        buffer.setText(Integer.toString(Config.bufferMillis));

        Config.init();
    }

    public void config_action(View v) {
        // Makes the server field editable again through focus.
        EditText config = (EditText) findViewById(R.id.editText1);
        config.setFocusable(true);
        config.setFocusableInTouchMode(true);
    }

    /**
     * The group field must hold a decimal integer, because Integer.valueOf throws
     * NumberFormatException otherwise. The same holds for detach, select and both PTT actions.
     */
    public void group_attach_action(View v) {
        EditText text = (EditText) findViewById(R.id.gssi_editText2);

        RequestPacket request = new RequestPacket();
        request.buildQuery(Integer.valueOf(text.getText().toString()));

        Message.obtain(networkThread.fsmHandler,
                65541, request)
                .sendToTarget();
    }

    public void group_detach_action(View v) {
        EditText text = (EditText) findViewById(R.id.gssi_editText2);
        RequestPacket q = new RequestPacket();
        q.buildUpdate(Integer.valueOf(text.getText().toString()));

        Message.obtain(networkThread.fsmHandler,
                65542, q)
                .sendToTarget();
    }

    public void group_select_action(View v) {
        EditText text = (EditText) findViewById(R.id.gssi_editText2);
        RequestPacket q = new RequestPacket();
        q.buildAck(Integer.valueOf(text.getText().toString()));

        Message.obtain(networkThread.fsmHandler,
                65543, q)
                .sendToTarget();
    }

    /**
     * The logon button stays disabled until a 98308 result re-enables it. The callers map is
     * cleared locally before the request is sent, and the server field text travels as msg.obj.
     */
    public void logoff_action(View v) {
        Button lb = (Button) findViewById(R.id.logon_button2);
        lb.setEnabled(false);
        EditText config = (EditText) findViewById(R.id.editText1);
        callers.clear();
        updateCallerViews();

        Message.obtain(networkThread.fsmHandler,
                65540,
                config.getText().toString()).sendToTarget();
    }

    public void logon_action(View v) {
        Button lb = (Button) findViewById(R.id.logon_button2);
        // The label, which handleMessage sets after a 98307 result, decides whether this tap logs
        // on or off.
        if (lb.getText().toString().equalsIgnoreCase("Logoff")) {
           logoff_action(v);
        }
        else {
            lb.setEnabled(false);
            Message.obtain(networkThread.fsmHandler,
                    65539).sendToTarget();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On re-creation the fragment manager restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new MainActivity$PlaceholderFragment())
                    .commit();
        }
        if (handler == null)
            handler = new ActivityHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both audio threads are stopped before the network thread gets code 131077, provided its
        // handler exists.
        if (talkThread != null) {
            talkThread.stopSending();
        }

        if (listenThread != null) {
            listenThread.release();
        }

        started = false;
        if (null != networkThread && null != networkThread.fsmHandler) {
            Message.obtain(networkThread.fsmHandler, 131077).sendToTarget();
        }
        // References are dropped, and started is false, so a later onStart on this instance would
        // create a fresh network thread.
        networkThread = null;
        secondaryThread = null;
        handler = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes the saved settings and their fields current each time the activity
        // comes to the front.
        loadPreferences();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The started flag keeps the network thread from being created twice. The PTT button stays
        // disabled until a successful 98307 logon result enables it.
        if (!started) {
            if (null == networkThread) {
                networkThread = new FsmThread();
                networkThread.init(handler, false);
                networkThread.start();
            }
            Button b = (Button)findViewById(R.id.ptt_button2);
            b.setEnabled(false);
            started = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists Config whenever the activity leaves the screen.
        savePreferences();
    }

    public void ptt_action(View v) {
        EditText text = (EditText) findViewById(R.id.gssi_editText2);

        // The payload carries the group number, 65537 and priority byte 0; only the message code
        // posted depends on pttActive.
        RtvPayload request = new RtvPayload(
                Integer.valueOf(text.getText().toString()),
                65537,
                (byte) 0);
        if (!pttActive)
            Message.obtain(networkThread.fsmHandler,
                    65537, 0, 0, request)
                    .sendToTarget();
        else
            Message.obtain(networkThread.fsmHandler,
                    65538, 0, 0, request)
                    .sendToTarget();
    }


    public void ptt_high_action(View v) {
        EditText text = (EditText) findViewById(R.id.gssi_editText2);

        // Same as ptt_action but with byte 1, and it always posts 65537 regardless of pttActive.
        RtvPayload request = new RtvPayload(
                Integer.valueOf(text.getText().toString()),
                65537,
                (byte) 1);
        Message.obtain(networkThread.fsmHandler,
                65537, 0, 0, request)
                .sendToTarget();
    }

    public void set_action(View v) {
        // Retrieve user inputs
        EditText ssid = (EditText) findViewById(R.id.ssi_editText2);
        EditText srv = (EditText) findViewById(R.id.editText1);
        EditText buffer = (EditText) findViewById(R.id.editText2);

        // Each parse failure shows the exception text and returns; fields assigned before the
        // failure stay changed. Integer.decode also accepts hex and octal, so "0x10" gives 16 and
        // "010" gives 8.
        try {
            Config.baseValue = Integer.decode(ssid.getText().toString());
        } catch (NumberFormatException e) {
            showNotice(e.toString());
            return;
        }
        Config.hostName = srv.getText().toString();
        try {
            Config.portY = 8010;
            // Takes the first address the name resolves to; a lookup failure returns before
            // bufferMillis is read.
            Config.preferredAddress = InetAddress.getAllByName(Config.hostName)[0];
        } catch (Exception e) {
            showNotice(e.toString());
            return;
        }
        try {
            Config.bufferMillis = Integer.decode(buffer.getText().toString());
        } catch (NumberFormatException e) {
            showNotice(e.toString());
            return;
        }
        Config.init();

        // Settings are saved and logon is enabled even when no local address was found.
        if (Config.localAddress != null) {
            showNotice(String.format(Locale.getDefault(),
                    "Current BMS info: \n U1port: %d\n SSI: %d, \n Server IP: %s, local IP: %s",
                    Config.ttl, Config.baseValue, Config.hostName, Config.localAddress.getHostAddress()));
        }
        else {
            showNotice("Failed to get local ip. Retry\n");
        }
        savePreferences();
        Button  lg = (Button) findViewById(R.id.logon_button2);
        lg.setEnabled(true);
    }

    public void ut_action(View v) {
        // The self-test result is discarded here.
        checkReady(true);

        Button b = (Button) findViewById(R.id.audio_ut_button1);
        b.setEnabled(true);

        if (calleeMode) {
            b.setText("UT_Listen");
            // Config.localAddress must be non-null here, and in caller mode Config.remoteAddress
            // as well, because getHostAddress is called on them.
            showNotice(String.format(Locale.getDefault(),
                    "UT as callee: \n U1_IP %s, U1_port: %d\n SSI: %d\n GSSI: %d \n ",
                    Config.localAddress.getHostAddress(), Config.ttl, Config.baseValue, Config.rangeValue));
        }
        else{
            b.setText("UT_PTT");
            showNotice(String.format(Locale.getDefault(),
                    "UT as caller: \n U1_IP %s, U1_port: %d\n SSI: %d, GSSI: %d \n" +
                            " U1U_IP: %s, U1U_port %d\n",
                    Config.localAddress.getHostAddress(), Config.ttl, Config.baseValue, Config.rangeValue,
                    Config.remoteAddress.getHostAddress(), Config.portA));
        }

        // disable some UI elements
        Button lbt = (Button)findViewById(R.id.logon_button2);
        lbt.setEnabled(false);
        Button cb = (Button)findViewById(R.id.caller_button2);
        cb.setEnabled(false);
        Button ce = (Button)findViewById(R.id.callee_button2);
        ce.setEnabled(false);
        Button ut = (Button)findViewById(R.id.UT_button2);
        ut.setEnabled(false);
    }

    public void ut_as_callee(View v) {
        calleeMode = true;
        // Fixed values for the callee role; set_button2 is disabled below, so set_action cannot
        // overwrite them.
        Config.baseValue = 15001;
        Config.rangeValue = 30001;
        Config.ttl = 17001;

        EditText g = (EditText) findViewById(R.id.gssi_editText2);
        EditText ssi = (EditText) findViewById(R.id.ssi_editText2);
        EditText peer_ip = (EditText) findViewById(R.id.editText1);
        peer_ip.setEnabled(false);
        ssi.setEnabled(false);
        g.setEnabled(false);

        // Config.localAddress shall not be null
        showNotice(String.format(Locale.getDefault(),
                "UT as callee: \n U1_IP %s, U1_port: %d\n SSI: %d\n GSSI: %d \n ",
                Config.localAddress.getHostAddress(), Config.ttl, Config.baseValue, Config.rangeValue));

        Button lgbtn = (Button)findViewById(R.id.logon_button2);
        lgbtn.setEnabled(true);
        Button utbtn = (Button)findViewById(R.id.UT_button2);
        utbtn.setEnabled(true);
        Button v_btn = (Button)findViewById((R.id.set_button2));
        v_btn.setEnabled(false);

    }

    public void ut_as_caller(View v) {
        calleeMode = false;
        Config.baseValue = 1;
        Config.rangeValue = 30001;
        Config.ttl = 2001;

        EditText peer = (EditText) findViewById(R.id.editText1);
        // On lookup failure Config.remoteAddress keeps its previous value, and the notice is
        // replaced a few lines later by the summary.
        try {
            Config.remoteAddress = InetAddress.getByName(peer.getText().toString());
        } catch (UnknownHostException e) {
            showNotice("invalid for " + peer.getText().toString());
        }
        Config.portA = 17001;

        // Config.localAddress shall not be null
        showNotice(String.format(Locale.getDefault(),
                "UT as caller: \n U1_IP %s, U1_port: %d\n SSI: %d, GSSI: %d \n",
                Config.localAddress.getHostAddress(), Config.ttl, Config.baseValue, Config.rangeValue));

        EditText g = (EditText) findViewById(R.id.gssi_editText2);
        EditText ssi = (EditText) findViewById(R.id.ssi_editText2);
        peer.setEnabled(false);
        ssi.setEnabled(false);
        g.setEnabled(false);

        Button lgbtn = (Button)findViewById(R.id.logon_button2);
        lgbtn.setEnabled(true);
        Button utbtn = (Button)findViewById(R.id.UT_button2);
        utbtn.setEnabled(true);
        Button v_btn = (Button)findViewById((R.id.set_button2));
        v_btn.setEnabled(false);

    }


    /**
     * Tag passed to Logger for warnings from this activity.
     */
    static protected final String TAG = "Main:";
}
