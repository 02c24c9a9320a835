/*
 * Main-thread handler for the result of an invite request: message code 1 ends the invite screen,
 * first toasting a failure with the API error text when arg1 is non-zero.
 */
package com.bellenix.app.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bellenix.app.noneui.VBTSAPI.HttpApi;

class InviteResultHandler extends Handler {
	final HuodongInvitePengyou activity;
	 InviteResultHandler(HuodongInvitePengyou hInvitePengyou)
	 {
		  super();
		  activity = hInvitePengyou;
	 }
	 
	 @Override
	 public void handleMessage(Message msg) {
	     switch (msg.what) {
		     case 1:
		    	 // arg1 carries the error code; zero skips the toast and just finishes.
		    	 if (msg.arg1 != 0) {
		    		String result = HttpApi.getErrorStr(msg.arg1);
	                Toast.makeText(activity.getApplicationContext(), "邀请失败，请稍后再试" + "\r\n" + result, Toast.LENGTH_SHORT).show();
		    	 }
	             activity.finish();
	             break;
	     }
	 }		

}
