/*
 * Holds one user's state inside a BmsGroup: a back-reference to that group, a realtime flag and a
 * membership code from the three constants, starting at MEMBER_NORMAL.
 */
package com.bellenix.app.noneui.group;

import com.bellenix.app.noneui.data.DbDumper;

public class GroupMember {

    public static final int MEMBER_NORMAL = 0;
    public static final int MEMBER_PENDING = 1;
    public static final int MEMBER_PENDREMOVE = 2;

    final BmsGroup group;

    public boolean inRealtime;

    public int membership;

    public GroupMember(BmsGroup bmsGroup) {
        this.group = bmsGroup;
        this.inRealtime = false;
        // 0 equals MEMBER_NORMAL.
        this.membership = 0; // normal
    }

    public void logState(final boolean verbose) {
        DbDumper.log("BMSGroup.mInRT : " + String.valueOf(this.inRealtime));
        DbDumper.log("BMSGroup.mMemship : " + String.valueOf(this.membership));
    }

    public boolean isPending() {
        return (membership == GroupMember.MEMBER_PENDING);
    }
}
