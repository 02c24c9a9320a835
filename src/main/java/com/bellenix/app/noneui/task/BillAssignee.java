/*
 * Adds to an assignee the bills this user has billed, keyed by bill id, and the user's money
 * totals within a bill task. Bill.link and Bill.unlink put bills into and take them out of the map
 * while locking on it. clear empties the map and zeroes every total, which BillTask.recalcTotals
 * does for each assignee.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

import android.util.SparseArray;

public class BillAssignee extends Assignee{

    final BillTask task;

    /**
     * Maps bill id to Bill; being final, it stays the same lock object that Bill.link and unlink
     * synchronize on.
     */
    public final SparseArray bills = new SparseArray();
    public int cost = 0;
    public int balance = 0;
    public int received = 0;
    public int prePay = 0;
    public int pay = 0;

    public BillAssignee(BillTask task, int uid) {
        super(uid);
        this.task = task;
    }

    @Override
    public void logState(boolean bIncludeList) {
        log("Billnee.mCost : "+String.valueOf(cost));
        log("Billnee.mBalance : "+String.valueOf(balance));
        log("Billnee.mRecv : "+String.valueOf(received));
        log("Billnee.mPrePay : "+String.valueOf(prePay));
        log("Billnee.mPay : "+String.valueOf(pay));
        if (bills.size() == 0) {
            log("Billnee.mBills : size = 0");
        }
        else {
            for (int i = 0; i< bills.size(); i++) {
                log(String.format("Billnee.mBills[%d](key %d) : ", i, bills.keyAt(i)));
                ((Bill)bills.valueAt(i)).dump(bIncludeList);
            }
        }
        super.logState(bIncludeList);
    }
    public Bill getBill(int billId) {
        return (Bill)bills.get(billId);
    }
    /**
     * Creates a bill with this user as biller but does not register it; it joins the maps only
     * when link is called.
     */
    public Bill newBill() {
        return new Bill(task, getUid());
    }

    public void clear() {
        bills.clear();
        cost = 0;
        balance = 0;
        received = 0;
        prePay = 0;
        pay = 0;
    }
}
