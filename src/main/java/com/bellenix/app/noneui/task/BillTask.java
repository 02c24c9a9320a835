/*
 * A task of type 3 that keeps its bills in two places: under each biller's BillAssignee and in a
 * task-wide list ordered by object id. getOrCreateAssignee creates assignees on demand as
 * BillAssignee, and Bill.link and recalcTotals rely on that when they cast entries of assignees.
 * insertBill keeps the list sorted with no repeated ids, and recalcTotals unlinks every bill and
 * resets each assignee.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

import java.util.ArrayList;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class BillTask extends CommonTask {
    public int totalCost = 0;
    public int totalIncome = 0;
    public int totalBalance = 0;
    /**
     * Kept in ascending object-id order by insertBill; Bill.unlink removes entries.
     */
    public final ArrayList bills = new ArrayList(); // List<Bill>

    public BillTask(int taskId) {
        super(taskId);
        taskType = 3; // bill task
    }

    public Bill getBill(int biller, int billId) {
        BillAssignee billnee = (BillAssignee)getActiveAssignee(biller);
        if (billnee == null) {
            Logger.log(Logger.levelWarn, "BillTask", "getBill(biller, billid), invalid biller.");
            return null;
        }
        return billnee.getBill(billId);
    }

    /**
     * Inserts while keeping ascending id order, and a bill with an equal id is removed so the new
     * one takes its slot; reverse scans from the front, otherwise from the back. Example, ids
     * [2,5,9] and a new 5 scanned from the front: index 1 matches, the old 5 is removed and the
     * new bill goes in at 1. A new 7 scanned from the back: 9 is not smaller, 5 is, so i becomes 2
     * and the result is [2,5,7,9].
     */
    public void insertBill(Bill bill, ArrayList bills, boolean reverse) {
        int i;
        if (reverse) {
            for (i = 0; ; i++) {
                if (i >= bills.size()) {
                    // no larger id found: insert at the end
                    i = bills.size();
                    break;
                }
                if (bill.getObjId() < ((Bill) bills.get(i)).getObjId()) {
                    break;
                } else if (bill.getObjId() == ((Bill) bills.get(i)).getObjId()) {
                    bills.remove(i);
                    break;
                }
            }
        }
        else {
            for(i=bills.size()-1; i>=0; i--) {
                if (bill.getObjId() > ((Bill) bills.get(i)).getObjId()) {
                    i++;
                    break;
                } else if (bill.getObjId() == ((Bill) bills.get(i)).getObjId()) {
                    bills.remove(i);
                    break;
                }
            }

            // When the back scan finds no smaller id, the loop ends at -1, which means insert at
            // the front; an empty list also reaches here with -1.
            i = (i < 0) ? 0 : i;
        }
        bills.add(i, bill);
    }

    @Override
    public void dump(boolean bIncludeList) {
        log("BillTask.mTotalCost : "+String.valueOf(totalCost));
        log("BillTask.mTotalIncome : "+String.valueOf(totalIncome));
        log("BillTask.mTotalBalance : "+String.valueOf(totalBalance));
        if (bills.size() == 0) {
            log("BillTask.bills : size = 0");
        }
        else {
            for (int i = 0; i< bills.size(); i++) {
                log(String.format("BillTask.bills[%d] : ", i));
                ((Bill)bills.get(i)).dump(bIncludeList);
            }
        }
        super.dump(bIncludeList);
    }

    /**
     * Creates and stores a BillAssignee on the first request, so later calls with the same uid
     * return that object.
     */
    public BillAssignee getBillAssignee(int uid) {
        BillAssignee billnee = (BillAssignee)assignees.get(uid);
        if (billnee == null) {
            billnee = new BillAssignee(this, uid);
            assignees.put(uid, billnee);
        }
        return billnee;
    }

    @Override
    public Assignee getOrCreateAssignee(int uid) {
        return getBillAssignee(uid);
    }

    /**
     * Returns a fresh, unregistered bill with the current user as biller, or null when
     * getActiveAssignee has no entry for that user.
     */
    public Bill getMyBill() {
        BillAssignee billnee = (BillAssignee)getActiveAssignee(DataStore.getCurrentUserId());
        if (billnee == null) {
            Logger.log(Logger.levelWarn, "BillTask", "getBill, myself is not in.");
            return null;
        }
        else {
            return billnee.newBill();
        }
    }

    /**
     * Unlinks every bill, which empties both the task list and each biller's map, then clears each
     * assignee's bills and totals; the task's totalCost, totalIncome and totalBalance are left as
     * they are.
     */
    public void recalcTotals() {
        // unlink() removes the bill from this list, so walk it from the end
        for (int i = bills.size() - 1; i >= 0; i--) {
            Bill bill = (Bill)bills.get(i);
            bill.unlink();
        }
        // Each entry is cast to BillAssignee, the type getOrCreateAssignee creates.
        for (int i = 0; i < assignees.size(); i++) {
            BillAssignee billnee = (BillAssignee)assignees.valueAt(i);
            billnee.clear();
        }
    }
}
