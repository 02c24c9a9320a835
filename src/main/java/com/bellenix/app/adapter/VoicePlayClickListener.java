/*
 * Plays a chat voice message when its bubble is tapped, one clip at a time across the app through
 * the static isPlaying and current fields. onClick first stops any clip in progress, toggling off
 * if that clip is this same message. It then plays sent clips from their local file, plays
 * received ones once downloaded, or starts a background fetch if the download failed. play routes
 * audio to the speaker or earpiece from the SDK options and animates the icon; for received clips
 * it sends a read receipt and marks them listened.
 */
package com.bellenix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.bellenix.app.R;
import com.bellenix.app.activity.IMChatActivity;
import com.bellenix.app.activity.RtvActivity;

import java.io.File;

/**
 * 
 * 语音文件播放点击事件
 */
public class VoicePlayClickListener implements View.OnClickListener {

	EMMessage message;
	VoiceMessageBody body;
	ImageView icon;
	ImageView unreadDot;
	MediaPlayer player = null;
	BaseAdapter adapter;
	Activity activity;
	private EMMessage.ChatType chatType;
	/**
	 * Shared by every instance, so a tap on any bubble can stop whichever clip is running.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener current = null;
	/**
	 * Null until startAnimation runs. stopPlayback calls stop on it, so stopPlayback may only run
	 * after play has reached startAnimation.
	 */
	private AnimationDrawable animation = null;

	public VoicePlayClickListener(EMMessage message, ImageView v, ImageView unreadDot, BaseAdapter adapter,
			Activity activity, String username) {
		this.message = message;
		body = (VoiceMessageBody) message.getBody();
		this.unreadDot = unreadDot;
		this.adapter = adapter;
		this.icon = v;
		this.activity = activity;
		chatType = message.getChatType();
	}

	private void startAnimation() {
		if (message.direct == EMMessage.Direct.RECEIVE) {
            icon.setImageResource(R.anim.voice_from_icon);
		} else {
            icon.setImageResource(R.anim.voice_to_icon);
		}
		animation = (AnimationDrawable) icon.getDrawable();
		animation.start();
	}
	
	public void stopPlayback() {
		animation.stop();
		if (message.direct == EMMessage.Direct.RECEIVE) {
            icon.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
            icon.setImageResource(R.drawable.chatto_voice_playing);
		}
		// The player is null here when the completion listener has already released it.
		if (player != null) {
			player.stop();
			player.release();
		}
		isPlaying = false;
		if (activity instanceof IMChatActivity) {
			((IMChatActivity) activity).playMsgId = message.getMsgId();
		} else if (activity instanceof RtvActivity) {
			((RtvActivity) activity).playMsgId = message.getMsgId();
		}
		adapter.notifyDataSetChanged();
	}

	public void play(String filePath) {
		// A missing file returns silently, leaving isPlaying and current unchanged.
		if (!(new File(filePath).exists())) {
			return;
		}

		if (activity instanceof IMChatActivity) {
			((IMChatActivity) activity).playMsgId = message.getMsgId();
		} else if (activity instanceof RtvActivity) {
			((RtvActivity) activity).playMsgId = message.getMsgId();
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		player = new MediaPlayer();
		// Speaker mode uses the ring stream in normal mode. Otherwise in-call mode with the
		// voice-call stream sends the sound to the earpiece.
		if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			player.setAudioStreamType(AudioManager.STREAM_RING);
		} else {
			audioManager.setSpeakerphoneOn(false);// 关闭扬声器
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		try {
			player.setDataSource(filePath);
			player.prepare();
			player.setOnCompletionListener(new PlaybackCompletionListener(this));
			// isPlaying and current are set only after prepare succeeds, so an unreadable file
			// leaves the previous state in place.
			isPlaying = true;
			current = this;
			player.start();
			startAnimation();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				try {
					// isAcked is set before sending, so a repeat tap skips the receipt; if sending
					// throws, the flag is cleared so the next play retries. Group chats are marked
					// but get no receipt.
					if (!message.isAcked) {
						message.isAcked = true;
						// 不是群聊时发送已播放回执
						if(chatType != EMMessage.ChatType.GroupChat)
						    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					}
				} catch (Exception e) {
					message.isAcked = false;
				}
				// Only a play that finds the clip not yet listened to and the unread dot visible
				// hides the dot and tells the SDK the clip was heard.
				if (!message.isListened() && unreadDot != null && unreadDot.getVisibility() == View.VISIBLE) {
					unreadDot.setVisibility(View.INVISIBLE);
					// 已读语音消息 并通知服务器更新状态
					EMChatManager.getInstance().setMessageListened(message);
				}

			}
		} catch (Exception e) {
			// Any failure from setDataSource onward releases and drops the player.
			player.release();
			player = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			String s = null;
			if (activity instanceof IMChatActivity) {
				s = ((IMChatActivity) activity).playMsgId;
			} else if (activity instanceof RtvActivity) {
				s = ((RtvActivity) activity).playMsgId;
			}
			// A tap on the clip that is already playing only stops it. A tap on a different clip
			// stops the running one and falls through to play this one.
			if (s != null && s.equals(message.getMsgId())) {
				current.stopPlayback();
				return;
			}
			current.stopPlayback();
		}
		if (message.direct == EMMessage.Direct.SEND) {
			play(body.getLocalUrl());
		} else {
			// Received clips play only when the SDK reports SUCCESS and the local file exists.
			// INPROGRESS only shows a toast. FAIL also starts FetchMessageTask, whose redraw lets
			// a later tap find the file.
			if (message.status == EMMessage.Status.SUCCESS) {
				File file = new File(body.getLocalUrl());
				if (file.exists() && file.isFile())
					play(body.getLocalUrl());
				else
					System.err.println("file not exist");
			} else if (message.status == EMMessage.Status.INPROGRESS) {
				Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
			} else if (message.status == EMMessage.Status.FAIL) {//收取消息
				Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
				new FetchMessageTask(this).execute();
			}

		}
	}

}
