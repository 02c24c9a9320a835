/*
 * Checks the phone numbers typed into the invite dialog and either submits them or keeps the
 * dialog open for correction. It first sets the dialog's mShowing flag to false, so the automatic
 * dismiss after the button press does nothing. Text that passes owner.isNumeric is sent as an
 * invite for the cached outing, then mShowing is set back to true and the dialog dismissed. Other
 * text clears the field, shakes it and shows a toast.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

import java.lang.reflect.Field;

class InvitePhoneNumberListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;
    final EditText phoneInput;

    InvitePhoneNumberListener(FragmentInHuodongDetail owner, EditText phoneInput) {
        this.owner = owner;
        this.phoneInput = phoneInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框未关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text is passed to outingInvite exactly as typed, separators included.
        String inviteText = phoneInput.getText().toString();
        if (owner.isNumeric(inviteText)) {
            // 提交并关闭dialog
            Outting updateActivity = (Outting) DataStore.activities
                    .get(owner.huodong.getOuting().getId());
            MyApplication.getVbtsApiManager().outingInvite(
                    owner.handler, 24676, updateActivity, inviteText, true,
                    "我加入了你也来吧", false);

            // mShowing must be restored to true here, otherwise the dismiss below would leave the
            // dialog on screen after a valid submit.
            try {
                Field field = dialog.getClass().getSuperclass()
                        .getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为true，表示对话框关闭
                field.set(dialog, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        } else {
            // 重新输入
            phoneInput.setText("");
            // What input is accepted is decided only by owner.isNumeric; this hint and the toast
            // text just guide the user.
            phoneInput.setHint("输入电话号码，多个号码以空格分开");
            Animation errorAnimation = AnimationUtils.loadAnimation(
                    owner.activity, R.anim.shake);
            phoneInput.startAnimation(errorAnimation);
            Toast.makeText(owner.activity, "输入格式不正确，只能输入电话号码和逗号",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
