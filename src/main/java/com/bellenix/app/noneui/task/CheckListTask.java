/*
 * A task of type 4 that holds checklist items, plus three working lists that compareWith fills to
 * describe changes against another copy of the task. compareWith has to run before
 * getNewItemsJson, getSavedItemsJson and getRemovedIds, which only read those lists. Items with
 * object id 0 count as new and all others as saved, while ids found in the other task but not here
 * count as removed. copyFrom either duplicates items or shares them by reference, and assignees
 * are created on demand as ChecklistAssignee.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

import java.util.ArrayList;

import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

public class CheckListTask extends CommonTask{
    public final ArrayList items = new ArrayList(); // List<CheckItem>
    /**
     * These three lists are rebuilt on each compareWith call and hold references to items, not
     * copies.
     */
    private ArrayList newItems = new ArrayList(); // List<CheckItem>
    private ArrayList savedItems = new ArrayList(); // List<CheckItem>
    private ArrayList removedItems = new ArrayList(); // List<CheckItem>

    public CheckListTask(int taskId) {
        super(taskId);
        taskType = 4; // checklist task
    }

    /**
     * Sorts this task's items by id: 0 goes to newItems and any other id to savedItems. Each item
     * of another with a nonzero id that findItemById cannot find here goes to removedItems, and
     * id-0 items there are skipped with a warning. Example: this has ids [0,4] and another has
     * [4,6], giving new [the 0 item], saved [4], removed [6].
     */
    public void compareWith(CheckListTask another) {
        int i;

        newItems.clear();
        savedItems.clear();
        for (i = 0; i < items.size(); i++) {
            if (((CheckItem)items.get(i)).getObjId() == 0) {
                newItems.add(items.get(i));
            }
            else {
                savedItems.add(items.get(i));
            }
        }

        removedItems.clear();
        for (i = 0; i < another.items.size(); i++) {
            if (((CheckItem) another.items.get(i)).getObjId() == 0) {
                Logger.log(Logger.levelWarn, "CheckListTask", "compareChange() invalid item id");
            } else {
                if (findItemById(((CheckItem)another.items.get(i)).getObjId()) == null) {
                    removedItems.add((CheckItem)another.items.get(i));
                }
            }
        }
    }

    /**
     * Copies base fields and items from another, cloning dueDate so the two tasks don't share it;
     * with byRef the item objects are shared, so changes show in both tasks, otherwise each item
     * is duplicated through CheckItem.copy.
     */
    public void copyFrom(CheckListTask another, boolean byRef) {

        setObjId(another.getObjId());
        title = another.title;
        description = another.description;

        dueDate = new DateTime(another.dueDate);

        status = another.status;
        setReminderName(another.getReminderName(), false);
        priority = another.priority;
        setTimeStamp(another.getLocalTimeStamp());
        setServerTimeStamp(another.getServerTimeStamp());

        // items is final, so it is cleared and refilled rather than replaced.
        items.clear();
        if (!byRef) {
            for(int i=0; i<another.items.size(); i++) {
                items.add(((CheckItem)another.items.get(i)).copy());
            }
        }
        else {
            items.addAll(another.items);
        }
    }

    @Override
    public void dump(boolean bIncludeList) {

        if (items.size() == 0) {
            log("CheckListTask.mListItems : size = 0");
        }
        else {
            for (int i = 0; i< items.size(); i++) {
                log(String.format("CheckListTask.mListItems[%d] : ", i));
                ((CheckItem)items.get(i)).dump(bIncludeList);
            }
        }

        super.dump(bIncludeList);
    }

    public ChecklistAssignee getCheckListAssignee(int uid) {
        ChecklistAssignee assignee = (ChecklistAssignee)assignees.get(uid);
        if (assignee == null) {
            assignee = new ChecklistAssignee(this, uid);
            assignees.put(uid, assignee);
        }
        return assignee;
    }

    @Override
    public Assignee getOrCreateAssignee(int uid) {
        return getCheckListAssignee(uid);
    }

    /**
     * Returns the first item whose matchesId accepts objId, or null.
     */
    public CheckItem findItemById(int objId) {
        for(int i=0; i<items.size(); i++) {
            if (((CheckItem)items.get(i)).matchesId(objId)) {
                return ((CheckItem)items.get(i));
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the name that returns the first hit; a null name or no match
     * gives null.
     */
    public CheckItem findItemByName(String itemname) {
        if (itemname != null) {
            for(int i = 0; i<items.size(); i++) {
                if (((CheckItem)items.get(i)).name.compareTo(itemname) == 0) {
                    return ((CheckItem)items.get(i));
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Counts items that report any unchecked entries, not the total number of unchecked entries.
     */
    public int countUnfinished()
    {
        int nUnfinished = 0;
        for (int i = 0; i< items.size(); i++) {
            if (((CheckItem)items.get(i)).getUncheckedCount() != 0) {
               nUnfinished++;
            }
        }
        return nUnfinished;
    }

    /**
     * Counts assignees whose pending count is nonzero; each entry is cast to ChecklistAssignee.
     */
    public int countAssigned()
    {
        int nAssigned = 0;
        for (int i = 0; i< assignees.size(); i++) {
            if (((ChecklistAssignee)assignees.valueAt(i)).getPendingCount() != 0) {
                nAssigned++;
            }
        }
        return nAssigned;
    }

    /**
     * Builds [{"item_name":"...","ids":[...]},...] from newItems, with the name escaped and the
     * text from getAllOwnerIds placed unchanged inside the brackets; returns null when newItems is
     * empty.
     */
    public String getNewItemsJson() {
        String jsonArray = null;

        for (int i=0; i<newItems.size(); i++) {
            CheckItem item = (CheckItem)newItems.get(i);
            String ids = item.getAllOwnerIds();
            String json = String.format("{\"item_name\":\"%s\",\"ids\":[%s]}", escapeJson(item.getName()), ids);

            if (jsonArray == null) {
                jsonArray = json;
            }
            else {
                jsonArray += "," + json;
            }
        }

        if (jsonArray != null) {
            jsonArray = "[" + jsonArray + "]";
        }

        return jsonArray;
    }

    /**
     * Same as getNewItemsJson but reads savedItems and puts the numeric item_id ahead of the name.
     */
    public String getSavedItemsJson() {
        String jsonArray = null;

        for (int i=0; i<savedItems.size(); i++) {
            CheckItem item = (CheckItem)savedItems.get(i);
            String ids = item.getAllOwnerIds();
            String json = String.format("{\"item_id\":%d,\"item_name\":\"%s\",\"ids\":[%s]}", item.getObjId(), escapeJson(item.getName()), ids);

            if (jsonArray == null) {
                jsonArray = json;
            }
            else {
                jsonArray += "," + json;
            }
        }

        if (jsonArray != null) {
            jsonArray = "[" + jsonArray + "]";
        }

        return jsonArray;
    }


    /**
     * Comma-separated object ids of removedItems, for example "6,11"; returns null when the list
     * is empty.
     */
    public String getRemovedIds() {
        String ids = null;

        for (int i=0; i<removedItems.size(); i++) {
            CheckItem item = (CheckItem)removedItems.get(i);

            if (ids == null) {
                ids = String.valueOf(item.getObjId());
            }
            else {
                ids += "," + String.valueOf(item.getObjId());
            }
        }

        return ids;
    }

    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
