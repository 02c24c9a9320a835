/*
 * Models one entry of a checklist task and records, per person id, whether that person has checked
 * it, in a SparseBooleanArray. The constructors that take a name insert the item into the owning
 * task's item list, but the bare constructor does not. addOwner, clearOwner and delete keep both
 * sides in step: they update this item's map and the matching ChecklistAssignee's item list in the
 * task's assignees array. Owner ids arrive as comma-separated strings, which are parsed by
 * wrapping them in brackets as a JSON array, and leave through the getOwnerIds methods.
 */
package com.bellenix.app.noneui.task;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.Logger;

public class CheckItem extends BmsObject {
	
	/**
	 * Leaves the item out of outting.items, which is why copy() builds its clone with this
	 * constructor.
	 */
	public CheckItem(CheckListTask outting) {
		super(80);
		this.outing = outting;
		setObjId(0);
	}

	public CheckItem(CheckListTask outing, String name) {
		super(80);
		this.outing = outing;
		setObjId(0);
		this.name = name;
		this.outing.items.add(this);
	}

	/**
	 * pos must lie between 0 and the list size, or ArrayList.add throws IndexOutOfBoundsException.
	 */
	public CheckItem(CheckListTask outting, String name, int pos) {
		super(80);
		this.outing = outting;
		setObjId(0);
		this.name = name;
		this.outing.items.add(pos, this);
	}
	
	public void setName(String name, boolean notify) {
		this.name = name;
	}
	
	public void setOwners(String ownerIds, boolean checked) {
		if (ownerIds != null) {
			JSONArray jsonArray;
			try {
				// Wrapping in brackets lets an id string such as "3, 7" parse as the JSON array
				// [3, 7]; each id then goes to setOwner with the same checked flag.
				jsonArray = new JSONArray("[" + ownerIds + "]");
				for (int i=0; i<jsonArray.length(); ++i) {
					int perId = jsonArray.getInt(i);
					CheckItem.this.setOwner(perId, checked);
				}
			} catch (JSONException e) {
				Logger.log(Logger.LEVEL_WARN, "CheckListTask", "setOwners JSON Exception: " + ownerIds);
			}
		}
	}
	
	public void delete() {
		outing.items.remove(this);
		// Walks backwards because removeItem drops an assignee from the task's assignees once its
		// last item goes, which shifts the later indexes.
		for (int i = outing.assignees.size() - 1; i >= 0; --i) {
			ChecklistAssignee er = (ChecklistAssignee) outing.assignees.valueAt(i);
			
			if (er.containsItem(this)) {
				er.removeItem(this);
			}
		}
	}
	
	public boolean isChecked(int perId) {
		// SparseBooleanArray.get returns false for an absent key, so a non-owner reads as
		// unchecked.
		return itemOwners.get(perId);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Joins matching keys with ", " in ascending key order, e.g. {3:true, 5:false, 9:true} with
	 * true gives "3, 9"; null, not an empty string, when none match.
	 */
	public String getOwnerIdsWithValue(boolean checked) {
		String ownerString = null;
		for (int i=0; i<itemOwners.size(); ++i) {
			if (itemOwners.valueAt(i) == checked) {
				if (ownerString == null) {
					ownerString = String.valueOf(itemOwners.keyAt(i));
				} else {
					ownerString += ", " + String.valueOf(itemOwners.keyAt(i));
				}
			}
		}
		return ownerString;
	}
	
	public String getAllOwnerIds() {
		String ownerString = null;
		for (int i=0; i<itemOwners.size(); ++i) {
			if (ownerString == null) {
				ownerString = String.valueOf(itemOwners.keyAt(i));
			} else {
				ownerString += ", " + String.valueOf(itemOwners.keyAt(i));
			}
		}
		return ownerString;
	}
	
	/**
	 * Only writes the map and does not add the item to the assignee's list; a true value also sets
	 * an existing assignee to status 4.
	 */
	public void setOwner(int perId, boolean checked) {
		itemOwners.put(perId, checked);
		if (checked) {
			ChecklistAssignee hp = (ChecklistAssignee) outing.assignees.get(perId);
			if (hp != null) {
				// status 4: joined
				hp.setStatus(4);
			}
		}
	}
	
	public void addOwner(int key) {
		// check if already added
		boolean found = false;
		for (int i=0; i<itemOwners.size(); ++i) {
			if ( itemOwners.keyAt(i) == key) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			itemOwners.put(key, false);
			
			// add to person
			ChecklistAssignee Person = (ChecklistAssignee) outing.assignees.get(key);
			if (Person == null) {
				Person = outing.getCheckListAssignee(key);
			}
			// addItem appends without checking, so this guard keeps the item from being listed
			// twice.
			if (!Person.containsItem(this)) {
				Person.addItem(this);
			}
		}
	}
	
	public boolean hasOwner(int key) {
		return itemOwners.indexOfKey(key) >= 0;
	}
	
	/**
	 * Keeps only owners who checked the item and whose assignee is active, so missing ids and
	 * status-16 entries are skipped.
	 */
	public ArrayList<ChecklistAssignee> getOwners() {
		ArrayList<ChecklistAssignee> owners = new ArrayList<ChecklistAssignee>();
		
		for (int i=0; i<itemOwners.size(); ++i) {
			if (itemOwners.valueAt(i)) {
				ChecklistAssignee hp = (ChecklistAssignee)outing.getActiveAssignee(itemOwners.keyAt(i));
				if (hp != null) {
					owners.add(hp);
				}
			}
		}
		
		return owners;
	}
	
	public int getOwnerCount() {
		return itemOwners.size();
	}

	public int getUncheckedCount() {
		int uncheckedCount = 0;
		
		for (int i=0; i<itemOwners.size(); ++i) {
			if (!itemOwners.valueAt(i)) {
				++uncheckedCount;
			}
		}
		
		return uncheckedCount;
	}

	/**
	 * May also drop the assignee from the task when this was its last item.
	 */
	public void clearOwner(int perId, boolean checked) {
		itemOwners.delete(perId);
		ChecklistAssignee hp = (ChecklistAssignee) outing.assignees.get(perId);
		if (hp != null) {
			hp.removeItem(this);
		}
	}
	
	@Override
	public void dump(boolean extended) {
		DbDumper.log("ChkItem.mName : " + name);
		if (itemOwners.size() == 0) {
			DbDumper.log("ChkItem.mItemOwners : size = 0");
		} else {
			for (int i=0; i<itemOwners.size(); ++i) {
				DbDumper.log(String.format("ChkItem.mItemOwners[%d](key %d, value %s) : ", i, itemOwners.keyAt(i), itemOwners.valueAt(i)+""));
			}
		}
		
		super.dump(extended);
	}
	
	/**
	 * The clone shares the task but is not in its item list; its owner map is rebuilt entry by
	 * entry, so later edits to either map stay separate.
	 */
	public CheckItem copy() {
		CheckItem newItem = new CheckItem(outing);
		newItem.name = name;
		newItem.setObjId(getObjId());
		
		for (int i=0; i<itemOwners.size(); ++i) {
			newItem.itemOwners.put(itemOwners.keyAt(i), itemOwners.valueAt(i));
		}
		return newItem;
	}
	
	/** name */
	String name = null;
	final CheckListTask outing;
	/** key: person id, value: whether this item is checked by this person */
	public SparseBooleanArray itemOwners = new SparseBooleanArray();
}
