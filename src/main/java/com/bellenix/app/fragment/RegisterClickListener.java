/*
 * Starts registration from the form. It reads the account, password and code, writes them to the
 * config and checks them in order. If every check passes, it calls authRegister with the
 * activity's handler and shows the loading dialog.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.widget.Toast;

import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.LoadingDialog;

class RegisterClickListener implements View.OnClickListener {
	final FragmentReg reg;
	
	RegisterClickListener(FragmentReg reg) {
		this.reg = reg;
	}
	
	@Override
	public void onClick(View v) {
	    reg.pendingAccount = reg.accountEdit.getText().toString();
        reg.pendingPassword = reg.passwordEdit.getText().toString();
        reg.pendingCode = reg.codeEdit.getText().toString();
        
        // The config is written before any check, so rejected input is still saved as the login
        // phone, password and code value.
        MyApplication.getConfig().setLoginPhone(reg.pendingAccount);
        MyApplication.getConfig().setPassword(reg.pendingPassword);
        MyApplication.getConfig().setHuanXIdValue(reg.pendingCode);
        
        
        // The checks run phone, then password, then code, and the first failure shows a toast and
        // returns. With no host activity, the phone and password checks are passed over and only
        // the code check applies.
        if (!reg.isValidPhone(reg.pendingAccount) && reg.activity != null) {
            Toast.makeText(reg.activity.getApplicationContext(), "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else if ((reg.pendingPassword == null || reg.pendingPassword.length() == 0) && reg.activity != null) {
      	    Toast.makeText(reg.activity.getApplicationContext(), "请设置密码", Toast.LENGTH_SHORT).show();
      	    return;
      	} else if (reg.pendingCode != null && reg.pendingCode.length() != 0) {
      	    // all fields are filled in, go on with registration
      	} else {
      		// A null or empty code leads here, and the toast asks for an invitation code.
      		Toast.makeText(reg.getActivity().getApplicationContext(), "请输入邀请码", Toast.LENGTH_SHORT).show();
      	    return;
      	}
        
        LoginRegActivity activity = (LoginRegActivity)reg.activity;
        
        // Nothing is sent without a host activity. The handler comes from that activity, and the
        // loading dialog is created once and then reused.
        if(activity != null){
            MyApplication.getWebClient().authRegister(((LoginRegActivity)reg.activity).getHandler(), 24577);
            if(activity.loadingDialog == null)
            	activity.loadingDialog = new LoadingDialog(reg.getActivity(), 2);
            activity.loadingDialog.show();
        }
	}
}
