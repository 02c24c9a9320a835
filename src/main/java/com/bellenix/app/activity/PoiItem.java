/*
 * Plain mutable record of an item's uid, title, type code and integer distance.
 */
package com.bellenix.app.activity;

public class PoiItem {
	public String uid = null;
	public String title = null;
	public int type;
	public int distance;
}
