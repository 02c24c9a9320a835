/*
 * One user's portion of a bill: a share weight that starts at 1, a money amount, and a reference
 * back to the bill. copy duplicates both numbers but keeps the same bill reference, so the copies
 * made in Bill.copyFields still point at the source bill.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

public class BillShare {

    final Bill bill;

    public int share;
    public int money;

    public BillShare(Bill bill) {
        this.bill = bill;
        this.share = 1;
    }

    public BillShare copy() {
        BillShare newShare = new BillShare(bill);

        newShare.share = share;
        newShare.money = money;

        return newShare;
    }

    public void logState(boolean bIncludeList) {
        log("BillShare.share : "+String.valueOf(share));
        log("BillShare.money : "+String.valueOf(money));
    }
}
