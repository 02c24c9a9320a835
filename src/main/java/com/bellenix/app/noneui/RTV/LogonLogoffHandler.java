/*
 * Handles logon and logoff requests on its own looper thread and relays outcomes to the target
 * handler. Requests without a payload go out over a TcpConnection to Config.preferredAddress and
 * Config.portY, created on first use. Requests with an RtvPayload go through VbtsApiManager HTTP
 * calls, whose replies come back here as 24657 or 24658. A failure reply uses the request code OR
 * 0x08000 with an error code in arg1.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.RTV.descriptors.HelloPacket;
import com.bellenix.app.noneui.RTV.descriptors.LogonRequestPacket;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.Logger;

import java.util.Locale;

public class LogonLogoffHandler extends Handler {

	/**
	 * Set by a case in handleMessage and sent to target at its end, then cleared so no message is
	 * sent twice.
	 */
	Message u1Msg;
	TcpConnection sender = null;
	protected Handler target;

	LogonLogoffHandler(Handler h) {
		target = h;
	}

	/**
	 * Returns null when the request went out, or a failure message for handleMessage to deliver.
	 * For example, logon code 65539 (0x10003) OR 0x08000 gives 98307, the code handled as the
	 * logon acknowledgement.
	 */
	protected Message handleLogon(Message msg) {
		Message retMsg;

		if (msg.obj == null) {
			retMsg = null;
			// The connection is reused across requests and dropped when 131077 arrives, so the
			// next request opens a new one.
			if (sender == null) {
				// 開立 sender
				sender = new TcpConnection(this, Config.preferredAddress,
						Config.portY);
				sender.start();
			}

			LogonRequestPacket logonReq = new LogonRequestPacket();

			if (!logonReq.initDefaults()) {
				postLog("LogonLogoffManager: cannot get local IP");
				retMsg = Message.obtain(target, msg.what | 0x08000,
						1048578, 0);
			} else {
				int len = logonReq.validate();
				// On a send failure the error reply is 1048582, but the "msg sent" log below is
				// still posted.
				if (!sender.send(logonReq.bytes, len)) {
					Logger.log(Logger.logTag, "LogonLogoff_msgHandler",
							"do_logon_req failed due to sendMsg failure.");
					retMsg = Message.obtain(target, msg.what | 0x08000,
							1048582, 0);
				}
				postLog("LogonoffMgr: msg sent to svr through TCP interface");
			}
		} else {
			retMsg = null;
			// 跟 web server 發 http request
			RtvPayload pac = (RtvPayload) msg.obj;
			try {
				BmsGroup account = pac.getAccount();
				// The reply is addressed to this handler under code 24657, so the HTTP result
				// reaches target through handleMessage.
				MyApplication.getVbtsApiManager().logonRTV(this, 24657, account, Config.ttl, Config.channelStep, 2, Config.localAddress.getHostAddress());
			} catch (Exception e) {
				postLog("http logon err: exception caught");
				retMsg = Message.obtain(target, msg.what | 0x08000,
						1048582, 0);
				// Returning early skips the success log, which would read Config.localAddress
				// again.
				return retMsg;
			}
			postLog(String.format(Locale.getDefault(),
					"http logon: u1port:%d, local ip:%s",
					Config.ttl,
					Config.localAddress.getHostAddress()));
		}

		return retMsg;
	}

	protected void postLog(String str) {
		Message log = Message.obtain(target,
				131079,
				str);
		log.sendToTarget();
	}

	protected Message handleLogoff(Message msg) {
		Message retMsg;

		if (msg.obj == null) {
			retMsg = null;
			// 構建 sender
			if (sender == null) {
				sender = new TcpConnection(this, Config.preferredAddress,
						Config.portY);
				sender.start();
			}
			HelloPacket logoffReq = new HelloPacket();
			if (!logoffReq.reset()) {
				postLog("LogonLogoffManager: cannot get local IP");
				retMsg = Message.obtain(target, msg.what | 0x08000,
						1048578, 0);
			} else {
				// The session id comes from Config.baseValue, the value RtvManager.setLogonParams
				// stores from its dsn argument.
				logoffReq.sessionId = Config.baseValue;
				int len = logoffReq.validate();
				if (!sender.send(logoffReq.bytes, len)) {
					Logger.log(Logger.logTag, "LogonLogoff_msgHandler",
							"do_logoff_req failed due to sendMsg failure.");
					retMsg = Message.obtain(target, msg.what | 0x08000,
							1048582, 0);
				}
			}
		} else {
			retMsg = null;
			RtvPayload pac = (RtvPayload) msg.obj;
			try {
				// The payload is only used to carry context in the failure reply; logoff itself
				// takes no account.
				MyApplication.getVbtsApiManager().logoffRTV(this, 24658, null);
			} catch (Exception e) {
				postLog("http logoff err: exception caught");
				retMsg = Message.obtain(target, msg.what | 0x08000,
						1048606, 0, pac);
			}
		}

		return retMsg;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 131073:
			// quit the looper
			Looper.myLooper().quit();
			break;
		case 131077:
			// TCP connection gone
			sender = null;
			break;
		case 65539:
			// logon request
			u1Msg = handleLogon(msg);
			break;
		case 65540:
			// logoff request
			u1Msg = handleLogoff(msg);
			break;
			
		case 131079:
			// log message
			u1Msg = Message.obtain(target, 
					131079,
					msg.obj);
			break;

		// HTTP logon results are forwarded to target under the same code with their arguments and
		// object unchanged.
		case 24657:
			postLog(String.format(Locale.getDefault(),
					"logMgr: API_MSG.RTV_LOGON sent to FSM, arg1:%d",
					msg.arg1));
			u1Msg = Message.obtain(target, msg.what, msg.arg1, msg.arg2,
					msg.obj);
			break;
		case 24658:
			postLog("logMgr: API_MSG.RTV_LOGOFF response from http server, arg1:"
					+ Integer.toString(msg.arg1));
			// HTTP logoff results are relabeled 98308, the code 65540 OR 0x08000 yields, so target
			// handles them like a logoff reply.
			u1Msg = Message.obtain(target, 98308,
					msg.arg1, msg.arg2, msg.obj);
			break;

		case 98307:
			postLog("logMgr: GUI_LOGON_REQ | ACK");
			u1Msg = Message.obtain(target, msg.what, msg.arg1, msg.arg2,
					msg.obj);
			break;
			
		case 98308:
			postLog("logMgr: GUI_LOGOFF_REQ | ACK received? please check why...");
			u1Msg = Message.obtain(target, 98308,
					msg.arg1, msg.arg2, msg.obj);
			break;

		default:
			String log = String.format(Locale.getDefault(),
					"unknown GUI_OPERATION [0x%x] \n", msg.what);
			postLog(log);

			Logger.log(Logger.logTag, "LogonLogoff_msgHandler", log);
			break;
		}

		if (u1Msg != null) {
			u1Msg.sendToTarget();
			u1Msg = null;
		}
	}

}
