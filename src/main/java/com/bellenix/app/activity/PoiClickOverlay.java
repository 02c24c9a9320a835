/*
 * Search-result overlay that, outside action type 2, shows info for the tapped point of interest
 * using its search record and marker options; taps always count as handled.
 */
package com.bellenix.app.activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;

class PoiClickOverlay extends PoiOverlay {  
  final BaiduMapActivity activity;
  public PoiClickOverlay(BaiduMapActivity baiduMapActivity,BaiduMap baiduMap)
  {
	  super(baiduMap);
	  activity = baiduMapActivity;
  }
  @Override  
  public boolean onPoiClick(int index) {  
      super.onPoiClick(index);  
	  
      if (activity.actionType != 2) {
    	  // index addresses both the result list and the overlay options, so the two lists must
    	  // stay in the same order.
    	  PoiInfo poi = getPoiResult().getAllPoi().get(index);
	      MarkerOptions options = (MarkerOptions) getOverlayOptions().get(index);			
	      activity.showPoiInfo(poi, options);
      } 	
      
      return true;
  }  
  

}
