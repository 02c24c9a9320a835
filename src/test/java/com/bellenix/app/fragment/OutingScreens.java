package com.bellenix.app.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.util.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.BackendServer;

/** Test helpers for the outing screens: the lists of the main screen, the texts a view shows, backend set-up. */
public final class OutingScreens {
	private OutingScreens() {
	}

	/** The list of a page of the outings tab: 0 hosted, 1 joined, 2 invited (null while the page is not built). */
	public static ListView list(MainActivity main, int page) {
		FragmentHuodong$TabsAdapter tabs = ((FragmentHuodong) main.activityFragment).tabsAdapter;
		android.support.v4.app.Fragment f = page == 0 ? tabs.faqiFragment : page == 1 ? tabs.canyuFragment : tabs.shouyaoFragment;
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.huodonglist);
	}

	/** Shows a page of the outings tab by tapping its tab: 0 hosted, 1 joined, 2 invited. */
	public static void showPage(MainActivity main, int page) {
		((FragmentHuodong) main.activityFragment).tabWidget.getChildTabViewAt(page).performClick();
	}

	/** The row views of a list, laid out tall enough for all (header and footer rows left out). */
	public static List<View> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			int pos = list.getFirstVisiblePosition() + i;
			if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** Every text shown under view, each followed by "|". */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The texts of every row of a list, a line a row. */
	public static String listTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (View row : rows(list)) {
			sb.append(texts(row)).append('\n');
		}
		return sb.toString();
	}

	/** The outing names a page of the outings tab shows, in order, joined by ",". */
	public static String names(MainActivity main, int page) {
		StringBuilder sb = new StringBuilder();
		for (View row : rows(list(main, page))) {
			sb.append(sb.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.huodongname)).getText());
		}
		return sb.toString();
	}

	/** Clicks the row of a list that shows the text. */
	public static void clickRow(ListView list, String text) {
		for (View row : rows(list)) {
			if (texts(row).contains(text)) {
				int pos = list.getPositionForView(row);
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + listTexts(list));
	}

	/** Long-presses the row of a list that shows the text. */
	public static void longClickRow(ListView list, String text) {
		for (View row : rows(list)) {
			if (texts(row).contains(text)) {
				int pos = list.getPositionForView(row);
				list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + listTexts(list));
	}

	/** Checks the row of the named person in a friend picker list. */
	public static void pick(ListView list, String name) {
		for (View row : rows(list)) {
			if (texts(row).contains(name)) {
				row.findViewById(R.id.check).performClick();
				return;
			}
		}
		throw new AssertionError("no " + name + " in " + listTexts(list));
	}

	/** Presses the back key until the main screen is on top (from an outing's screen it leads there). */
	public static MainActivity backToMain(AppHost host) {
		for (int i = 0; i < 5 && !(host.top() instanceof MainActivity); i++) {
			host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.step();
		}
		return host.waitFor(MainActivity.class);
	}

	/** Puts the phone at a position, as its network location. */
	public static void locateAt(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	/** Makes two accounts friends on the backend. */
	public static void befriend(BackendServer backend, int a, int b) {
		backend.call(a, "/friendship/add", "invited_uid", "" + b);
		backend.call(b, "/friendship/reply", "inviting_uid", "" + a, "status", "0");
	}

	/** An outing of owner on the backend, starting in hoursFromNow for two hours, with more fields; returns its id. */
	public static int outing(BackendServer backend, int owner, String title, int hoursFromNow, String... more) {
		DateTime start = DateTime.now().addHours(hoursFromNow);
		List<String> kv = new ArrayList<String>(Arrays.asList("activity_title", title,
				"activity_start_date", start.format3339(false), "activity_end_date", start.addHours(2).format3339(false)));
		kv.addAll(Arrays.asList(more));
		try {
			return backend.call(owner, "/activity/create", kv.toArray(new String[0])).getInt("activity_id");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}
}
