/*
 * Confirm handler for the registration profile dialog: it stores the avatar, nickname, signature
 * and gender on the current user, then returns to the startup flow and closes the dialog.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bellenix.app.noneui.cache.DataStore;

import java.lang.reflect.Field;

class RegisterConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    final LoginRegActivity activity;
    final Bitmap avatar;
    final EditText nicknameEdit;
    final EditText signatureEdit;
    final RadioButton genderRadio;

    RegisterConfirmClickListener(final LoginRegActivity loginRegActivity, Bitmap bitmap, EditText editText, EditText editText1, RadioButton radioButton) {
        activity = loginRegActivity;
        avatar = bitmap;
        nicknameEdit = editText;
        signatureEdit = editText1;
        genderRadio = radioButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Looked up on the dialog's direct superclass; any failure is printed and the profile
            // is still saved.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss()能关闭对话框
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a picked avatar the stored head picture is left as it was.
        if (avatar != null) {
            DataStore.getCurrentUser().savePic(avatar, "profilehead.jpg", true);
        }
        // Text is saved as entered, including an empty string.
        DataStore.getCurrentUser().setDisplayName(nicknameEdit.getText().toString());
        DataStore.getCurrentUser().setDescription(signatureEdit.getText().toString());
        // The single radio decides gender: checked gives "f", anything else, including no choice,
        // gives "m".
        if (genderRadio.isChecked()) {
            DataStore.getCurrentUser().setGender("f");
        } else {
            DataStore.getCurrentUser().setGender("m");
        }
        activity.returnToStartup(true);
        dialog.dismiss();
    }
}
