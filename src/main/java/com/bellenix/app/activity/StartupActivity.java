/*
 * Drives the startup and login sequence through one Handler, and handleMessage routes each reply
 * by msg.what. Where arg1 is checked, 0 takes the proceed branch and any other value the failure
 * branch. With a network, onCreate asks checkVersion to reply with 24631; without one, it calls
 * restartLogin. On success, a 24746 message leads to updateAccountProfile (reply 24616) when the
 * update-profile extra is set, or else to runDbTask (reply 24686). A successful 24686 opens the
 * next screen. The activity registers with MyApplication under "StartupActivity" in onCreate and
 * removes itself in onDestroy.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.easemob.util.NetUtils;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.SettingsSnapshot;
import com.bellenix.app.util.Logger;

public class StartupActivity extends SherlockActivity implements Handler.Callback {

	private TextView versionNameView = null;
	/**
	 * If this is set when the activity resumes, it is started once and cleared, so a later resume
	 * does not start it again.
	 */
	public Intent pendingIntent;
	/**
	 * Read from INTENT_PARAM_UPDATE_MYPROFILE. It decides whether a successful 24746 first pushes
	 * the current user's profile.
	 */
	private boolean updateProfile = false;

	Handler handler = new Handler(this);

	/**
	 * Passes the same handler, so the results come back to handleMessage.
	 */
	protected void restartLogin() {
		MyApplication.checkTokenAndLogin(handler);
	}
	
	/**
	 * Shows a toast, then resets the current user's local display name and description to empty
	 * and gender to "m", after calling removePicsNotIn(null).
	 */
	void showSetupFailure() {
		// handle these errors as personal setup failure
		Toast.makeText(MyApplication.getInstance(), "个人设置失败，请稍后重设", Toast.LENGTH_SHORT).show();
		DataStore.getCurrentUser().removePicsNotIn(null);
		DataStore.getCurrentUser().setDisplayName("");
		DataStore.getCurrentUser().setDescription("");
		DataStore.getCurrentUser().setGender("m");
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		// On success, the database task runs and replies with 24686. On failure, the profile is
		// reset and redoLogin(true, false) is called, with a critical log if it returns false.
		case 24616: {
			if (msg.arg1 == 0) {
				MyApplication.getInstance().runDbTask(handler, 24686);
			} else {
				showSetupFailure();
				if (!MyApplication.getInstance().redoLogin(true, false))
					Logger.log(Logger.levelCritical, "StartupActivity", "redoLogin return false");
			}
			break;
		}

		case 24686: {
			if (msg.arg1 == 0) {
				// No current activity in DataStore opens MainActivity. Otherwise
				// InHuodongTabActivity opens with that activity's id as "huodong_id". A nonzero
				// arg1 starts nothing.
				if (DataStore.getCurrentActivity() == null) {
					Intent mainIntent = new Intent(this, MainActivity.class);
					startActivity(mainIntent);
				} else {
					Intent intent = new Intent(this, InHuodongTabActivity.class);
					intent.putExtra("huodong_id", DataStore.getCurrentActivity().getObjId());
					startActivity(intent);
				}
			}
			break;
		}

		case 24746: {
			if (msg.arg1 == 0) {
				if (updateProfile)
					MyApplication.getVbtsApiManager()
							.updateAccountProfile(handler, 24616, DataStore.getCurrentUser());
				else
					MyApplication.getInstance().runDbTask(handler, 24686);
			} else {
				// Failure resets the profile only when an update was requested. redoLogin is
				// called here with true as its second argument, where the 24616 branch passes
				// false.
				if (updateProfile)
					showSetupFailure();
				if (!MyApplication.getInstance().redoLogin(true, true))
					Logger.log(Logger.levelCritical, "StartupActivity", "redoLogin return false");

			}
			break;
		}

		case 24631: {
			if (msg.arg1 == 0) {
				// The SettingsSnapshot in msg.obj drives the upgrade dialog, and loginAllowed is
				// set to false.
				MyApplication.getInstance().showUpgradeDialog((SettingsSnapshot) msg.obj, this, handler);
				MyApplication.loginAllowed = false;
			} else {
				// autoLoginEnabled was set to true in onCreate just before checkVersion. The error
				// toast is shown either way; then the activity finishes or login restarts.
				if (MyApplication.hasAccount && MyApplication.autoLoginEnabled) {
					Toast.makeText(this, HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
					restartLogin();
				}
			}
			break;
		}

		case 24701: {
			restartLogin();
			break;
		}

		}

		// Every message, including unlisted codes, is reported as handled.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		// Login state is reset before any request is made.
		MyApplication.getInstance().resetLoginState();
		if (this.getIntent() != null) {
			updateProfile = this.getIntent().getBooleanExtra("INTENT_PARAM_UPDATE_MYPROFILE", false);
		}

		versionNameView = (TextView) this.findViewById(R.id.version_name);
		versionNameView.setText(MyApplication.getInstance().getVersionName(true));

		MyApplication.putActivity("StartupActivity", this);
		if (NetUtils.hasNetwork(getApplicationContext())) {
			MyApplication.autoLoginEnabled = true;
			// start normal procedure
			MyApplication.getVbtsApiManager().checkVersion(handler, 24631);
		} else {
			restartLogin();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.removeActivity("StartupActivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingIntent != null) {
			startActivity(pendingIntent);
    		this.pendingIntent = null;
    		Logger.log(Logger.levelDebug, "TrimMemory", "startupActivity jumped back to original activity");
		}
	}
}
