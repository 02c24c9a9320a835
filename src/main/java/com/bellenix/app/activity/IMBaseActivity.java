/*
 * Base activity that tells the chat SDK's manager whenever any subclass screen resumes.
 */
package com.bellenix.app.activity;

import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;

public class IMBaseActivity extends FragmentActivity{
    @Override
    protected void onResume() {
        super.onResume();
        EMChatManager.getInstance().activityResumed();
    }
}
