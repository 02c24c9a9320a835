/*
 * Tests of BaiduMapActivity in three roles: a place picker for a new outing or a check-in, a
 * viewer of an outing's place that offers navigation, and the check-in overview that groups nearby
 * people. The picker tests share one path: pickerOfANewOuting creates a user, fakes the device
 * location, and goes from the main screen's add item to the place field. Each test then searches,
 * taps a marker found by title, and sends; pickedPlace reads back the name and address the calling
 * screen received. Places travel as strings of the form baidu::lat::lng::name, and intents that
 * leave the app are read from host.outside, newest last.
 */
package com.bellenix.app.activity;

import static com.bellenix.app.fragment.OutingScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

/** The map screen (BaiduMapActivity): picking, showing and navigating, the check-in overview. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * A fresh host per test, whose backend is stopped after the test.
	 */
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** Ann, in Beijing, opens the place picker of a new outing; returns the map. */
	private BaiduMapActivity pickerOfANewOuting() {
		host.backend.createUser("13800000001", "pa", "Ann");
		// The faked location must be in place before the map opens; the wait below confirms the
		// map has taken it, since the searches start from it.
		locateAt(39.9816, 116.4830);
		MainActivity main = host.logIn("13800000001", "pa", MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.add);
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		add.findViewById(R.id.add_hd_place).performClick();
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		host.waitUntil(() -> map.currentLocation != null, 5000);
		return map;
	}

	/**
	 * Scans the map's overlays in order and returns the first Marker whose title matches exactly.
	 * If none matches, it fails with the title in the message rather than returning null.
	 */
	private static Marker marker(BaiduMapActivity map, String title) {
		for (Overlay o : map.baiduMap.getOverlays()) {
			if (o instanceof Marker && title.equals(((Marker) o).getTitle())) {
				return (Marker) o;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	/**
	 * After the send item is pressed the picker closes, and the add screen's place field holds the
	 * name and address joined by a newline.
	 */
	private String pickedPlace() {
		AddHuodongActivity add = host.waitFor(AddHuodongActivity.class);
		return ((TextView) add.findViewById(R.id.add_hd_place)).getText().toString();
	}

	@Test
	public void pickAPlaceBySearchingACityAndAKeyword() {
		BaiduMapActivity map = pickerOfANewOuting();
		// The true argument submits the query, which runs a search for the keyword in the named
		// city; one step lets its result markers arrive.
		map.searchView.setQuery("杭州 咖啡", true);
		host.step();
		map.baiduMap.performMarkerClick(marker(map, "湖滨银杏咖啡"));
		shadowOf(map).clickMenuItem(R.id.send);
		assertEquals("湖滨银杏咖啡\n上城区东坡路12号", pickedPlace());
	}

	@Test
	public void pickASuggestion() {
		BaiduMapActivity map = pickerOfANewOuting();
		// With submit false the text is only typed, which fills and shows the suggestion list
		// instead of searching.
		map.searchView.setQuery("星河", false);
		host.step();
		ListView suggestions = (ListView) map.findViewById(R.id.suggestion_list);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		// Choosing a suggestion searches for it, and the next step lets the marker with that title
		// appear.
		clickRow(suggestions, "星河广场");
		host.step();
		map.baiduMap.performMarkerClick(marker(map, "星河广场"));
		shadowOf(map).clickMenuItem(R.id.send);
		assertEquals("星河广场\n朝阳区建国路88号", pickedPlace());
	}

	@Test
	public void aKeywordFoundOnlyInOtherCitiesIsSearchedInTheFirstOfThem() {
		BaiduMapActivity map = pickerOfANewOuting();
		map.searchView.setQuery("书店", true);
		// Two steps: one for the search in the current city, which finds nothing, and one for the
		// follow-up in the first other city that has results, announced by the toast.
		host.step();
		host.step();
		assertEquals("还在 杭州市 找到结果", ShadowToast.getTextOfLatestToast());
		map.baiduMap.performMarkerClick(marker(map, "五角场书店"));
		shadowOf(map).clickMenuItem(R.id.send);
		assertEquals("五角场书店\n杨浦区淞沪路77号", pickedPlace());
	}

	@Test
	public void pickTheOwnPlaceForACheckInWithTheMapPicture() throws Exception {
		TaskScreens screens = new TaskScreens(host);
		locateAt(30.2573, 120.1640);
		// Index 1 of the task kinds opens the check-in form, as the cast shows.
		TaskCreateCheckInActivity create = (TaskCreateCheckInActivity) screens.create(screens.annOpensTasks(), 1);
		create.findViewById(R.id.lylocation).performClick();
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		// The own-location marker appears only after the faked location is read, and tapping it is
		// what offers the info window.
		host.waitUntil(() -> map.myLocationMarker != null, 5000);
		map.baiduMap.performMarkerClick(map.myLocationMarker);
		// Tapping the info window returns to the form with the resolved address text and a map
		// picture put into ivlocation.
		map.baiduMap.performInfoWindowClick();
		host.waitFor(TaskCreateCheckInActivity.class);
		assertEquals("杭州市上城区东坡路12号", ((TextView) create.findViewById(R.id.tvlocation)).getText().toString());
		ImageView picture = (ImageView) create.findViewById(R.id.ivlocation);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void showAnOutingsPlaceAndNavigateThereWhichAsksToInstallTheMapApp() throws Exception {
		int ann = host.backend.createUser("13800000001", "pa", "Ann");
		// The fourth argument offsets the start in hours from now (24 is tomorrow); the extra
		// pairs are API fields, here the place as baidu::lat::lng::name.
		outing(host.backend, ann, "Hike", 24, "activity_place", "baidu::39.9087::116.4712::星河广场");
		locateAt(39.9816, 116.4830);
		// Because the user has an outing, logging in lands on that outing's screen rather than the
		// main one.
		InHuodongTabActivity hub = host.logIn("13800000001", "pa", InHuodongTabActivity.class);
		hub.findViewById(R.id.address).performClick();
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);
		// The outing's place is the only overlay placed first, titled with the name part of the
		// place string.
		assertEquals("星河广场", ((Marker) map.baiduMap.getOverlays().get(0)).getTitle());

		map.baiduMap.performInfoWindowClick();
		// The navigation question arrives asynchronously, so the wait checks for both a dialog and
		// its message.
		host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "是否需要调用百度导航?".equals(OutingTest.dialogMessage()), 5000);
		OutingTest.confirm();
		// With no map app present, confirming navigation leads to a second dialog that offers the
		// install. Confirming that one sends a market intent for the map app's package.
		host.step();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", OutingTest.dialogMessage());
		OutingTest.confirm();
		host.step();
		Intent market = host.outside.get(host.outside.size() - 1);
		assertEquals("market://details?id=com.baidu.BaiduMap", market.getDataString());
	}

	@Test
	public void theCheckInOverviewGroupsPeopleWithin20MetresAndOffersToCallOrText() throws Exception {
		TaskScreens screens = new TaskScreens(host);
		screens.outing();
		// The check-in is assigned to all three users, is due five hours from now, and sits at the
		// gate's coordinates.
		int id = screens.call(screens.ann, "/checkin/create", "subject", "Gate", "description", "Meet at the gate",
				"assignees_uid", screens.ann + "," + screens.bob + "," + screens.cat, "due_date",
				com.bellenix.app.util.DateTime.now().addHours(5).format3339(false), "priority", "medium",
				"location", "baidu::39.99::116.31::North Gate").getInt("checkin_id");
		// Bob about 110 m from the gate, Cat 10 m from Bob
		host.backend.call(screens.bob, "/checkin/checked", "checkin_id", "" + id, "location", "baidu::39.991::116.31::");
		host.backend.call(screens.cat, "/checkin/checked", "checkin_id", "" + id, "location", "baidu::39.99109::116.31::");
		InHuodongTabActivity tab = screens.annLogsIn();
		// The overview needs Bob's cached profile, whose phone number the dial and SMS intents
		// below use.
		host.waitUntil(() -> com.bellenix.app.noneui.cache.DataStore.getPerson(screens.bob) != null, 5000);
		screens.open(tab, "Meet at the gate");
		screens.menu(R.id.taskstatistics);
		BaiduMapActivity map = host.waitFor(BaiduMapActivity.class);

		// Cat is within 20 m of Bob, so both fall into one group, keyed by Bob's id and titled
		// with both names. Its distance is 0.001 degree of latitude from the gate, about 111 m
		// (0.001 × roughly 111,000 m per degree), hence 111 ± 2.
		assertEquals(1, map.checkInDetails.size());
		assertEquals("Bob, Cat", map.checkInDetails.get(screens.bob).title);
		assertEquals(111, map.checkInDetails.get(screens.bob).distance, 2);
		// The group's marker is titled with its key and sits at Bob's own position, not between
		// the two people.
		Marker both = marker(map, "" + screens.bob);
		assertEquals(39.991, both.getPosition().latitude, 1e-9);

		map.baiduMap.performMarkerClick(both);
		assertNotNull(map.baiduMap.getInfoWindow());
		map.baiduMap.performInfoWindowClick();
		// The positive button dials the group's first person; pressing the info window again and
		// choosing the negative button texts them instead.
		assertEquals("联系好友?", OutingTest.dialogMessage());
		OutingTest.confirm();
		host.step();
		assertEquals("tel:13800000002", host.outside.get(host.outside.size() - 1).getDataString());
		assertEquals(Intent.ACTION_DIAL, host.outside.get(host.outside.size() - 1).getAction());

		map.baiduMap.performInfoWindowClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step();
		assertEquals("smsto:13800000002", host.outside.get(host.outside.size() - 1).getDataString());
	}
}
