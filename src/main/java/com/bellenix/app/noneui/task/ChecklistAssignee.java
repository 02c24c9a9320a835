/*
 * Extends Assignee with the checklist items assigned to one person in a CheckListTask. Item ids
 * arrive as a comma-separated string and are resolved through the task's findItemById. They leave
 * as comma-separated strings, optionally filtered by checked state. That state is not stored here:
 * each CheckItem's owner map is read with this assignee's uid. Dropping the last item removes the
 * assignee from the task's assignees array.
 */
package com.bellenix.app.noneui.task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.Logger;

public class ChecklistAssignee extends Assignee {
	public ChecklistAssignee(CheckListTask outing, int uid) {
		super(uid);
		this.outing = outing;
	}

	public void setMyItems(String chkItems) {
		JSONArray ja;
		if (chkItems == null) {
			return;
		}
		
		try {
			// Ids that resolve to no item are skipped and duplicates are ignored; a malformed
			// element stops parsing but keeps the items added before it.
			ja = new JSONArray("[" + chkItems + "]");
			for (int i=0; i<ja.length(); ++i) {
				int itemId = ja.getInt(i);
				CheckItem ci = outing.findItemById(itemId);
				if (ci != null) {
					if (!containsItem(ci)) {
						addItem(ci);
					}
				}
			}
		} catch (JSONException e) {
			Logger.log(Logger.LEVEL_WARN, "CheckListTask", "setMyItems JSON exception: " + chkItems);
		}
	}

	public int getPendingCount() {
		int totalCount = 0;
		for (int i=0; i<myItems.size(); ++i) {
			CheckItem ci = myItems.get(i);
			if (!ci.isChecked(getUid())) {
				++totalCount;
			}
		}
		return totalCount;
	}

	/**
	 * An assignee left with no items is removed from the task under its uid, so code iterating
	 * assignees must expect the array to shrink.
	 */
	public void removeItem(CheckItem item) {
		if (item != null) {
			myItems.remove(item);
			if (myItems.size() == 0) {
				this.outing.assignees.remove(this.getUid());
			}
		}
	}

	@Override
	public void logState(boolean extended) {
		if (myItems.size() == 0) {
			DbDumper.log("ChkListnee.mMyItems : size = 0");
		} else {
			for (int i=0; i<myItems.size(); ++i) {
				DbDumper.log(String.format("ChkListnee.mMyItems[%d] : ", i));
				myItems.get(i).dump(extended);
			}
		}
		
		super.logState(extended);
	}

	public void addItem(CheckItem item) {
		if (item != null) {	
			myItems.add(item);
		}
	}

	/**
	 * Joins with "," and no space, unlike CheckItem's ", "; null for an empty list.
	 */
	public String getItemIds() {
		String itemIdsStr = null;
		
		for (CheckItem ci : myItems) {
			if (itemIdsStr == null) {
				itemIdsStr = String.valueOf(ci.getObjId());
			} else {
				itemIdsStr += "," + String.valueOf(ci.getObjId());
			}
		}
		
		return itemIdsStr;
	}
	
	/**
	 * E.g. item 11 checked and item 12 unchecked, with checked false, gives "12"; null when
	 * nothing matches.
	 */
	public String getItemIdsByFlag(boolean checked) {
		String itemIdsStr = null;
		
		for (int i=0; i<myItems.size(); ++i) {
			CheckItem ci = myItems.get(i);
			if (ci != null) {
				boolean checkedFlag = ci.isChecked(getUid());
				if (checkedFlag == checked) {
					if (itemIdsStr == null) {
						itemIdsStr = String.valueOf(ci.getObjId());
					} else {
						itemIdsStr += "," + String.valueOf(ci.getObjId());
					}
				}
			}
		}
		
		return itemIdsStr;
	}

	public boolean containsItem(CheckItem ci) {
		return myItems.contains(ci);
	}

	final CheckListTask outing;
	final ArrayList<CheckItem> myItems = new ArrayList<CheckItem>();	
}
