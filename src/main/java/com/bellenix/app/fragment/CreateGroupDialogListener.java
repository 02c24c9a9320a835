/*
 * Handles the confirm button of the create-group dialog. An empty name keeps the dialog open and
 * marks the name field with a red hint and a shake. Otherwise a group is built from the outing id,
 * the members selected in the member adapter and the typed name and description. The group is sent
 * to the API manager with the fragment's handler, and a progress dialog is stored on the fragment.
 * The create-group result runnables dismiss that dialog later.
 */
package com.bellenix.app.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.group.BmsGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 创建群组的对话框事件监听
 */
class CreateGroupDialogListener implements DialogInterface.OnClickListener {
  private final IMChatAllHistoryFragment fragment;
  private final EditText nameEdit;
  private final EditText descEdit;

  CreateGroupDialogListener(IMChatAllHistoryFragment fragment, EditText nameEdit, EditText descEdit) {
    this.fragment = fragment;
    this.nameEdit = nameEdit;
    this.descEdit = descEdit;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only an exactly empty name is rejected, so a name made of spaces is accepted.
    if (nameEdit.getText().toString().equals("")) {
      try { // 设置使对话框不关闭
        // Clearing mShowing on the dialog's superclass through reflection makes the dismiss that
        // follows the click skip this dialog, so the user can retry. A failure is only printed.
        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
        field.setAccessible(true);
        field.set(dialog, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      nameEdit.setHint("请输入组名");
      nameEdit.setHintTextColor(fragment.getResources().getColor(R.color.red));
      Animation animation = AnimationUtils.loadAnimation(fragment.activity, R.anim.shake);
      nameEdit.startAnimation(animation);
    } else {
      // The outing id given here ties the new group to the current outing.
      BmsGroup group = new BmsGroup(fragment.huodong.getOuting().getId());
      for (ContactItem contact : (ArrayList<ContactItem>) fragment.groupMemberAdapter.getSelected()) {
        group.addMember(contact.profile.getId());
      }
      group.name = nameEdit.getText().toString();
      group.description = descEdit.getText().toString();
      String inviteMsg = "邀请您加入群组 " + group.name;
      MyApplication.getVbtsApiManager().createGroup(fragment.handler, group, 1, true, inviteMsg, false);
      fragment.progressDialog = new ProgressDialog(fragment.activity);
      fragment.progressDialog.setMessage("正在创建群组...");
      fragment.progressDialog.setCanceledOnTouchOutside(false);
      fragment.progressDialog.show();
      try {
        // mShowing must be true again before dismiss, because dismiss otherwise treats the dialog
        // as already hidden and leaves it on screen.
        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
        field.setAccessible(true);
        field.set(dialog, true);
      } catch (Exception e) {
        e.printStackTrace();
      }
      dialog.dismiss();
    }
  }
}
