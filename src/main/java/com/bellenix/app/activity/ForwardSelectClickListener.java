package com.bellenix.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.bellenix.app.contact.ContactItem;

import java.util.ArrayList;

/**
 * The forward picker's confirm button: the first friend picked becomes the target, and the
 * forward goes on as a confirmed result.
 */
class ForwardSelectClickListener implements View.OnClickListener {
	final ForwardMessageActivity activity;

	ForwardSelectClickListener(ForwardMessageActivity forwardMessageActivity) {
		activity = forwardMessageActivity;
	}

	@Override
	public void onClick(View v) {
		ArrayList selected = activity.contactAdapter.getSelected();
		if (selected.size() == 0) {
			Toast.makeText(activity, "请选择好友", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.targetProfile = ((ContactItem) selected.get(0)).profile;
		activity.onActivityResult(0, Activity.RESULT_OK, null);
	}
}
