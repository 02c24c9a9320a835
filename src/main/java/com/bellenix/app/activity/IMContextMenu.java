/*
 * Shows a context menu for one chat message, picking its layout from the message type in the
 * intent, and hands the chosen action back to the caller. Each action method finishes with its own
 * result code and echoes back the list position it received. The caller learns both what was
 * picked and which message it applies to.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.bellenix.app.R;

public class IMContextMenu extends IMBaseActivity {
	private int position;

	/**
	 * Result codes are copy 1, delete 2, forward 3, open 4, download 5 and toCloud 6; these
	 * numbers are the only way the result tells the actions apart.
	 */
	public void copy(View view){
		setResult(1, new Intent().putExtra("position", position));
		finish();
	}
	public void delete(View view){
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}
	
	public void forward(View view){
        setResult(3, new Intent().putExtra("position", position));
        finish();
    }
    public void open(View view){
        setResult(4, new Intent().putExtra("position", position));
        finish();
    }

    public void download(View view){
        setResult(5, new Intent().putExtra("position", position));
        finish();
    }

    public void toCloud(View view){
        setResult(6, new Intent().putExtra("position", position));
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMMessage.Type.TXT.ordinal();
		// The type extra is compared with EMMessage.Type ordinals; a missing extra (-1) or an
		// unlisted type sets no layout at all.
		int type = getIntent().getIntExtra("type", -1);
		if(type == EMMessage.Type.TXT.ordinal()){
			setContentView(R.layout.context_menu_for_text);
		}else if(type == EMMessage.Type.LOCATION.ordinal()){
			setContentView(R.layout.context_menu_for_location);
		}else if(type == EMMessage.Type.IMAGE.ordinal()){
			setContentView(R.layout.context_menu_for_image);
		}else if(type == EMMessage.Type.VOICE.ordinal()){
			setContentView(R.layout.context_menu_for_voice);
		}else if(type == EMMessage.Type.VIDEO.ordinal()){
			setContentView(R.layout.context_menu_for_video);
		}else if(type == EMMessage.Type.FILE.ordinal()){
			setContentView(R.layout.context_menu_for_file);
		}
		position = getIntent().getIntExtra("position", -1);
	}
	
	/**
	 * click out of dialog to exit
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the menu's views do not consume land here and close the menu with no result set,
		// which the caller receives as RESULT_CANCELED.
		finish();
		return true;
	}

}
