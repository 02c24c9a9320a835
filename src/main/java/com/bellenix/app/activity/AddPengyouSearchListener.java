/*
 * Click handler for the search button that asks the activity to show its contact list with no data
 * and mode 2.
 */
package com.bellenix.app.activity;

import android.view.View;

class AddPengyouSearchListener implements View.OnClickListener {

	final AddPengyouActivity activity;

	AddPengyouSearchListener(AddPengyouActivity activity) {
		this.activity = activity;
	}

	public void onClick(View arg0) {
		activity.showContactListView(null, 2);
	}
}
