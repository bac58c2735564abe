/*
 * Turns a POI search result into one marker per POI at its location, all with the same icon;
 * setData stores the result and addToMap draws it.
 */
package com.alriza.utils.overlayutil;

import com.alriza.bus.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：在地图上标出一次POI检索的结果，点击第index个时调用onPoiClick。
 */
public class PoiOverlay extends OverlayManager {

	private PoiResult mPoiResult = null;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult poiResult) {
		mPoiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		// A null result or POI list gives an empty list, so addToMap only clears the old markers.
		if (mPoiResult != null && mPoiResult.getAllPoi() != null) {
			for (int i = 0; i < mPoiResult.getAllPoi().size(); i++) {
				// Markers follow getAllPoi order, so the i-th marker belongs to POI index i.
				options.add(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
						.position(mPoiResult.getAllPoi().get(i).location));
			}
		}
		return options;
	}

	/**
	 * 点击第index个POI，子类覆写；返回true表示已处理
	 */
	public boolean onPoiClick(int index) {
		return false;
	}
}
