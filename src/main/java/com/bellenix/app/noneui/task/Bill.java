/*
 * Represents one expense inside a bill task: who billed it, who paid, a type index, an amount in
 * hundredths, the bill and creation times, a place, and per-user shares keyed by uid. link(id)
 * registers the bill under its biller's assignee and in the task's id-sorted bill list, and unlink
 * removes it from both. copyFrom and replaceFrom take the fields and shares of another bill and
 * differ only in how the base part is copied. The remaining accessors turn stored values into
 * display text, a resource-backed type name and icon, and a JSON array of shares.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

import android.util.SparseArray;
import android.util.TimeFormatException;

import com.bellenix.app.R;
import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

public class Bill extends BmsObject {
    /**
     * Owning task; link and unlink reach its assignees and its bill list through this reference.
     */
    final BillTask task;

    public int billerUid = 0;
    public int payerUid = 0;
    /**
     * Index into the bill_type_str resource array; the starting value 7 is not one of the cases in
     * getBillTypeIcon, so it shows the misc icon.
     */
    public int billType = 7;
    public String description = "";
    /**
     * Stored in hundredths, as getAmountString shows: 1234 formats as "12.34".
     */
    public int amount = 0;
    DateTime time = null;
    public String place = "";
    public boolean forAll = false;
    DateTime createTime = null;

    /**
     * Maps uid to BillShare; SparseArray keeps its keys in ascending order, so getShareUids and
     * getSharesJson list uids in that order.
     */
    public SparseArray  shares = new SparseArray();

    public Bill (BillTask task, int creatorId) {
        super(50);
        this.task = task;
        billerUid = creatorId;
    }

    /**
     * Shares are rebuilt from BillShare copies, so changing a share here does not change the
     * origin's share, though each copy still refers to the origin's bill.
     */
    private void copyFields(Bill origin) {

        billerUid = origin.billerUid;
        payerUid = origin.payerUid;
        billType = origin.billType;
        description = origin.description;
        amount = origin.amount;
        // Times are cloned rather than shared, so a later parse3339 on one bill does not alter the
        // other; a null origin time leaves this bill's time as it was.
        if (origin.time != null) {
            time = new DateTime(origin.time);
        }
        place = origin.place;
        forAll = origin.forAll;
        if (origin.createTime != null) {
            createTime = new DateTime(origin.createTime);
        }

        shares.clear();
        for (int i=0; i<origin.shares.size(); i++) {
            BillShare idToInsert = (BillShare)origin.shares.valueAt(i);
            shares.put(origin.shares.keyAt(i), idToInsert.copy());
        }
    }

    public void putShare(int uid, BillShare billShare) {
        shares.put(uid, billShare);
    }

    /**
     * A null origin is ignored; unlike replaceFrom, the base part is taken with copyFrom rather
     * than mergeFrom.
     */
    public void copyFrom(Bill origin) {
        if (origin != null) {
            super.copyFrom(origin);
            copyFields(origin);
        }
    }

    @Override
    public void dump(boolean bIncludeParticipants) {
        log("Bill.mBillerUid : "+String.valueOf(billerUid));
        log("Bill.mPayerUid : "+String.valueOf(payerUid));
        log("Bill.mBillType : "+String.valueOf(billType));
        log("Bill.mDesp : "+description);
        log("Bill.mAmount : "+String.valueOf(amount));
        log("Bill.mTime : "+time);
        log("Bill.mPlace : "+place);
        log("Bill.mForAll : "+String.valueOf(forAll));
        log("Bill.mCreateTime : "+createTime);
        if (shares.size() == 0) {
            log("Bill.mBillShares : size = 0");
        }
        else {
            for (int i=0; i<shares.size(); i++) {
                log(String.format("Bill.mBillShares[%d](key %d) : ", i, shares.keyAt(i)));
                ((BillShare)shares.valueAt(i)).logState(bIncludeParticipants);
            }
        }

        super.dump(bIncludeParticipants);
    }

    /**
     * Same field and share copy as copyFrom, but the base part is combined through mergeFrom.
     */
    public void replaceFrom(Bill origin) {
        if (origin != null) {
            super.mergeFrom(origin);
            copyFields(origin);
        }
    }

    /**
     * Returns null when no time has been set.
     */
    public String formatTime(boolean bIncludeUTC) {
        String timeStr = null;
        if (time != null) {
            timeStr = time.format3339(bIncludeUTC);
        }
        return timeStr;
    }

    /**
     * Sets the object id first, so both the biller's map and the task list use the new id. If the
     * biller has no entry in the task's assignees, only a warning is logged and the bill is still
     * added to the task list. insertBill with reverse set replaces any listed bill that has the
     * same id.
     */
    public void link(int id) {
        BillAssignee billnee = (BillAssignee)task.assignees.get(billerUid);

        setObjId(id);
        if (billnee != null) {
            // Access to an assignee's bills map is synchronized on the map itself, the same lock
            // unlink takes.
            synchronized (billnee.bills) {
                billnee.bills.put(id, this);
            }
        }
        else {
            Logger.log(Logger.levelWarn, "Bill",
                    String.format("link() faied to find the biller %d", billerUid));
        }

        task.insertBill(this, task.bills, true);
    }

    /**
     * Sets billType to the index of the matching resource string; the loop does not stop at a
     * match, so with duplicate strings the last index wins, and null or an unmatched name leaves
     * billType unchanged.
     */
    public void setBillType(String type)
    {
        if (type != null) {
            String[] type_strs = MyApplication.getInstance().getResources().getStringArray(R.array.bill_type_str);
            for(int i=0; i<type_strs.length; i++) {
                if (type_strs[i].compareTo(type) == 0) {
                    billType = i;
                }
            }
        }
    }

    /**
     * A missing time is first set to now, so when parsing fails the bill keeps that current time,
     * or its earlier value, and only a warning is logged.
     */
    public void setTime(String rfc3339str) {
        if (time== null) {
            time = DateTime.now();
        }
        try {
            time.parse3339(rfc3339str);
        } catch (TimeFormatException e) {
            Logger.log(Logger.levelWarn, "BillTask",
                    String.format("setTime failed to parse str: %s", rfc3339str));
        }
    }

    /**
     * Unlike setTime, a missing value starts from new DateTime() rather than now; a parse failure
     * only logs a warning.
     */
    public void setCreateTime(String rfc3339str) {
        if (createTime== null) {
            createTime = new DateTime();
        }
        try {
            createTime.parse3339(rfc3339str);
        } catch (TimeFormatException e) {
            Logger.log(Logger.levelWarn, "BillTask",
                    String.format("setCreateTime failed to parse str: %s", rfc3339str));
        }
    }

    /**
     * Removes the bill from its biller's map by its current object id and from the task list
     * through ArrayList.remove(Object).
     */
    public void unlink() {
        BillAssignee billnee = (BillAssignee)task.assignees.get(billerUid);
        if (billnee != null) {
            synchronized (billnee.bills) {
                billnee.bills.delete(getObjId());
            }
        }
        else {
            Logger.log(Logger.levelWarn, "Bill",
                    String.format("unlink() faied to find the biller %d", billerUid));
        }

        task.bills.remove(this);
    }

    /**
     * Returns the entry of the bill_type_str array at billType, or an empty string when the array
     * length is less than billType.
     */
    public String getBillTypeName() {
        String[] type_strs = MyApplication.getInstance().getResources().getStringArray(R.array.bill_type_str);
        if (type_strs.length < billType) {
            return "";
        } else {
            return type_strs[billType];
        }
    }

    /**
     * Indices 0 to 6 map to their own drawables; any other value, including the starting 7, keeps
     * the misc icon.
     */
    public int getBillTypeIcon() {
        int resid = R.drawable.billtype_misc;

        switch (billType) {
            case 0:
                resid = R.drawable.billtype_meal;
                break;

            case 1:
                resid = R.drawable.billtype_traffic;
                break;

            case 2:
                resid = R.drawable.billtype_hotel;
                break;

            case 3:
                resid = R.drawable.billtype_food;
                break;

            case 4:
                resid = R.drawable.billtype_shopping;
                break;

            case 5:
                resid = R.drawable.billtype_fun;
                break;

            case 6:
                resid = R.drawable.billtype_cash;
                break;

            default:
                break;
        }

        return resid;
    }

    /**
     * Comma-separated uids in ascending key order, for example "3,7,12"; returns null when there
     * are no shares.
     */
    public String getShareUids() {
        String uids = null;
        for (int i=0; i<shares.size(); i++) {
            if (uids == null) {
                uids = String.valueOf(shares.keyAt(i));
            }
            else {
                uids += "," + String.valueOf(shares.keyAt(i));
            }
        }
        return uids;
    }

    /**
     * Fills a missing time with now and stores it in the bill, so this getter never returns null.
     */
    public DateTime getTime() {
        if (time == null) {
            time = DateTime.now();
        }
        return time;
    }

    public String getCreateTimeString() {
        if (createTime != null) {
            return createTime.format3339(false);
        }
        else {
            return null;
        }
    }

    /**
     * Splits hundredths into whole and fractional parts and pads the fraction to two digits: 1205
     * gives "12.05", 1250 gives "12.50".
     */
    public String getAmountString() {
        String amountStr = amount%100 < 10 ?
                String.format("%d.0%d", amount/100, amount%100 ) :
                String.format("%d.%d", amount/100, amount%100);
        return amountStr;
    }

    /**
     * Returns an empty string when no time is set; unlike getTime, it does not fill one in.
     */
    public String getTimeDisplay() {
        if (time == null) {
            return "";
        }
        return AppUtils.formatTime(time);
    }

    /**
     * Builds, for example, [{"uid":"3","share":"1"},{"uid":"7","share":"2"}] with both numbers
     * written as quoted strings; returns null when there are no shares.
     */
    public String getSharesJson() {
        String jsonArray = null;

        for (int i=0; i<shares.size(); i++) {
            BillShare billShare = (BillShare)shares.valueAt(i);
            int uid = shares.keyAt(i);

            if (jsonArray == null) {
                jsonArray = "[" + String.format("{\"uid\":\"%d\",\"share\":\"%d\"}", uid, billShare.share);
            }
            else {
                jsonArray += String.format(",{\"uid\":\"%d\",\"share\":\"%d\"}", uid, billShare.share);
            }
        }

        if (jsonArray != null) {
            jsonArray += "]";
        }

        return jsonArray;
    }
}
