/*
 * Presents the action list for one chat message and reports the choice to the caller as a result
 * code. The layout is picked from the message type ordinal passed in the type extra, and each
 * button handler returns its own code with the message position: 1 copy, 2 delete, 3 forward, 4
 * open, 5 download, 6 move to cloud. Any touch that reaches the activity finishes it without
 * setting a result.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.bellenix.app.R;

public class ContextMenu extends IMBaseActivity {

	private int position;

	public void copy(View v) {
		setResult(1, new Intent().putExtra(
				"position", position));
		finish();
	}

	public void delete(View v) {
		setResult(2, new Intent().putExtra(
				"position", position));
		finish();
	}

	public void download(View v) {
		setResult(5, new Intent()
				.putExtra("position", position));
		finish();
	}
	public void forward(View v) {
		setResult(3, new Intent().putExtra(
				"position", position));
		finish();
	}

	public void open(View v) {
		setResult(4, new Intent().putExtra(
				"position", position));
		finish();
	}

	public void toCloud(View v) {
		setResult(6, new Intent().putExtra(
				"position", position));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = EMMessage.Type.TXT.ordinal();
		// Types other than text, location, image, voice and video set no layout, leaving an empty
		// screen.
		type = getIntent().getIntExtra("type", -1);
		if (type == EMMessage.Type.TXT.ordinal())
			setContentView(R.layout.context_menu_for_text);
		else if (type == EMMessage.Type.LOCATION.ordinal())
			setContentView(R.layout.context_menu_for_location);
		else if (type == EMMessage.Type.IMAGE.ordinal())
			setContentView(R.layout.context_menu_for_image);
		else if (type == EMMessage.Type.VOICE.ordinal())
			setContentView(R.layout.context_menu_for_voice);
		else if (type == EMMessage.Type.VIDEO.ordinal())
			setContentView(R.layout.context_menu_for_video);

		// -1 when no position was passed; it is echoed back unchanged in every result.
		position = getIntent().getIntExtra("position", -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
