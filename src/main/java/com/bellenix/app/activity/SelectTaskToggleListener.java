/*
 * Alternates the select-all button between selecting every person and inverting the selection,
 * with autoSelect deciding which happens.
 */
package com.bellenix.app.activity;

import android.view.View;

class SelectTaskToggleListener
  implements View.OnClickListener
{
  SelectTaskToggleListener(SelectTaskPeopleActivity t)
  {
    activity = t;
  }

  @Override
  public void onClick(View v)
  {
    // Both branches flip the flag, so presses alternate: with the flag true, one press selects all
    // and the next inverts.
    if (activity.autoSelect)
    {
      activity.autoSelect = false;
      activity.peopleAdapter.selectAll();
      activity.selectAllView.setText("反选");
    }
    else
    {
      activity.autoSelect = true;
      activity.peopleAdapter.invertSelection();
      activity.selectAllView.setText("全选");
    }
  }

  final SelectTaskPeopleActivity activity;
}
