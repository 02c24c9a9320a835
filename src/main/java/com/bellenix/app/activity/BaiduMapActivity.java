/*
 * Shows a Baidu map in a mode chosen from the launching intent: pick a location (mode 0, or mode 3
 * without a picture), show a given location (mode 1), or plot a check-in task's assignee positions
 * (mode 2). onCreate dispatches to locate(), showPoiMarker() or the check-in grouping followed by
 * drawCheckInMarkers(). Place search and keyword suggestions come back through onGetPoiResult and
 * onGetSuggestionResult. The send menu item leads to returnSelectedLocation, which finishes
 * directly in mode 3 or hands the result intent to a map snapshot callback. Shared fields such as
 * actionType, selectedMarker, selectedPoi, currentLocation and progressDialog link these steps and
 * the lifecycle callbacks.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellenix.app.R;
import com.bellenix.app.adapter.SuggestionAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.CheckInAssignee;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LocationInfo;
import com.bellenix.app.util.Logger;

import java.io.ByteArrayOutputStream;

public class BaiduMapActivity extends BaseActivity implements OnGetPoiSearchResultListener,
		OnGetSuggestionResultListener {
	/**
	 * Stays -1 until onCreate picks a mode; onCreateOptionsMenu, showPoiInfo,
	 * returnSelectedLocation and onKeyDown all branch on it.
	 */
	int actionType = -1; // 0 is select location, 1 is show location, 2 is check in, 3 is select location just for action
	private MapView mapView = null;
	BaiduMap baiduMap = null;
	String searchKeyword = "";
	PoiSearch poiSearch = null;
	/**
	 * Built when the activity is constructed; onDestroy recycles both icons and sets them to null,
	 * so they cannot be used after that.
	 */
	BitmapDescriptor meMarkerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_me_small);
	BitmapDescriptor selectedMarkerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_selected_poi);
	/**
	 * The single marker for the currently chosen point; showPoiInfo and the send item replace it,
	 * and send refuses to continue while it is null.
	 */
	Marker selectedMarker;
	Marker myLocationMarker;
	MenuItem searchItem;
	MenuItem sendItem;
	SearchView searchView;
	ListView suggestionList;
	OverlayOptions markerOptions;
	private Button locateButton;
	/**
	 * Cleared in onPause; returnSelectedLocation falls back on it when no POI is selected, so it
	 * must hold a fix by then.
	 */
	public BDLocation currentLocation = null;
	LocationClient locationClient;
	public LocationReceiver locationListener = new LocationReceiver(this);
	/**
	 * Shared by startLocationClient and the send item, which create it, and by finishWithPicture
	 * and onGetPoiResult, which dismiss it and reset it to null.
	 */
	ProgressDialog progressDialog;
	public LocationNotifyListener navigationHelper = null;
	public PoiInfo selectedPoi = null;
	public BaiduMapActivity instance = null;
	/**
	 * Raw array keyed by user id; it is only created in mode 2, just before drawCheckInMarkers
	 * writes into it.
	 */
	private SparseArray checkInMarkers;
	boolean locateRequested;
	SuggestionAdapter suggestionAdapter = null;
	SuggestionSearch suggestionSearch = null;
	LocationInfo checkInLocation;
	String searchCity = null;
	Boolean searchStarted = false;
	LatLng pendingLatLng;
	/**
	 * One entry per distinct check-in spot, keyed by the uid of the first assignee found there;
	 * each item's uid field holds that assignee's raw geo string.
	 */
	SparseArray<PoiItem> checkInDetails = new SparseArray<>();
	InfoWindow.OnInfoWindowClickListener infoWindowClickListener = new ConfirmLocationClickListener(this);

	/**
	 * Requires a non-null bitmap; it is stored as JPEG at quality 70 under "mapPic" in the
	 * caller-supplied intent before the activity finishes with RESULT_OK.
	 */
	void finishWithPicture(Intent resultIntent, Bitmap map) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		map.compress(Bitmap.CompressFormat.JPEG, 70, bos);
		byte[] picData = bos.toByteArray();
		resultIntent.putExtra("mapPic", picData);

		setResult(RESULT_OK, resultIntent);
		finish();

		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
	}

	/**
	 * Turns each entry's geo string into a marker drawn from an inflated check_in_detail view,
	 * titled with the uid. An entry within 20 m of the current fix gets the "me" icon in place of
	 * a separate current-location marker. For example, a fix 10 m from an entry sets
	 * drawCurrentLocation to false, so no extra "me" marker is drawn.
	 */
	void drawCheckInMarkers(SparseArray locs) {
		boolean drawCurrentLocation = false;
		LatLng myLoc = null;
		if (currentLocation != null) {
			myLoc = new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			drawCurrentLocation = true;
		}

		for (int i = 0; i < locs.size(); i++) {
			String loc = ((PoiItem) locs.valueAt(i)).uid;
			int uid = locs.keyAt(i);

			LocationInfo locInfo = AppUtils.parseLocation(loc);
			// A zero latitude or longitude is treated as no position, both here and in onCreate.
			if (locInfo.latLng.latitude == 0 || locInfo.latLng.longitude == 0) {
				continue;
			}

			View v = getLayoutInflater().inflate(R.layout.check_in_detail,
					null);
			TextView assignee = (TextView) v.findViewById(R.id.user_name);
			Button distanceIcon = (Button) v.findViewById(R.id.distance_icon);
			TextView distanceText = (TextView) v
					.findViewById(R.id.distance_text);
			TextView distanceInd = (TextView) v.findViewById(R.id.distance_ind);
			ImageView imageView = (ImageView) v.findViewById(R.id.marker);

			// Distance is in metres; with no current fix, myLoc is null and every entry gets the
			// selected-POI icon.
			if (myLoc != null && DistanceUtil.getDistance(locInfo.latLng, myLoc) <= 20) {
				imageView.setImageResource(R.drawable.marker_me_small);
				drawCurrentLocation = false;
			}
			else {
				imageView.setImageResource(R.drawable.marker_selected_poi);
			}
			distanceInd.setText(" <-  ");
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.distance);
			// Type 1 means the task has a check-in point, and distance then measures how far this
			// spot is from it; a distance of -1 hides the whole distance row.
			if (((PoiItem) locs.valueAt(i)).type == 1) {
				layout.setVisibility(View.VISIBLE);
				distanceText.setText(String
						.valueOf(((PoiItem) locs.valueAt(i)).distance));
				distanceIcon
						.setBackgroundResource(R.drawable.check_in_destination);
			}
			else {
				if (((PoiItem) locs.valueAt(i)).distance == -1) {
					layout.setVisibility(View.GONE);
				}
				else {
					distanceIcon
							.setBackgroundResource(R.drawable.marker_me_small);
					layout.setVisibility(View.VISIBLE);
					distanceText.setText(String
							.valueOf(((PoiItem) locs.valueAt(i)).distance));
				}
			}
			assignee.setText(((PoiItem) locs.valueAt(i)).title);
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(v);

			MarkerOptions ooA = new MarkerOptions().position(locInfo.latLng)
					.icon(bd).zIndex(9).draggable(false).title(String.valueOf(uid));
			Marker marker = (Marker) baiduMap.addOverlay(ooA);
			checkInMarkers.put(uid, marker);

			LatLng toLatLng = locInfo.latLng;
			// move to last one
			if (i == locs.size() - 1) {
				MapStatusUpdate msa = MapStatusUpdateFactory
						.newLatLng(toLatLng);
				baiduMap.animateMapStatus(msa);
			}
		}

		// Reached only with a known fix that no entry lay within 20 m of; any previous "me" marker
		// is removed first so only one remains.
		if (drawCurrentLocation) {
			markerOptions = new MarkerOptions().position(myLoc)
					.icon(meMarkerIcon).zIndex(9).draggable(true);
			if (myLocationMarker != null) {
				myLocationMarker.remove();
			}
			myLocationMarker = (Marker) baiduMap.addOverlay(markerOptions);
		}

		new PoiOverlay(baiduMap).zoomToSpan();
	}

	/**
	 * The marker is not kept in a field, so only baiduMap.clear() removes it.
	 */
	void addCheckInMarker(LatLng latLng) {
		BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.check_in_destination);
		MarkerOptions ooC = new MarkerOptions().position(latLng).icon(bdC).zIndex(9).draggable(false);
		baiduMap.addOverlay(ooC);
	}
		
	/**
	 * Splits the address on the first newline, otherwise on "/", into a name and a second line.
	 * For example "Cafe\nMain St" gives name "Cafe" and address "Main St", while "Cafe\n" splits
	 * to one element and the address view is hidden. The info window is shown only when both
	 * coordinates are nonzero, and the camera jumps there without animation.
	 */
	private void showPoiMarker(LatLng toLatLng, String address) {
		MarkerOptions ooPrev;
		if (address != null) {
			ooPrev = new MarkerOptions().position(toLatLng)
					.icon(selectedMarkerIcon).title(address).zIndex(9).draggable(false);
			View v = getLayoutInflater().inflate(R.layout.poi_detail, null);
			TextView poiName = (TextView)v.findViewById(R.id.poi_name);
			String[] spl = null;
			if (address.contains("\n")) {
				spl = address.split("\n");
			}
			else if (address.contains("/")) {
				spl = address.split("/");
			}
			if (spl != null) {
				poiName.setText(spl[0]);
				TextView poiAddr = (TextView)v.findViewById(R.id.poi_addr);
				if (spl.length == 1) {
					poiAddr.setVisibility(View.GONE);
				}
				else {
					poiAddr.setText(spl[1]);
				}
			}
			else {
				poiName.setText(address);
			}
			if (toLatLng.latitude != 0 && toLatLng.longitude != 0) {
				// -47 shifts the window upward in pixels so it sits above the marker icon.
				InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(v), toLatLng, -47,
						new BaiduMapNavigateListener(this, toLatLng));
				baiduMap.showInfoWindow(infoWindow);
			}
		}
		else {
			ooPrev = new MarkerOptions().position(toLatLng)
					.icon(selectedMarkerIcon).zIndex(9).draggable(false);
		}

		selectedMarker = (Marker) baiduMap.addOverlay(ooPrev);
		MapStatusUpdate msA = MapStatusUpdateFactory.newLatLng(toLatLng);
		baiduMap.setMapStatus(msA);

		// Registered after the marker exists, since this draggable listener acts on marker drags.
		baiduMap.setOnMarkerDragListener(new MarkerDragListener(this));
	}
		
	/**
	 * The camera animates to info.location while the marker goes to the overlay's position, and
	 * any previous selected marker is removed so only one exists. An empty address hides the
	 * second line. The send item is made visible in every mode; only mode 0 also hides the search
	 * item.
	 */
	void showPoiInfo(PoiInfo info, MarkerOptions oo) {
		MapStatusUpdate msA = MapStatusUpdateFactory.newLatLng(info.location);
		baiduMap.animateMapStatus(msA);
		selectedPoi = info;
		
		baiduMap.hideInfoWindow();
		
		if (selectedMarker != null) {
			selectedMarker.remove();
			selectedMarker = null;
		}
		MarkerOptions ooPrev = new MarkerOptions().position(oo.getPosition())
				.icon(selectedMarkerIcon).zIndex(9).draggable(false);
		selectedMarker = (Marker) baiduMap.addOverlay(ooPrev);
		
		LatLng toLatLng = oo.getPosition();
		View v = getLayoutInflater().inflate(R.layout.poi_detail, null);
		TextView poiName = (TextView)v.findViewById(R.id.poi_name);
		poiName.setText(info.name);
		TextView poiAddr = (TextView)v.findViewById(R.id.poi_addr);
		if (info.address.equals("")) {
			poiAddr.setVisibility(View.GONE);
		}
		else {
			poiAddr.setVisibility(View.VISIBLE);
			poiAddr.setText(info.address);
		}
		if (actionType == 0) {
			searchItem.setVisible(false);
			sendItem.setVisible(true);	
		}

		InfoWindow infoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(v),
				toLatLng, -47, infoWindowClickListener);
		sendItem.setVisible(true);
		baiduMap.showInfoWindow(infoWindow);
	}

	/**
	 * Clears locateRequested before each start so a new locate request begins unflagged.
	 */
	final void locate() {
		locateRequested = false;
		startLocationClient();
	}
	
	/**
	 * Shows a blocking spinner on every call. The client is created and configured once with GPS,
	 * bd09ll coordinates, a 1000 ms scan span, a 5000 ms timeout and full address data; later
	 * calls only restart it. If a fix is already known, the map recentres at once instead of
	 * waiting for the next fix.
	 */
	final void startLocationClient() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在确定你的位置...");
		progressDialog.show();
		
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			option.setTimeOut(5000);
			option.setAddrType("all");
			locationClient.setLocOption(option);
		}
		locationClient.start();

		if (currentLocation != null) {
			LatLng toLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			MapStatusUpdate msA = MapStatusUpdateFactory.newLatLng(toLatLng);
			baiduMap.setMapStatus(msA);
		}
	}
	
	/**
	 * Reuses the launching intent as the result. A selected POI wins over the device fix, and its
	 * address is joined as name + "\n" + address, the format showPoiMarker splits on newline.
	 */
	public void returnSelectedLocation() {
		Intent intentResult = getIntent();

		if (selectedPoi != null) {
			intentResult.putExtra("INTENT_PARAM_LATITUDE", selectedPoi.location.latitude);
			intentResult.putExtra("INTENT_PARAM_LONGITUDE", selectedPoi.location.longitude);
			intentResult.putExtra("INTENT_PARAM_ADDRESS", selectedPoi.name + "\n" + selectedPoi.address);
		}
		else {
			intentResult.putExtra("INTENT_PARAM_LATITUDE", currentLocation.getLatitude());
			intentResult.putExtra("INTENT_PARAM_LONGITUDE", currentLocation.getLongitude());
			intentResult.putExtra("INTENT_PARAM_ADDRESS", currentLocation.getAddrStr());
		}

		// Mode 3 returns coordinates only; other modes pass the intent to the snapshot callback
		// instead of finishing here.
		if (actionType == 3) {
			setResult(RESULT_OK, intentResult);
			finish();

			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
		} else {
			baiduMap.snapshot(new BaiduMapSnapshotCallback(this, intentResult));
		}
	}

	/**
	 * Fixed start and end labels are used whatever the points are; if the Baidu Map app cannot
	 * navigate, a dialog offers install or cancel through its two listeners.
	 */
	public void startNavigation(LatLng loc1, LatLng loc2){
		NaviPara para = new NaviPara();
		para.startPoint = loc1;
		para.startName = "从这里开始";
		para.endPoint = loc2;
		para.endName = "到这里结束";
		
		try {
			 
            BaiduMapNavigation.openBaiduMapNavi(para, this);
       
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);  
            builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");  
            builder.setTitle("提示");  
            builder.setPositiveButton("确认", new NaviInstallConfirmListener(this));  
            builder.setNegativeButton("取消", new BaiduMapDismissListener(this));  
            builder.create().show();  
        }      
	}	
	
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated instance is not rebuilt: the app is restarted and this activity finishes.
		if (savedInstanceState != null) {
			MyApplication.restartApp();
			finish();
		}
		else {
			// Kept as the context for the send item's progress dialog.
			instance = this;
			setContentView(R.layout.activity_baidumap);
			setTitle("位置信息");
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.back_small_grey);
			
			// 地图初始化
			mapView = (MapView) findViewById(R.id.bmapView);

			suggestionList = (ListView) findViewById(R.id.suggestion_list);
			suggestionAdapter = new SuggestionAdapter(this);
			suggestionList.setAdapter(suggestionAdapter);
			
			baiduMap = mapView.getMap();
			
			suggestionSearch = SuggestionSearch.newInstance();
			suggestionSearch.setOnGetSuggestionResultListener(this);
			
			locateButton = (Button) findViewById(R.id.get_location);
			locateButton.setOnClickListener(new BaiduMapClearListener(this));
	
			// Initial search service
			poiSearch = PoiSearch.newInstance();
			poiSearch.setOnGetPoiSearchResultListener(this);
			
			baiduMap.setOnMapClickListener(new MapClickListener(this));
			// onGetPoiResult later replaces this listener with the result overlay.
			baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));

			Intent intentFrom = getIntent();
			// Missing coordinate extras default to 0 in mode 1, which makes showPoiMarker skip the
			// info window.
			if (intentFrom.hasExtra("INTENT_PARAM_ACTION")) {
				switch (intentFrom.getIntExtra("INTENT_PARAM_ACTION", -1)) {
				case 0:
					actionType = 0;
					locate();
					break;

				case 1:
					actionType = 1;
					LocationInfo loc = new LocationInfo();
					loc.latLng = new LatLng(intentFrom.getDoubleExtra("INTENT_PARAM_LATITUDE", 0), 
							  intentFrom.getDoubleExtra("INTENT_PARAM_LONGITUDE", 0));
					loc.address = intentFrom.getStringExtra("INTENT_PARAM_ADDRESS");
					showPoiMarker(loc.latLng, loc.address);
					break;

				case 2:
					setTitle("签到信息");
					actionType = 2;
					int hdId = intentFrom.getIntExtra("INTENT_PARAM_HDID", -1);
					int tId =  intentFrom.getIntExtra("INTENT_PARAM_TASKID", -1);
					
					// If the task is not found, this only logs, and the map stays empty.
					CheckInTask checkin = (CheckInTask)(DataStore.getActivityItem(hdId, tId));
					if (checkin == null) {
						Logger.log(Logger.levelError, "BaiduMapActivity.java", "can't find the checkin task");
					}
					else {
						checkInLocation = AppUtils.parseLocation(checkin.location);
						boolean hasCheckInLocation = false;

						if (checkInLocation.latLng.latitude != 0
								&& checkInLocation.latLng.longitude != 0) {
							// draw a special one for check in position
							addCheckInMarker(checkInLocation.latLng);
							hasCheckInLocation = true;
						}
						
						// Groups assignees standing within 20 m of an already recorded spot. For
						// example, A at X and B 15 m from X give one entry titled "A, B" under A's
						// uid, with its distance measured from A's position. Names come from the
						// friend list, "我" for the current user, or an unknown-user label.
						for (int i = 0; i < checkin.assignees.size(); i++) {
							CheckInAssignee assignee = (CheckInAssignee) checkin.assignees.valueAt(i);
							int uid = checkin.assignees.keyAt(i);
							if (assignee.getGeo() == null || assignee.getGeo().length() <= 0) {
								continue;
							}

							LocationInfo assigneeLocInfo = AppUtils.parseLocation(assignee.getGeo());
							if (assigneeLocInfo.latLng.latitude == 0
									|| assigneeLocInfo.latLng.longitude == 0) {
								continue;
							}

							boolean needAdd = true;
							for (int index = 0; index < checkInDetails.size(); index++) {
								LocationInfo tmp = AppUtils.parseLocation(((PoiItem)checkInDetails.valueAt(index)).uid);
								if (DistanceUtil.getDistance(assigneeLocInfo.latLng, tmp.latLng) <= 20) {
									String name = null;
									if (DataStore.friends.get(uid) != null) {
										name = ((UserProfile)DataStore.friends.get(uid)).resolveDisplayName();
									}
									else if (DataStore.getCurrentUserId() == uid) {
										name = "我";
									}
									else {
										name = "未知用户";
									}
									PoiItem detail = (PoiItem) checkInDetails.valueAt(index);
									detail.title = detail.title + ", " + name;
									needAdd = false;
									break;
								}
							}

							if (needAdd) {
								PoiItem detail = new PoiItem();
								detail.uid = assignee.getGeo();
								if (DataStore.friends.get(uid) != null) {
									detail.title = ((UserProfile)DataStore.friends.get(uid)).resolveDisplayName();
								}
								else if (DataStore.getCurrentUserId() == uid) {
									detail.title = "我";
								}
								else {
									detail.title = "未知用户";
								}

								// The distance is truncated to whole metres.
								if (hasCheckInLocation) {
									detail.type = 1;
									detail.distance = (int)DistanceUtil.getDistance(assigneeLocInfo.latLng, checkInLocation.latLng);
								} else {
									detail.type = 2;
									detail.distance = -1;
								}
								checkInDetails.put(uid, detail);
							}
						}

						// Must be created before drawing, because drawCheckInMarkers puts each
						// marker into it.
						checkInMarkers = new SparseArray();
						drawCheckInMarkers(checkInDetails);
					}
					break;

				case 3:
					actionType = 3;
					locate();
					break;

				default:
					// An unknown action value leaves actionType at -1 and shows only a toast.
					Toast.makeText(getApplicationContext(), "wrong action for checkin task", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			else if (intentFrom.hasExtra("INTENT_PARAM_LATITUDE")
					&& intentFrom.hasExtra("INTENT_PARAM_LONGITUDE")) {
				// show exists position
				Bundle bundle = intentFrom.getExtras();
				// Without an action extra, coordinate extras select show mode with an optional
				// address.
				LatLng toLatLng = new LatLng(
						bundle.getDouble("INTENT_PARAM_LATITUDE"),
						bundle.getDouble("INTENT_PARAM_LONGITUDE"));
				String address = intentFrom.hasExtra("INTENT_PARAM_ADDRESS") ? 
						bundle.getString("INTENT_PARAM_ADDRESS") : null;
				showPoiMarker(toLatLng, address);
				actionType = 1;
			}
			else {
				// With no usable extras, the activity falls back to picking a location from the
				// device fix.
				locate();
				actionType = 0;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.baidu_map, menu);
		
		searchItem = menu.findItem(R.id.search);
		sendItem = menu.findItem(R.id.send);
		sendItem.setVisible(false);
		
		if (actionType == 1 || actionType == 2) {
			searchItem.setVisible(false);
		}
		
		searchView = (SearchView)searchItem.getActionView();
		searchView.setQueryHint("省市(选填)+空格+地点");
		searchView.setOnFocusChangeListener(new MapFocusChangeListener(this));
		searchView.setOnSuggestionListener(new SearchSuggestionListener(this));
		searchView.setOnQueryTextListener(new BaiduMapSearchListener(this));

		return true;
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		
		if (baiduMap != null) {
			baiduMap.setMyLocationEnabled(false);
		}
		if (poiSearch != null) {
			poiSearch.destroy();
			poiSearch = null;
		}
		if (suggestionSearch != null) {
			suggestionSearch.destroy();
			suggestionSearch = null;
		}
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}

		if (meMarkerIcon != null) {
			meMarkerIcon.recycle();
			meMarkerIcon = null;
		}

		if (selectedMarkerIcon != null) {
			selectedMarkerIcon.recycle();
			selectedMarkerIcon = null;
		}
		super.onDestroy();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
		}
	}

	/**
	 * Dismisses the spinner first. A null or not-found result shows a hint to prefix the query
	 * with a province or city followed by a space. On success, the map is cleared and the results
	 * overlay becomes the marker click listener.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(BaiduMapActivity.this,
					"未找到结果.\n 尝试在检索内容前加省份或城市并以空格隔开", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			baiduMap.clear();
			PoiOverlay overlay = new PoiClickOverlay(this, baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);
			overlay.addToMap();
			overlay.zoomToSpan();
			return;
		}
		
		// With searchCity set, the search is reissued in the first suggested city using searchCity
		// as the keyword. The remaining cities are listed: for cities [A, B, C], ret becomes
		// ",B,C" and substring(1) shows "B,C".
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			if (result.getSuggestCityList().size() > 0 && searchCity != null) {
				poiSearch.searchInCity((new PoiCitySearchOption())
						.city(result.getSuggestCityList().get(0).city)
						.keyword(searchCity).pageNum(0));
			}
			
			String ret = "";
			for (int j = 1; j < result.getSuggestCityList().size(); j++) {
				ret += ",";
				ret += result.getSuggestCityList().get(j).city;
			}
			if (ret.length() > 0) {
				Toast.makeText(BaiduMapActivity.this,
					"还在 " + ret.substring(1) + " 找到结果", Toast.LENGTH_LONG)
					.show();
			}
			return;
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
        if (result == null
                || result.getAllSuggestions() == null) {
            return;
        }
        this.suggestionAdapter.replaceItems(result.getAllSuggestions(), searchCity);
        if (suggestionList.getVisibility() == View.GONE) {
        	Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        	
        	suggestionList.setAnimation(bottomAnimation);
        	suggestionList.setVisibility(View.VISIBLE);
        	suggestionList.setOnItemClickListener(new PoiSuggestionClickListener(this));
        }
        suggestionAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mode 2 just closes. Other modes clear the map and suggestions, then finish if search is
		// showing, or otherwise return from the selected-point state to search. Back is always
		// consumed; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.actionType == 2) {
				baiduMap.hideInfoWindow();
				finish();
			}
			else {
				baiduMap.hideInfoWindow();
				baiduMap.clear();
				if (selectedMarker != null) {
					selectedMarker.remove();
				}
				if (this.suggestionList != null) {
					this.suggestionList.setVisibility(View.GONE);
				}
				getSupportActionBar().setIcon(R.drawable.back_small_grey);
				if (searchItem.isVisible()) {
					finish();
				}
				else {
					sendItem.setVisible(false);
					searchItem.setVisible(true);
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home: 
	        finish(); 
	        return true;
			
		case R.id.send:
			// The map is cleared and only the selected point is redrawn, so the snapshot taken by
			// returnSelectedLocation shows that marker alone.
			baiduMap.clear();
			
			if (selectedMarker == null) {
				Toast.makeText(getApplicationContext(), "请先搜索地点或者点击地图选择地点", Toast.LENGTH_LONG).show();
			}
			else {
				MarkerOptions oo = new MarkerOptions().position(selectedMarker.getPosition())
						.icon(selectedMarkerIcon).zIndex(9).draggable(false);
				selectedMarker = (Marker) baiduMap.addOverlay(oo);
				
				progressDialog = new ProgressDialog(instance);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("正在选定此位置...");
				progressDialog.setOnCancelListener(new MapCancelListener(this));
				progressDialog.show();
				returnSelectedLocation();
			}
			
			return true;

		case R.id.search:
			sendItem.setVisible(false);
			// The transparent icon hides the back icon while the search view is open; onKeyDown
			// restores it.
			getSupportActionBar().setIcon(R.drawable.transparent);
			searchItem.getActionView().setVisibility(View.VISIBLE);
			return super.onOptionsItemSelected(item);
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		// Stops updates and drops the fix, so after a resume returnSelectedLocation needs a fresh
		// fix; onResume restarts the client only if it was created.
		mapView.onPause();
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onPause();
		currentLocation = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		if (locationClient != null) {
			locationClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
