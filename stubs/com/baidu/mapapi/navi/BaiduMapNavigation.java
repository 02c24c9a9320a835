// Stand-in for the Baidu map SDK's hand-over to the Baidu Map app (com.baidu.mapapi.navi.BaiduMapNavigation).
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
	private static final String MAP_APP_PACKAGE = "com.baidu.BaiduMap";

	/**
	 * Opens a route in the Baidu Map app through its public URI scheme. Throws when the app is not
	 * installed, which is always the case here.
	 */
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		try {
			context.getPackageManager().getPackageInfo(MAP_APP_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException("Baidu Map app is not installed");
		}
		String uri = "baidumap://map/direction?origin=" + point(para.startPoint, para.startName)
				+ "&destination=" + point(para.endPoint, para.endName) + "&mode=driving";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage(MAP_APP_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String point(LatLng p, String name) {
		return Uri.encode("latlng:" + p.latitude + "," + p.longitude + "|name:" + (name == null ? "" : name));
	}
}
