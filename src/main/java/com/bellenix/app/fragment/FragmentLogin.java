/*
 * Drives the login screen. It fills the account and password fields from the stored session,
 * passes clicks and touches to listener objects, and reacts to asynchronous results through
 * handleMessage on its own Handler. A login result under code 24578 first saves the credentials
 * and resets the local database when the owner id changes. It then runs the database task, which
 * reports under 24686. That step either requests an outing's details, answered under 24756, or
 * starts the main or tab activity. The host is expected to be a LoginRegActivity. With any other
 * host, loginActivity stays null and navigation falls back to a service or an app restart.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.activity.HuodongDetailActivity;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.data.DbRunnable;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.Logger;

public class FragmentLogin extends SherlockFragment implements Handler.Callback, View.OnTouchListener {

	private ImageView loginHeadView;
	private TextView loginButton, forgetPswView, needRegView;
	EditText passwordInput, accountInput;
	/**
	 * Static single-slot array shared by all instances. onCreateView writes the stored login phone
	 * into slot 0.
	 */
	private static String[] cachedAccounts = {""};
	com.bellenix.app.noneui.cache.AppSettings appData = MyApplication.getUserSession();
	/**
	 * Filled from the session by restoreSavedCredentials. A successful login writes whatever these
	 * fields hold back to the session.
	 */
	String savedAccount, savedPassword;
	private Outting outingRequest;
	/**
	 * The handler calls back into handleMessage, so every result code below arrives here.
	 */
	Handler handler = new Handler(this);
	LoginRegActivity loginActivity = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
		try{
			// A host of another type throws ClassCastException here, which is caught and leaves
			// loginActivity null.
			loginActivity = (LoginRegActivity) activity;
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	/**
	 * Needs accountInput and passwordInput, which are assigned in onCreateView.
	 */
	public void restoreSavedCredentials(){
		savedAccount = MyApplication.getUserSession().getLoginPhone();
		savedPassword = MyApplication.getUserSession().getPasswd();
		accountInput.setText(savedAccount);
		passwordInput.setText(savedPassword);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_login, null);
		view.setOnTouchListener(new LoginTouchHideKeyboardListener(this));
		accountInput = (EditText) view.findViewById(R.id.zhanghao);
		passwordInput = (EditText) view.findViewById(R.id.mima);
		loginButton = (TextView) view.findViewById(R.id.btn_login);
		forgetPswView = (TextView) view.findViewById(R.id.forget_psw);
		forgetPswView.setOnClickListener(new LoginSwitchPageListener(this));
		needRegView = (TextView) view.findViewById(R.id.need_reg);
		needRegView.setOnClickListener(new LoginResetClickListener(this));
		loginHeadView = (ImageView) view.findViewById(R.id.loginhead);
		if(appData.getLoginPhone() != null){
			cachedAccounts[0] = appData.getLoginPhone();
		}
		Spinner spUsers = (Spinner)view.findViewById(R.id.splogin);
		// The account spinner is always hidden.
		spUsers.setVisibility(View.GONE);
		restoreSavedCredentials();
		loginButton.setOnClickListener(new LoginClickListener(this));
		return view;
	}	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		// ACTION_DOWN on any non-EditText view hides the keyboard and consumes the event. Every
		// other event returns false, so normal handling continues.
		if (event.getAction() == MotionEvent.ACTION_DOWN ){
			if(!(v instanceof EditText)){
				AppUtils.hideSoftInput(getActivity());
				consumed = true;
				return consumed;
			}
		}
		return consumed;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the host means later messages skip the dialog and host-based navigation.
		loginActivity = null;
		MyApplication.getInstance().finishLogin();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 24578:
			Boolean loginSuccess = (Boolean)msg.obj;
			// finishLogin runs for both success and failure.
			MyApplication.getInstance().finishLogin();
			if(msg.arg1 == 0 && loginSuccess == true){
				MyApplication.getUserSession().setLoginPhone(savedAccount);
				MyApplication.getUserSession().setPasswd(savedPassword);
				// Reset the local database when another user logs in
				int oldDb = MyApplication.getUserSession().readInt("DB_OWNER_ID", 0);
				// 0 means no owner is stored yet, so the first login records its id without a
				// reset. A different user wipes the database, and what the last one left in
				// memory, before the database task runs.
				if(oldDb == 0){
					MyApplication.getUserSession().saveInt("DB_OWNER_ID", DataStore.getCurrentUserId());
				}else{
					// Example: stored owner 12 and current user 15 lead to a database reset,
					// initConfig, and storing 15. With a stored owner of 15, nothing changes.
					if(oldDb != DataStore.getCurrentUserId()){
						DbRunnable.resetDatabase();
						MyApplication.getInstance().initConfig();
						MyApplication.getUserSession().saveInt("DB_OWNER_ID", DataStore.getCurrentUserId());
					}
				}
				// The database task reports back on the same handler with code 24686.
				MyApplication.getInstance().runDbTask(handler,  24686);
			}else{
				if(loginActivity != null && loginActivity.loadingDialog != null)
					loginActivity.loadingDialog.dismiss();
				// The error toast, text taken from arg1, appears only while the fragment is still
				// added.
				if(this.isAdded()){
					Toast.makeText(MyApplication.getInstance(), HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 24686:
			if(loginActivity != null && loginActivity.loadingDialog != null)
				loginActivity.loadingDialog.dismiss();
			if(msg.arg1 == 0){
				// -1 means no pending outing. Any other value is used as the outing objId, and the
				// break skips the normal navigation.
				if(DataStore.selectedIndex != -1){
					outingRequest = new Outting(0);
					outingRequest.setObjId(DataStore.selectedIndex);
					MyApplication.getVbtsApiManager().getOutingDetail(handler,
						24756, outingRequest, false, null, false);
					break;
				}
				Intent startIntent = null;
				// With no current activity the user goes to MainActivity. Otherwise they go to the
				// tab activity with its id as "huodong_id".
				if(DataStore.getCurrentActivity() == null){
					startIntent = new Intent(MyApplication.getInstance(), MainActivity.class);
				}else{
					startIntent = new Intent(MyApplication.getInstance(), InHuodongTabActivity.class);
					startIntent.putExtra("huodong_id", DataStore.getCurrentActivity().getObjId());
				}
				if(loginActivity != null){
					loginActivity.startActivity(startIntent);
					loginActivity.finish();
				}else{
					// With no host, the intent is started from the service with
					// FLAG_ACTIVITY_NEW_TASK. With no service either, the app finishes, restarts
					// and exits the process.
					BMSShortDataEngine tscService = (BMSShortDataEngine) MyApplication.getService("BMSShortDataEngine");
					if(tscService != null){
					   	startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   	tscService.startActivity(startIntent);
					}else{
						MyApplication.finishAllAndExit();
						MyApplication.restartApp();
						System.exit(0);
					}
				}
			}
			break;
		case 24756:
			// On success the detail screen opens with invite set, and selectedIndex returns to -1
			// so the next login takes the normal path. On failure or with no host, nothing more
			// happens.
			if(msg.arg1 == 0 && loginActivity != null){
				Intent i = new Intent(loginActivity, HuodongDetailActivity.class);
				i.putExtra("outingId", outingRequest.getObjId());
				i.putExtra("invite", true);
				startActivity(i);
				DataStore.selectedIndex = -1;
				loginActivity.finish();
			}
			break;
		default:
			// Unknown codes are logged in hex. Every message returns true, handled or not.
			Logger.log(Logger.levelWarn, "FragmentLogin", String.format("debug unknown msg  0x%x.", msg.what));
		}
		return true;
	}
}
