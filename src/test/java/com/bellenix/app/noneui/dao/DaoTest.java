/*
 * Writes one user row and one group-membership row through their DAOs and reads each back from the
 * same BugleDatabaseHelper, so a column the schema lacks or misnames shows up as a failed insert
 * or a lost field.
 */
package com.bellenix.app.noneui.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.storage.data.GroupMemberEntity;
import com.bellenix.app.noneui.storage.data.User;

/** The schema that BugleDatabaseHelper creates holds every column the DAOs write and read. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Test
	public void userAndGroupMapRowsRoundTrip() {
		BugleDatabaseHelper helper = new BugleDatabaseHelper(RuntimeEnvironment.getApplication());

		User user = new User();
		user.setId(7L);
		user.setLoginName("13800000007");
		user.setDisplayName("Ann");
		user.setMobileNumber("13800000007");
		user.setCity(2L);
		user.setState(3);
		user.setRegistered(true);
		user.setTimestamp(99L);
		user.setMyOutings("1,2");
		UserDao2 users = new UserDao2(helper);
		// insertUser must report success; getUser(7L) then looks the row up by the id set above,
		// so each assertion below checks that one column was stored and read under the same name.
		assertTrue(users.insertUser(user));
		User back = users.getUser(7L);
		assertNotNull(back);
		assertEquals("Ann", back.getDisplayName());
		// City is compared as a boxed Long, since getCity returns an object and a bare 2L would
		// not match it in assertEquals.
		assertEquals(Long.valueOf(2), back.getCity());
		assertEquals(3, back.getState());
		assertTrue(back.isRegistered());
		assertEquals("1,2", back.getMyOutings());

		GroupMemberEntity member = new GroupMemberEntity();
		member.setId(1L);
		member.setGroupId(5L);
		member.setUserId(7L);
		member.setMembership(1L);
		member.setInRt(true);
		UserGroupMapDao maps = new UserGroupMapDao(helper);
		assertTrue(maps.insertGroupMap(member));
		// Only one member was filed under group 5, so exactly one row is expected; the raw List is
		// cast element by element.
		List rows = maps.getGroupMaps(5L);
		assertEquals(1, rows.size());
		GroupMemberEntity row = (GroupMemberEntity) rows.get(0);
		assertEquals(Long.valueOf(7), row.getUserId());
		assertTrue(row.isInRt());
	}
}
