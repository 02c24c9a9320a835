/*
 * Opens the full-size image screen for a tapped chat image. If the local file exists, its Uri goes
 * into the intent; otherwise the image body's secret and the remote path are sent instead, and the
 * body must then be an ImageMessageBody. A received single-chat message that has not been
 * acknowledged is also reported as read before the screen starts.
 */
package com.bellenix.app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.bellenix.app.activity.IMShowBigImage;

import java.io.File;

class ImageClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final String localPath;
    final EMMessage message;
    final String remotePath;

    ImageClickListener(ChatAdapter outer, String localPath, EMMessage message, String remotePath) {
        adapter = outer;
        this.localPath = localPath;
        this.message = message;
        this.remotePath = remotePath;
    }

    @Override
    public void onClick(View v) {
        System.err.println("image view on click");
        Intent intent = new Intent(adapter.activity, IMShowBigImage.class);
        File file = new File(localPath);
        // Only one of the two sets of extras is added, chosen by whether the file exists at the
        // time of the tap.
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra("uri", uri);
            System.err.println("here need to check why download everytime");
        } else {
            // no local copy: pass what is needed to fetch the image from the server
            intent.putExtra("secret", ((ImageMessageBody) message.getBody())
                    .getSecret());
            intent.putExtra("remotepath", remotePath);

        }

        // acknowledge a received single-chat message as read
        if (message != null && message.direct == EMMessage.Direct.RECEIVE
                && !message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat) {
            // A failed acknowledgement is only printed; isAcked stays false, so the next tap tries
            // again, and the image screen still opens.
            try {
                EMChatManager.getInstance().ackMessageRead(message.getFrom(),
                        message.getMsgId());
                // Set only after the ack call returns without throwing, which stops repeat acks on
                // later taps.
                message.isAcked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.activity.startActivity(intent);
    }

}
