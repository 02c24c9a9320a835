// Part of the Baidu map/search/location stand-in (no such class in the SDK): the place list that
// POI search, suggestions and location addresses are drawn from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads /com/baidu/mapapi/search/places.txt from the class path: one place a line,
 * "city|district|name|address|latitude|longitude", UTF-8; empty lines and lines starting with #
 * are skipped.
 */
public final class Places {
	private static final String FILE = "/com/baidu/mapapi/search/places.txt";

	public static final class Place {
		public final String city;
		public final String district;
		public final String name;
		public final String address;
		public final LatLng location;

		Place(String city, String district, String name, String address, LatLng location) {
			this.city = city;
			this.district = district;
			this.name = name;
			this.address = address;
			this.location = location;
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			places = Collections.unmodifiableList(load());
		}
		return places;
	}

	private static List<Place> load() {
		InputStream in = Places.class.getResourceAsStream(FILE);
		if (in == null) {
			throw new IllegalStateException(FILE + " is not on the class path");
		}
		List<Place> list = new ArrayList<Place>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\|");
					list.add(new Place(f[0], f[1], f[2], f[3],
							new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		}
		return list;
	}

	/**
	 * The words of a search text, split at white space.
	 */
	public static String[] words(String text) {
		if (text == null || text.trim().length() == 0) {
			return new String[0];
		}
		return text.trim().split("\\s+");
	}

	/**
	 * True when every word occurs in the place's name, address, district or city. No words match
	 * nothing.
	 */
	public static boolean matches(Place place, String[] words) {
		if (words.length == 0) {
			return false;
		}
		for (String word : words) {
			if (!place.name.contains(word) && !place.address.contains(word)
					&& !place.district.contains(word) && !place.city.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * City names compare without a trailing "市", so "杭州" names "杭州市".
	 */
	public static boolean sameCity(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		return cityKey(a).length() > 0 && cityKey(a).equals(cityKey(b));
	}

	private static String cityKey(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	public static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place place : all()) {
			double d = DistanceUtil.getDistance(point, place.location);
			if (d < bestDistance) {
				bestDistance = d;
				best = place;
			}
		}
		return best;
	}
}
