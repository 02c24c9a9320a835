/*
 * Builds and shows a non-cancelable upgrade dialog from the upgrade layout. It fills in the title,
 * the new and current versions and the release notes, using a fixed text when the activity has no
 * description. The update button is relabelled and only dismisses the dialog.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellenix.app.R;

class ForceUpgradeClickListener implements View.OnClickListener {
	final UpgradeActivity activity;

	ForceUpgradeClickListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		LayoutInflater inflater = LayoutInflater
				.from(activity.getApplicationContext());
		// The layout is inflated with no parent because the dialog, not a container, attaches it.
		View layout = inflater.inflate(R.layout.upgrade,
				null);
		TextView currentVer = (TextView) layout
				.findViewById(R.id.current_ver);
		TextView newVer = (TextView) layout
				.findViewById(R.id.new_ver);
		TextView title = (TextView) layout
				.findViewById(R.id.title);
		title.setText("\u9700\u8981\u5f3a\u5236\u5347\u7ea7\uff01");
		newVer.setText("\u65b0\u7684\u7248\u672c\uff1a" + activity.newVersion);
		currentVer.setText("\u5f53\u524d\u7248\u672c\uff1a" + activity.currentVersion);
		TextView updateContent = (TextView) layout
				.findViewById(R.id.update_content);
		if (activity.newVersionDescription != null) {
			updateContent.setText(activity.newVersionDescription);
		} else {
			updateContent.setText("\u4fee\u590d\u82e5\u5e72bug\u3002");
		}

		// setCancelable(false) keeps back presses from closing it, so the update button's listener
		// is the only way out.
		final AlertDialog forceUpgradeDialog = new AlertDialog.Builder(
				activity).setCancelable(false).setView(layout)
				.create();
		forceUpgradeDialog.show();

		// The buttons belong to the same inflated layout, so looking them up after show still
		// finds them.
		Button ok = (Button) layout.findViewById(R.id.update);
		ok.setText("\u77e5\u9053\u4e86");
		ok.setOnClickListener(new UpgradeDialogDismissListener(this,
				forceUpgradeDialog));

		// a forced upgrade cannot be skipped
		Button cancel = (Button) layout.findViewById(R.id.ignore);
		cancel.setClickable(false);
		// INVISIBLE rather than GONE keeps the button's space, so the rest of the row does not
		// shift.
		cancel.setVisibility(View.INVISIBLE);
	}

}
