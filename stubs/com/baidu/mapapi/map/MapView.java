// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain view, no map renderer.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws only a plain background; the map's state lives in the BaiduMap it hands out.
 */
public class MapView extends View {
	private static final int BACKGROUND = 0xFFEAE6DF;

	private final BaiduMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(BACKGROUND);
		map = new BaiduMap(this);
	}

	public final BaiduMap getMap() {
		return map;
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	/**
	 * Drops everything the map shows.
	 */
	public final void onDestroy() {
		map.clear();
	}
}
