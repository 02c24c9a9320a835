/*
 * Runs the password-reset screen: onCreateView inflates the layout, wires the reset, get-code and
 * back listeners, and fills the account box from the session's login phone. Results come back as
 * messages on a handler that calls handleMessage. Codes 24604 and 24605 carry a status in arg1,
 * where 0 is treated as success and any other value is shown through HttpApi.getErrorStr. The host
 * activity is held only between onAttach and onDetach, so a late reply cannot use a detached host.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;

public class FragmentForgetPsw extends SherlockFragment implements Handler.Callback {
	EditText accountInput, newPswInput, codeInput;
	private TextView resetButton;
	private TextView haveAccountView;
	private Button getCodeButton;
	String savedAccount;

	public ProgressBar progressBar;

	String lastPhone;

	Activity activity;

	String lastCode;

	String password;

	/**
	 * Built with this fragment as its callback, so any message sent here is handled by
	 * handleMessage on the looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler(this);

	/**
	 * Checks length only: any 11-character string passes, digits or not, and a 10-character one
	 * fails. A null account throws NullPointerException.
	 */
	boolean isValidPhone( String account ) {
		if( account.length() >= 11 ) {
			return true;
		}
		else {
			return false;
		}
	}

	void showToast( String text ) {
		// Uses the application context, so the toast can still be shown after the fragment has
		// lost its activity.
		Toast.makeText( MyApplication.getInstance(), text, Toast.LENGTH_SHORT ).show();
	}

	@Override
	public boolean handleMessage( Message msg ) {
		switch( msg.what ) {
			case 24604 :
				if( msg.arg1 == 0 ) {
					// The cast needs the fragment to be attached, because onDetach sets activity
					// to null. On success it moves a still attached host to page 1.
					showToast("密码重置成功");
					if( activity != null ) {
						((LoginRegActivity) activity).showPage(1);
					}
				}
				else {
					// A nonzero arg1 is passed to HttpApi.getErrorStr and that text is shown as
					// the failure message.
					showToast( HttpApi.getErrorStr( msg.arg1 ) );
				}
				break;
			case 24605 :
				if( msg.arg1 == 0 ) {
					showToast("验证码已发送给手机");
				}
				else {
					showToast("验证码获取失败，请重新获取\r\n" + HttpApi.getErrorStr( msg.arg1 ) );
				}
				// Runs after either outcome of 24605. The 24604 branch never touches the progress
				// bar.
				progressBar.setVisibility(View.INVISIBLE );
				break;
			default :
				// Unknown codes are shown only when debug logging is on, formatted in hex.
				if( MyApplication.debugLogging ) {
					showToast( String.format( "debug unknown msg  0x%x.", msg.what ) );
				}
		}
		// Returns true for every code, including unknown ones, so the Handler's own handleMessage
		// is never called.
		return true;
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		this.activity = activity;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		View baseLayout = inflater.inflate( R.layout.fragment_forget_psw, null);
		baseLayout.setOnTouchListener( new ForgetPswTouchListener(this) );
		accountInput = (EditText) baseLayout.findViewById(R.id.account );
		newPswInput = (EditText) baseLayout.findViewById( R.id.newpsw );
		codeInput = (EditText) baseLayout.findViewById(R.id.code);
		resetButton = (TextView) baseLayout.findViewById(R.id.btn_reset);
		haveAccountView = (TextView) baseLayout.findViewById( R.id.have_psw );
		haveAccountView.setOnClickListener( new ForgetPswBackListener(this) );
		progressBar = (ProgressBar) baseLayout.findViewById( R.id.fp_progressbar );
		getCodeButton = ((Button) baseLayout.findViewById(R.id.get_code));
		getCodeButton.setOnClickListener( new ForgetPswSubmitListener(this) );
		savedAccount = MyApplication.getUserSession().getLoginPhone();
		// The account box stays empty when the session has no saved login phone.
		if ( savedAccount != null ) {
			accountInput.setText(savedAccount);
		}
		resetButton.setOnClickListener(new ForgetPswClickListener(this));
		return baseLayout;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared here so the null check in handleMessage skips the LoginRegActivity cast after
		// detach.
		activity = null;
	}

}
