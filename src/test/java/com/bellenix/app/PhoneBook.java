package com.bellenix.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's contacts provider, as far as the app reads it: phone rows (Phone.CONTENT_URI) with
 * contact id, display name, number and sort keys; a "number = ?" selection filters by number, the
 * first word of the sort order names the column sorted by.
 */
public class PhoneBook extends ContentProvider {
	private final List<Object[]> rows = new ArrayList<Object[]>();

	/** Adds a contact with one number; sortKey is what the phone sorts and indexes it by (e.g. its pinyin). */
	public void add(String name, String number, String sortKey) {
		rows.add(new Object[] { rows.size() + 1, name, number, sortKey });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] r : rows)
			if (selection == null || !selection.startsWith(Phone.NUMBER) || r[2].equals(args[0]))
				found.add(r);
		if (sortOrder != null) {
			final int col = column(sortOrder.trim().split("\\s+")[0]);
			if (col > 0)
				Collections.sort(found, new Comparator<Object[]>() {
					public int compare(Object[] x, Object[] y) {
						return String.valueOf(x[col]).compareTo(String.valueOf(y[col]));
					}
				});
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] r : found) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = column(projection[i]) < 0 ? null : r[column(projection[i])];
			cursor.addRow(values);
		}
		return cursor;
	}

	private static int column(String name) {
		if (Phone.CONTACT_ID.equals(name) || "_id".equals(name))
			return 0;
		if (Phone.DISPLAY_NAME.equals(name))
			return 1;
		if (Phone.NUMBER.equals(name))
			return 2;
		if (Phone.SORT_KEY_PRIMARY.equals(name) || Phone.SORT_KEY_ALTERNATIVE.equals(name))
			return 3;
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
