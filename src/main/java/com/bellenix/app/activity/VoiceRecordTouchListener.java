/*
 * Push-to-talk handler on the press-to-speak button. Finger-down checks external storage, holds
 * the wake lock, stops any voice playback and starts recording. Moving above the button's top edge
 * swaps the hint to the release-to-cancel prompt. Lifting there discards the recording, while
 * lifting inside stops it and sends the voice file. Any other action hides the recording panel,
 * releases the wake lock and discards the recording.
 */
package com.bellenix.app.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bellenix.app.R;
import com.bellenix.app.adapter.VoicePlayClickListener;
import com.bellenix.app.util.AppUtils;

class VoiceRecordTouchListener
        implements android.view.View.OnTouchListener
{
    final IMChatActivity activity;

    VoiceRecordTouchListener(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean flag = false;
        switch(motionevent.getAction())
        {
        // ACTION_DOWN. Without mounted external storage, only a toast is shown, nothing starts and
        // the touch is not consumed.
        case 0:
            if(!AppUtils.isExternalStorageMounted())
            {
                Toast.makeText(activity, "\u53d1\u9001\u8bed\u97f3\u9700\u8981sdcard\u652f\u6301\uff01", 0).show();
                break;
            }
            try
            {
                activity.pressToSpeakButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
                // The wake lock is taken before recording and released on each path that ends it:
                // the setup catch, lift, and other actions.
                activity.wakeLock.acquire();
                // Any clip still playing is stopped before recording starts.
                if(VoicePlayClickListener.isPlaying)
                    VoicePlayClickListener.current.stopPlayback();
                activity.recordingContainer.setVisibility(0);
                activity.recordingHint.setText(activity.getString(R.string.move_up_to_cancel));
                activity.recordingHint.setBackgroundColor(0);
                // Recording is keyed by chatId, which getVoiceFileName also uses when the file is
                // sent.
                activity.voiceRecorder.startRecording(null, activity.chatId, activity.getApplicationContext());
                flag = true;
            }
            catch(Exception exception)
            {
                // If any setup step throws, the screen is put back as if recording never started,
                // and the touch is still consumed.
                exception.printStackTrace();
                view.setPressed(false);
                if(activity.wakeLock.isHeld())
                    activity.wakeLock.release();
                if(activity.voiceRecorder != null)
                    activity.voiceRecorder.discardRecording();
                activity.recordingContainer.setVisibility(4);
                Toast.makeText(activity, R.string.recoding_fail, 0).show();
                flag = true;
            }
            break;

        // ACTION_UP ends the recording in every case, whether or not it is sent.
        case 1:
            view.setPressed(false);
            activity.pressToSpeakButton.setBackgroundColor(Color.parseColor("#F1F1F1"));
            activity.recordingContainer.setVisibility(4);
            if(activity.wakeLock.isHeld())
                activity.wakeLock.release();
            // getY is relative to this view, so a negative y means the finger was lifted above the
            // button, which cancels the recording.
            if(motionevent.getY() < 0.0F)
            {
                activity.voiceRecorder.discardRecording();
            } else
            {
                try
                {
                    // A positive result is sent as the length string; for example, 5 is sent as
                    // "5". -1011 gets its own toast, and zero or any other negative value returns
                    // to keyboard mode.
                    int j = activity.voiceRecorder.stopRecoding();
                    if(j > 0)
                        activity.sendVoice(activity.voiceRecorder.getVoiceFilePath(), activity.voiceRecorder.getVoiceFileName(activity.chatId), Integer.toString(j), false);
                    else if(j == -1011)
                        Toast.makeText(activity.getApplicationContext(), "\u65e0\u5f55\u97f3\u6743\u9650", 0).show();
                    else
                        activity.setModeKeyboard(view);
                }
                catch(Exception exception1)
                {
                    // Failures while stopping or sending only print and show a toast; the panel
                    // and wake lock were already cleaned up above.
                    exception1.printStackTrace();
                    Toast.makeText(activity, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u6d4b\u670d\u52a1\u5668\u662f\u5426\u8fde\u63a5", 0).show();
                }
            }
            flag = true;
            break;

        // ACTION_MOVE only updates the hint and colors; recording continues either way.
        case 2:
            if(motionevent.getY() < 0.0F)
            {
                activity.recordingHint.setText(activity.getString(R.string.release_to_cancel));
                activity.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                activity.pressToSpeakButton.setBackgroundColor(Color.parseColor("#F1F1F1"));
            } else
            {
                activity.recordingHint.setText(activity.getString(R.string.move_up_to_cancel));
                activity.recordingHint.setBackgroundColor(0);
            }
            flag = true;
            break;

        // Other actions, such as ACTION_CANCEL (3), tear recording down without sending and are
        // not consumed.
        default:
            activity.recordingContainer.setVisibility(4);
            if(activity.wakeLock.isHeld())
                activity.wakeLock.release();
            if(activity.voiceRecorder != null)
                activity.voiceRecorder.discardRecording();
            break;
        }
        return flag;
    }
}
