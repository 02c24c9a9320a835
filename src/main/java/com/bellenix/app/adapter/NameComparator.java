/*
 * Orders members by the pinyin of their nicknames using String.compareTo, which compares character
 * codes; for example, "li" sorts before "wang". setMembers uses it to sort the ordinary members.
 */
package com.bellenix.app.adapter;

import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.util.PinyinUtil;

import java.util.Comparator;

class NameComparator implements Comparator {
    final MemberListAdapter adapter;

    NameComparator(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareByName(Member m1, Member m2) {
        String s1 = null;
        String s2 = null;
        if (m1 != null && m1.getIdentity() != null) {
            s1 = PinyinUtil.toPinyin(m1.getIdentity().getNickname());
        }
        if (m2 != null && m2.getIdentity() != null) {
            s2 = PinyinUtil.toPinyin(m2.getIdentity().getNickname());
        }
        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object x0, Object x1) {
        // Both arguments are cast to Member, so the list being sorted must hold only Member
        // objects.
        return compareByName((Member) x0, (Member) x1);
    }
}
