/*
 * Opens the people picker for one checklist row, passing the row's current owners, the outing id,
 * and the row's number and title.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.view.View;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckItem;

class OpenTaskPeopleListener
  implements View.OnClickListener
{
  OpenTaskPeopleListener(TaskCreateCheckListActivity t)
  {
    activity = t;
  }

  @Override
  public void onClick(View v)
  {
    Intent intent;
    // The row index from the tapped control's parent also indexes task.items.
    int itemNo = activity.itemContainer.indexOfChild((View)v.getParent());
    CheckItem checklistItem = (CheckItem)activity.task.items.get(itemNo);
    intent = new Intent(MyApplication.getInstance(), SelectTaskPeopleActivity.class);
    intent.putExtra("INTENT_PARAM_SELECTED_LIST", checklistItem.getAllOwnerIds());
    intent.putExtra("INTENT_PARAM_INCLUDE_ME", true);
    intent.putExtra("INTENT_PARAM_HDID", activity.task.outingId);
    intent.putExtra("INTENT_PARAM_CAN_SELECT_ME", true);
    // The picker's done listener sends INTENT_PARAM_CHKLIST_ITEM_NO back when its checklistItemNo
    // is not -1, so the result can be matched to this row.
    intent.putExtra("INTENT_PARAM_CHKLIST_ITEM_NO", itemNo);
    intent.putExtra("INTENT_PARAM_CHKLIST_ITEM_TITLE", activity.readItemText(itemNo));

    // The result returns to the activity's onActivityResult under request code 0x1400, which is
    // 5120.
    activity.startActivityForResult(intent, 0x1400);
  }

  final TaskCreateCheckListActivity activity;
}
