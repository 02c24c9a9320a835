/*
 * Alternates the select-all button between selecting every contact and inverting the selection,
 * with allowSelectMe deciding which happens.
 */
package com.bellenix.app.activity;

import android.view.View;

class SelectPengyouToggleListener
  implements View.OnClickListener
{
  SelectPengyouToggleListener(SelectPengyouPopupActivity t)
  {
    activity = t;
  }

  @Override
  public void onClick(View v)
  {
    // Both branches flip the flag, so presses alternate: with the flag true, one press selects all
    // and the next inverts.
    if (activity.allowSelectMe)
    {
      activity.allowSelectMe = false;
      activity.contactAdapter.selectAll();
      activity.selectAllView.setText("反选");
    }
    else
    {
      activity.allowSelectMe = true;
      activity.contactAdapter.invertSelection();
      activity.selectAllView.setText("全选");
    }
  }

  final SelectPengyouPopupActivity activity;
}
