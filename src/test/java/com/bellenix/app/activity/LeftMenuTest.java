/*
 * Robolectric tests of the slide-out left menu on the main screen and on an outing's screen. They
 * cover how the home icon opens it, how its badges follow DataStore flags, and how each entry
 * switches tabs and clears its own flag. They also cover the quick-menu shortcuts that reopen the
 * started outing on a chosen ViewPager page. Each test drives the app through one AppHost, which
 * signs in, restarts the app and waits for screens; its backend is stopped after every test.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.fragment.FragmentPengyou;
import com.bellenix.app.fragment.FragmentProfile;
import com.bellenix.app.fragment.FragmentXiaoxi;
import com.bellenix.app.noneui.cache.DataStore;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own host and
	 * backend.
	 */
	private final AppHost host = new AppHost();

	/**
	 * Runs after every test: the app is shut down, then its backend is stopped, so no screens or
	 * server data carry into the next test.
	 */
	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void homeIconOpensTheMenuWhoseItemsSwitchTabsAndClearTheirBadges() {
		final MainActivity main = host.signIn("13800000011", "pw11", "Ann");
		// These two flags are what light the pengyouplus and xiaoxiplus badges asserted below;
		// nothing sets the flag behind huodongplus, so that badge stays GONE.
		DataStore.setTaskStatus(2, false);
		DataStore.setGroupStatus(1, false);

		// clickMenuItem returns true only if the activity handled the action-bar home item, which
		// must open the sliding menu.
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		View menu = main.leftMenuFragment.getView();
		assertEquals("Ann", ((android.widget.TextView) menu.findViewById(R.id.myname)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.pengyouplus).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.xiaoxiplus).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.huodongplus).getVisibility());

		// Clicking an entry closes the menu at once, but the fragment switch happens later, hence
		// the wait. Only this entry's flag drops to 0 and only its badge hides; xiaoxiplus stays
		// visible.
		menu.findViewById(R.id.pengyou).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		host.waitUntil(() -> main.currentFragment instanceof FragmentPengyou, 3000);
		assertEquals(0, DataStore.getTaskStatus());
		assertEquals(View.GONE, menu.findViewById(R.id.pengyouplus).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.xiaoxiplus).getVisibility());

		// The previous click closed the menu, so it is opened again before the next entry is
		// clicked.
		shadowOf(main).clickMenuItem(android.R.id.home);
		menu.findViewById(R.id.xiaoxi).performClick();
		host.waitUntil(() -> main.currentFragment instanceof FragmentXiaoxi, 3000);
		assertEquals(View.GONE, menu.findViewById(R.id.xiaoxiplus).getVisibility());

		// An unread count of 1 shows the shedingplus badge once the menu is reopened; opening the
		// profile tab resets the count to 0.
		DataStore.setUnreadCount(1, false);
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.shedingplus).getVisibility());
		menu.findViewById(R.id.sheding).performClick();
		host.waitUntil(() -> main.currentFragment instanceof FragmentProfile, 3000);
		assertEquals(0, DataStore.getUnreadCount());
		assertEquals(View.GONE, menu.findViewById(R.id.shedingplus).getVisibility());
		// With no started outing, the quick menu of outing shortcuts is kept INVISIBLE.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.quick_memu).getVisibility());
	}

	@Test
	public void quickMenuOfTheStartedOutingOpensItOnTheChosenTab() throws Exception {
		host.signIn("13800000012", "pw12", "Bob");
		int me = DataStore.getCurrentUserId();
		// The outing is created straight on the backend. It started in the past and ends far in
		// the future, so it counts as current; its id is read from the JSON reply and kept as a
		// string for later calls.
		String id = String.valueOf(host.backend.call(me, "/activity/create", "activity_title", "Hike",
				"activity_start_date", "2020-01-01T08:00:00.000Z", "activity_end_date", "2037-01-01T08:00:00.000Z")
				.getInt("activity_id"));
		host.backend.call(me, "/activity/update", "activity_id", id, "activity_status", "started");
		// the next start brings the outing in with its sync; the one after starts on it
		host.restart();
		// After the first restart either screen may be on top, so the wait accepts both; what
		// matters is that the outing reached the DataStore cache.
		host.waitUntil(() -> DataStore.getCurrentActivity() != null
				&& (host.top() instanceof MainActivity || host.top() instanceof InHuodongTabActivity), 5000);
		host.restart();
		InHuodongTabActivity outing = host.waitFor(InHuodongTabActivity.class);
		// it opens on its content; its own screen offers no shortcut to itself; its menu's badges
		// follow DataStore
		assertFalse(outing.getSlidingMenu().isMenuShowing());
		assertEquals(View.INVISIBLE, outing.leftMenu.getView().findViewById(R.id.quick_memu).getVisibility());
		// A friend-profile status of 3 lights huodongplus once the menu is shown; leaving through
		// the huodong entry resets it to 0, as asserted in the loop.
		DataStore.setFriendProfileStatus(3, false);
		outing.getSlidingMenu().showMenu();
		assertEquals(View.VISIBLE, outing.leftMenu.getView().findViewById(R.id.huodongplus).getVisibility());

		// Each pair is a quick-menu entry id and the ViewPager page it must open: activie_msg
		// opens page 0, activie_task page 2, and activie_member and activie both page 1.
		int[][] shortcuts = { { R.id.activie_msg, 0 }, { R.id.activie_task, 2 }, { R.id.activie_member, 1 }, { R.id.activie, 1 } };
		for (int[] shortcut : shortcuts) {
			// The huodong entry of the outing's menu leads back to MainActivity, whose own menu
			// then shows the quick menu because an outing is started.
			outing.leftMenu.getView().findViewById(R.id.huodong).performClick();
			MainActivity main = host.waitFor(MainActivity.class);
			assertEquals(0, DataStore.getFriendProfileStatus());
			View menu = main.leftMenuFragment.getView();
			assertEquals(View.VISIBLE, menu.findViewById(R.id.quick_memu).getVisibility());
			menu.findViewById(shortcut[0]).performClick();
			// The outing screen opened by the shortcut replaces the variable, so the next pass
			// starts from the newest screen.
			outing = host.waitFor(InHuodongTabActivity.class);
			assertEquals(Integer.parseInt(id), outing.huodongId);
			assertEquals(shortcut[1], ((ViewPager) outing.findViewById(R.id.inhuodong)).getCurrentItem());
		}

		// the outing ends while the main screen's menu still offers it: its entry says so
		outing.leftMenu.getView().findViewById(R.id.huodong).performClick();
		MainActivity main = host.waitFor(MainActivity.class);
		// Only the cached outing changes, so the main menu still shows the activie entry, and the
		// click itself has to find the new status.
		DataStore.getCurrentActivity().setStatus(4);
		main.leftMenuFragment.getView().findViewById(R.id.activie).performClick();
		// The toast is the only reaction to the click: no outing screen opens, and MainActivity
		// stays on top.
		host.waitUntil(() -> "无进行中的活动".equals(ShadowToast.getTextOfLatestToast()), 3000);
		assertTrue(host.top() == main);
	}
}
