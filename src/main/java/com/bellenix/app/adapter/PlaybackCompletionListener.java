/*
 * When a voice clip ends, releases the player and clears the field first, so stopPlayback skips
 * stopping a player that is already released.
 */
package com.bellenix.app.adapter;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements
		MediaPlayer.OnCompletionListener {
	final VoicePlayClickListener owner;
	PlaybackCompletionListener(VoicePlayClickListener owner){
		this.owner = owner;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.player.release();
		owner.player = null;
		owner.stopPlayback();
	}
}
