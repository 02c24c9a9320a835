/*
 * Chat-SDK event listener that forwards each received message to the engine's onMessageReceived,
 * always passing false as the second argument. New and command-message events carry one message
 * each. Command messages are first cached in DataStore before the engine sees them.
 * Offline-message events may carry either a single message or a list, and list entries are
 * forwarded in order. Events of any other type are ignored.
 */
package com.bellenix.app.noneui.notice;

import android.util.Log;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

import java.util.List;

class MessageListener implements EMEventListener {
    final  BMSShortDataEngine engine;

    MessageListener(BMSShortDataEngine engine){
        super();
        this.engine=engine;
    }


    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            // Both cases fall through to the same block, and only the command case adds caching.
            case EventNewCMDMessage:
            case EventNewMessage: {
                EMMessage message = (EMMessage) event.getData();
                if (message != null)
                {
                    EMLog.d("HXSDK", "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
                    if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
                        DataStore.cacheMessage(message);
                    }
                    this.engine.onMessageReceived(message,false);
                }else{
                    // A null message is only logged and not forwarded.
                    Log.d("SD ", "recv null SD.");
                }
                break;
            }
            case EventOfflineMessage: {
                // instanceof is false for null data, so an offline event without data reaches the
                // warning branch.
                if (event.getData() instanceof EMMessage){
                    EMMessage message = (EMMessage) event.getData();
                    if (message != null){
                        EMLog.d("HXSDK", "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
                        this.engine.onMessageReceived(message,false);

                    }else{
                        Log.d("SD ", "recv null SD.");
                    }
                    break;
                }else if (event.getData() instanceof List) {
                    // The list is cast without checking its elements, which are assumed to be
                    // messages.
                    List<EMMessage> l = (List<EMMessage>) event.getData();
                    for (EMMessage message : l) {
                        if (message != null)
                        {
                            EMLog.d("HXSDK", "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
                            this.engine.onMessageReceived(message,false);
                        }else{
                            Log.d("SD ", "recv null SD.");
                            // A null entry stops the loop, so any later messages in the same list
                            // are not forwarded.
                            break;
                        }
                    }
                    break;
                }else{
                    Logger.log(Logger.levelWarn, "SD", "receive offline message but can't get the data");
                    break;
                }
            }


            default:
                break;

        }
    }
}
