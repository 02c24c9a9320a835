/*
 * Turns one chat-library message, plus for live delivery any unread messages just before it in the
 * "SD" conversation, into typed notice objects and hands each to the engine. Each message gets a
 * numeric type from its sender or its attributes, a switch picks the notice class, and the object
 * initializes itself from the message id. Live messages go to updateStatus and history ones to
 * updateHistoryStatus.
 */
package com.bellenix.app.noneui.notice;

import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

class MessageProcessTask implements Runnable {
	final BMSShortDataEngine engine;
	final EMMessage emMsg;
	final boolean isFromHistory;

	MessageProcessTask(BMSShortDataEngine engine, EMMessage emMsg, boolean isHistory) {
		this.engine = engine;
		this.emMsg = emMsg;
		isFromHistory = isHistory;

	}

	@Override
	public void run() {
		List<EMMessage> messages;
		messages = new ArrayList<EMMessage>();
		messages.add(emMsg);

		// History replay handles emMsg alone; only live delivery gathers earlier unread messages.
		if (!isFromHistory) {
			EMConversation conv;
			conv = EMChatManager.getInstance().getConversation("SD");

			if (conv != null) {
				// collect the preceding unread messages, oldest first
				for (int i = conv.getAllMessages().size() - 2; i >= 0; --i) {
					EMMessage msg;
					msg = conv.getMessage(i);
					if (msg != null) {
						try {
							// The scan stops at the first read message; e.g. with 5 messages where
							// 2 and 3 are unread and 1 is read, the list becomes 2, 3, emMsg, and
							// index 4, the last, is never examined.
							if (!msg.isUnread())
								break;
							messages.add(0, msg);
						} catch (Exception e) {
							Logger.log(Logger.levelWarn, "SD",
									"receive SD without status attribution" + msg.toString());
							break;
						}
					}
				}
			}
		}

		for (EMMessage msg : messages) {
			if (MyApplication.debugLogging)
				Log.d("SD ", String.format("get a SD: ") + msg.toString());
			BMSShortData sd;

			int sdType;
			try {
				// Messages from the helpdesk sender are always typed 10000, whatever their
				// attributes say.
				if (msg.getFrom().equals("helpdesk")) {
					sdType = 10000;
				} else {
					sdType = msg.getIntAttribute("sdType", -1);
				}
			} catch (Exception e) {
				sdType = Integer.parseInt(msg.getStringAttribute("sdType", "-1"));
			}

			// A missing type skips just this message, not the whole batch.
			if (sdType == -1) {
				Logger.log(Logger.levelWarn, "SD processEMMsg", String.format("unsupported SD: %s", msg.toString()));
				continue;
			}

			sd = null;
			// Several codes share one class, e.g. 3, 5, 6 and 8 all become GroupNoticeMsg; 10001
			// can only come from the attribute, never from the sender check.
			switch (sdType) {
			case 1:
				sd = new FriendRequestData();
				break;

			case 2:
				sd = new FriendAddHandler();
				break;

			case 3:
			case 5:
			case 6:
			case 8:
				sd = new GroupNoticeMsg();
				break;

			case 4:
			case 7:
			case 9:
				sd = new GroupNoticeResponseMsg();
				break;

			case 10:
			case 12:
			case 14:
			case 18:
			case 39:
			case 40:
			case 41:
				sd = new OutingNoticeMsg();
				break;

			case 11:
			case 13:
			case 15:
				sd = new UserResponseNoticeMsg();
				break;

			case 16:
				sd = new InviteOutingMsg();
				break;

			case 17:
				sd = new OutingInviteResponseMsg();
				break;

			case 19:
			case 43:
				sd = new GroupNoticeAckMsg();
				break;
			case 21:
			case 23:
			case 25:
			case 27:
			case 29:
			case 31:
			case 33:
			case 34:
			case 35:
			case 36:
				sd = new TaskNoticeMessage();
				break;
			case 22:
			case 24:
			case 26:
			case 28:
			case 30:
			case 32:
				sd = new TaskResponseMessage();
				break;
			case 37:
				sd = new PlainNoticeMsg();
				break;
			case 10000:
				sd = new PrivateChatMsg();
				break;

			case 10001:
				sd = new GroupInstantMsg();
				break;
			default:
				String s = String.format("unknown sdType %s for msg %s", sdType, msg.getMsgId());
				Logger.log(Logger.levelWarn, "SD getType", s);
			}

			// Unknown types and failed initialization also skip just that message, so later
			// messages in the list are still processed.
			if (sd == null)
				continue;

			if (!sd.initFromMessage(msg.getMsgId())) {
				Logger.log(Logger.levelWarn, "BMSShortDataEngine.processEMMsg", String.format(
						"received a SD without valid data : %s", sd.emMessage != null ?
								sd.emMessage.toString() : "HX msg data lost"));
				continue;
			}

			// The same flag that chose whether to gather unread messages also picks the engine
			// method.
			if (isFromHistory)
				engine.updateHistoryStatus(sd);
			else
				engine.updateStatus(sd);
		}
	}
}
