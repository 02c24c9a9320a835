/*
 * Removes a vote option row when its delete control is tapped, relabels the remaining options
 * except the last child, then tells the activity the options changed.
 */
package com.bellenix.app.activity;

import android.view.View;

class DeleteVoteItemListener
  implements View.OnClickListener
{
  DeleteVoteItemListener(TaskCreateVoteActivity t)
  {
    activity = t;
  }

  @Override
  public void onClick(View v)
  {
    // The index comes from the control's parent, so the control must sit directly in the row.
    int itemNo = activity.itemContainer.indexOfChild((View)v.getParent());
    activity.itemContainer.removeViewAt(itemNo);

    for (int i = 0; i < activity.itemContainer.getChildCount() - 1; i++) {
      activity.relabelOption(i);
    }

    activity.onOptionsChanged();
  }

  final TaskCreateVoteActivity activity;
}
