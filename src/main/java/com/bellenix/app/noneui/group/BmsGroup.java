/*
 * Models a group belonging to one outing: name, description, creation date, owner, realtime flag,
 * an embedded ImGroup and a member table keyed by user id. The parent outing is always looked up
 * in DataStore.activities by outingId, so linking and adding members only take effect once that
 * outing is stored there. Members enter as normal or pending, removeMember marks then deletes, and
 * purgeRemovedMembers drops all marked entries at once.
 */
package com.bellenix.app.noneui.group;

import android.util.SparseArray;
import android.util.TimeFormatException;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

public class BmsGroup extends BmsObject {

    public final ImGroup imGroup;

    public String name = null;

    public String description = null;

    public boolean visible = false;

    DateTime createDate = new DateTime();

    boolean rtEnabled = false;

    public int outingId = 0;

    private int ownerId = -1;

    /**
     * Keys are user ids; index iteration visits them in ascending key order, which sets the order
     * of dump output and of memberKeysOf.
     */
    public final SparseArray<GroupMember> members; // MemberID -> MembershipData

    public BmsGroup(int outingId) {
        super(30);
        this.imGroup = new ImGroup();
        this.members = new SparseArray<GroupMember>();
        this.outingId = outingId;
    }

    @Override
    public void dump(final boolean verbose) {
        DbDumper.log("BMSGroup.mName : " + this.name);
        DbDumper.log("BMSGroup.mDesc : " + this.description);
        DbDumper.log("BMSGroup.mCreateDate : " + this.createDate);
        DbDumper.log("BMSGroup.mRTEnabled : " + String.valueOf(this.rtEnabled));
        DbDumper.log("BMSGroup.mOuttingId : " + String.valueOf(this.outingId));
        DbDumper.log("BMSGroup.mOwerID : " + String.valueOf(this.ownerId));
        if (this.members.size() == 0) {
            DbDumper.log("BMSGroup.mMembers : size = 0");
        } else {
            for (int i = 0; i < this.members.size(); i ++) {
                DbDumper.log(String.format("BMSGroup.mMembers[%d](key %d) : ", i, this.members.keyAt(i)));
                ((GroupMember) this.members.valueAt(i)).logState(verbose);
            }
        }
        this.imGroup.logName();
        super.dump(verbose);
    }

    public void setRtEnabled(boolean rtEnabled) { this.rtEnabled = rtEnabled; }
    public boolean getRtEnabled()               { return this.rtEnabled; }

    /**
     * Sets the object id before registering the group with its outing under that id, which unlink2
     * later relies on. If the outing is missing, the id is still set and only a warning is logged.
     */
    public void link2(int group_id) {
        Outting outting = (Outting) DataStore.activities.get(this.outingId);
        this.setObjId(group_id);
        if (outting != null) {
            outting.putGroup(group_id, this);
        } else {
            Logger.log(Logger.levelWarn, "BMSGroup", String.format("link() faied to find the outting %d", this.outingId));
        }
    }

    /**
     * Removes by the current object id, so it only undoes a link2 made with that id.
     */
    public void unlink2() {
        Outting outting = (Outting) DataStore.activities.get(this.outingId);
        if (outting != null) {
            outting.removeGroup(this.getObjId());
        } else {
            Logger.log(Logger.levelWarn, "BMSGroup", String.format("unlink() faied to find the outting %d", this.outingId));
        }
    }

    /**
     * Adds the user as a normal member only when the outing exists and reports the user as one of
     * its people; otherwise nothing happens. An existing entry for the user is replaced.
     */
    public void addMember(int userId) {
        Outting outting = (Outting) DataStore.activities.get(this.outingId);
        if (outting != null && outting.people.hasMember(userId))
            this.members.put(userId, new GroupMember(this));
    }

    /**
     * Builds a comma-separated list of keys whose membership equals the given state, or returns
     * null when none match. For example, pending members 5 and 9 give "5,9".
     */
    public String memberKeysOf(int membershipType) {
        String keys = null;
        for (int i = 0; i < this.members.size(); i ++) {
            GroupMember groupMember = this.members.valueAt(i);
            if (groupMember != null && groupMember.membership == membershipType) {
                if (keys == null)
                    keys = String.valueOf(this.members.keyAt(i));
                else
                    keys = keys + String.format(",%d", this.members.keyAt(i));
            }
        }
        return keys;
    }

    /**
     * A parse failure is logged as a warning, not rethrown.
     */
    public void setCreateDate(String strDate) {
        if (this.createDate == null)
            this.createDate = new DateTime();
        try {
        this.createDate.parse3339(strDate); } catch (TimeFormatException e) {
            Logger.log(Logger.levelWarn, "BMSGroup", String.format("setCreateDate failed to parse str: %s", strDate));
        }
    }

    public String getCreateDate() {
        return (this.createDate != null ? this.createDate.format3339(false) : null);
    }

    /**
     * Same checks and replacement as addMember, but the new entry starts as MEMBER_PENDING.
     */
    public void addPendingMember(int userId) {
        Outting outting = (Outting) DataStore.activities.get(this.outingId);
        if (outting != null && outting.people.hasMember(userId)) {
            GroupMember groupMember = new GroupMember(this);
            groupMember.membership = GroupMember.MEMBER_PENDING;
            this.members.put(userId, groupMember);
        }
    }

    public void setOwnerId(int ownerId) { this.ownerId  = ownerId; }
    public int  getOwnerId()            { return this.ownerId; }

    /**
     * Removal takes two calls: the first marks the member MEMBER_PENDREMOVE, the second deletes
     * it; unknown user ids are ignored. purgeRemovedMembers deletes marked entries without that
     * second call.
     */
    public void removeMember(int userId) {
        GroupMember groupMember = this.members.get(userId);
        if (groupMember != null) {
            if (groupMember.membership == GroupMember.MEMBER_PENDREMOVE)
                this.members.delete(userId);
            else
                groupMember.membership = GroupMember.MEMBER_PENDREMOVE;
        }
    }

    /**
     * Only MEMBER_NORMAL entries change, to MEMBER_PENDING; other states are kept.
     */
    public void activateMembers() {
        for (int i = 0; i < this.members.size(); i ++) {
            GroupMember groupMember = this.members.valueAt(i);
            if (groupMember != null && groupMember.membership == GroupMember.MEMBER_NORMAL)
                groupMember.membership = GroupMember.MEMBER_PENDING;
        }
    }

    public void purgeRemovedMembers() {
        // iterate backwards so deletions do not shift unvisited entries
        for (int i = this.members.size() - 1; i >= 0; i --) {
            GroupMember groupMember = this.members.valueAt(i);
            if (groupMember != null && groupMember.membership == GroupMember.MEMBER_PENDREMOVE)
                this.members.delete(this.members.keyAt(i));
        }
    }
}
