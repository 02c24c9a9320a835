/*
 * Keeps an activity's participants as Member objects keyed by user id, along with the owner id and
 * head counts. Access level 1 is a plain member, 2 an admin and 3 the owner, as set by setOwner.
 * setAccess2 changes levels and records promotions and demotions in comma-separated id lists that
 * callers read and then clear. resetAccess empties both lists and demotes every level-2 member.
 */
package com.bellenix.app.noneui.huodong;

import android.util.SparseArray;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.Logger;

public class People {
	final Outting outting;
	public final SparseArray members;//活动参与人列表
	//NOTE: 有多个管理员
	String addAdminIds; //扩展管理员权限的用户ID
	String removeAdminIds; // 删除管理员权限的用户ID
	//NOTE 领队
	public int ownerId;
	public int maleSum; //男生数
	public int femaleSum;//女生数
	public int childSum;//小孩数
	public int carSum;//车辆
	
	public People(Outting o) {
		outting = o;
		addAdminIds = null;
		removeAdminIds = null;
		ownerId = 0;
		members = new SparseArray();
	}

	public int getOwnerId() {
		return ownerId;
	}

	public int getUserId() {
		return ownerId;
	}

	/**
	 * Reuses an existing Member, so its access is kept, and refreshes its profile; a new member
	 * whose profile lookup returns null keeps myId 0.
	 */
	public void addMember(int uid) {//添加用户
		Member m = (Member) members.get(uid);
		if (m == null) {
			m = new Member(this);
		}
		m.setIdentity(DataStore.getPerson(uid));
		members.put(uid, m);
	}

	public void setMemberRole(int uid, int access) {
		setAccess2(uid, access);
	}

	/**
	 * Unknown uids are logged and ignored. Promoting uid 12 and then uid 15 from 1 to 2 makes
	 * addAdminIds "12,15". Level 3 is never overwritten, so the owner keeps it.
	 */
	public void setAccess2(int uid, int access) {//对用户提升为管理员
		Member m = getMember(uid);
		if (m == null) {
			Logger.log(Logger.levelWarn, "BMSOutting",
					String.format("setAccess() failed to find uid %d", uid));
			return;
		}

		if (m.access == 1 && access > 1) {//原始为用户，提升为管理员
			if (addAdminIds == null) {
				addAdminIds = String.valueOf(uid);
			} else {
				addAdminIds = addAdminIds + "," + String.valueOf(uid);
			}
		}

		if (m.access > 1 && access == 1) {//原始为管理员，变成用户
			if (removeAdminIds == null) {
				removeAdminIds = String.valueOf(uid);
			} else {
				removeAdminIds = removeAdminIds + "," + String.valueOf(uid);
			}
		}

		if (m.access != 3) {
			m.access = access;
		}
	}

	public void dump(boolean updateOnly) {//测试
		DbDumper.log("People.mOwnerID : " + String.valueOf(ownerId));
		DbDumper.log("People.mMaleSum : " + String.valueOf(maleSum));
		DbDumper.log("People.mFemaleSum : " + String.valueOf(femaleSum));
		DbDumper.log("People.mChildSum : " + String.valueOf(childSum));
		DbDumper.log("People.mCarSum : " + String.valueOf(carSum));
		if (members.size() == 0) {
			DbDumper.log("People.mMembers : size = 0");
		} else {
			for (int i = 0; i < members.size(); i++) {
				DbDumper.log(String.format("People.mMembers[%d](key %d) : ", i,
						members.keyAt(i)));
				((Member) members.valueAt(i)).dump(updateOnly);
			}
		}
		if (updateOnly == false) {
			DbDumper.log("People.add_adm_list : " + addAdminIds);
			DbDumper.log("People.rm_adm_list : " + removeAdminIds);
		}
	}

	/**
	 * Lists ids of members with access above 1 in ascending key order; members 4 (access 1), 7
	 * (access 3) and 9 (access 2) give "7,9". Returns "" when there are none.
	 */
	public String getAdminIds() {//获取管理员ID；以，分割
		String adminIds = "";
		for (int i = 0; i < members.size(); i++) {
			Member obm = (Member) members.valueAt(i);
			if (obm != null && obm.access > 1/* TBD */) {//管理员有两种级别  具体信息待定
				adminIds = adminIds.length() == 0 ? String.valueOf(members.keyAt(i))
						: adminIds + "," + String.valueOf(members.keyAt(i));
			}
		}
		return adminIds;
	}

	public boolean hasMember(int uid) {
		return members.get(uid) != null;
	}

	public UserProfile getUser(int uid) {
		return getMemberIdentity(uid);
	}

	public UserProfile getMemberIdentity(int uid) {
		Member m = (Member) members.get(uid);
		return m != null ? m.getIdentity() : null;
	}

	public String getAddAdminIds() {
		return addAdminIds;
	}

	/**
	 * Returns null for a non-member and fills in a missing profile from DataStore.
	 */
	public Member getMember(int uid)
	{
		Member m = (Member) members.get(uid);
		if (m != null && m.identity == null) {
			m.identity = DataStore.getPerson(uid);
		}
		return m;
	}

	public String getRemoveAdminIds() {
		return removeAdminIds;
	}

	public void clearRemoveAdminIds() {
		removeAdminIds = null;
	}

	/**
	 * The old owner drops to 2 and stays an admin, and the new owner gets 3; if the new owner is
	 * not a member yet, only ownerId changes.
	 */
	public void setOwner(int uid) { //设置领队
		Member old = (Member) members.get(ownerId);

		if (old != null) {
			old.access = 2/* TBD */;
		}
		ownerId = uid;
		old = (Member) members.get(ownerId);
		if (old != null) {
			old.access = 3/* TBD */;
		}
	}

	public void clearAddAdminIds() {
		addAdminIds = null;
	}

	/**
	 * Level-3 members are left alone, so the owner keeps owner access.
	 */
	public void resetAccess() {//集体删除管理员
		clearRemoveAdminIds();
		clearAddAdminIds();
		for (int i = 0; i < members.size(); i++) {
			Member m = (Member) members.valueAt(i);
			if (m.access == 2 /* TBD */) {
				m.access = 1/* TBD */;
			}
		}
	}
}
