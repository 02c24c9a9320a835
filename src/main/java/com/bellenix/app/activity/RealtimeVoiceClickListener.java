/*
 * Click listener that starts the chat activity's real-time voice action, passing null instead of a
 * view.
 */
package com.bellenix.app.activity;

import android.view.View;

class RealtimeVoiceClickListener implements View.OnClickListener
{
  final IMChatActivity activity;
  
  RealtimeVoiceClickListener(IMChatActivity imChatActivity)
  {
	  activity = imChatActivity;
  }
  @Override
  public void onClick(View v)
  {
	  activity.realtimeVoice(null);
  }
}
