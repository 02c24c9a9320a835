/*
 * Builds the task people picker's result: profile ids of the items the adapter reports under
 * states 1 and 2, ids of all selected items, the selected count and, if set, the checklist row
 * number. It then returns RESULT_OK and closes.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.view.View;

import com.bellenix.app.contact.ContactItem;

import java.util.ArrayList;

class SelectTaskDoneListener
  implements View.OnClickListener
{
  SelectTaskDoneListener(SelectTaskPeopleActivity t)
  {
    activity = t;
  }

  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent();

    // State 1 feeds INTENT_PARAM_NEW_SELECT; items whose profiles have ids 7 and 9 give the array
    // {7, 9}.
    ArrayList<ContactItem> newlySelectedItems = activity.peopleAdapter.getSelectedByState(1);
    // Each id array is put only when it is non-empty, so a receiver must treat a missing extra as
    // no ids.
    if (newlySelectedItems.size() != 0)
    {
      int[] profileIds = new int[newlySelectedItems.size()];
      for (int i = 0; i < newlySelectedItems.size(); i++)
        profileIds[i] = ((ContactItem)newlySelectedItems.get(i)).profile.getId();
      intent.putExtra("INTENT_PARAM_NEW_SELECT", profileIds);
    }

    ArrayList<ContactItem> newlyUnselectedItems = activity.peopleAdapter.getSelectedByState(2);
    if (newlyUnselectedItems.size() != 0)
    {
      int[] profileIds = new int[newlyUnselectedItems.size()];
      for (int i = 0; i < newlyUnselectedItems.size(); i++)
        profileIds[i] = ((ContactItem)newlyUnselectedItems.get(i)).profile.getId();
      intent.putExtra("INTENT_PARAM_NEW_UNSELECT", profileIds);
    }

    ArrayList<ContactItem> allSelectedItems = activity.peopleAdapter.getSelected();
    if (allSelectedItems.size() != 0)
    {
      int[] profileIds = new int[allSelectedItems.size()];
      for (int i = 0; i < allSelectedItems.size(); i++)
        profileIds[i] = ((ContactItem)allSelectedItems.get(i)).profile.getId();
      intent.putExtra("INTENT_PARAM_SELECTED_LIST", profileIds);
    }
    // The count is always put, even when it is 0.
    intent.putExtra("INTENT_PARAM_ALL_SELECTED", activity.peopleAdapter.getSelectedCount());

    // -1 marks no checklist row, and in that case the extra is left out.
    if (activity.checklistItemNo != -1)
    {
      intent.putExtra("INTENT_PARAM_CHKLIST_ITEM_NO", activity.checklistItemNo);
    }

    // -1 is Activity.RESULT_OK.
    activity.setResult(-1, intent);
    activity.finish();
  }

  final SelectTaskPeopleActivity activity;
}
