package com.alriza.utils.overlayutil;

import android.graphics.Color;

import com.alriza.bus.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：在地图上画出一条公交换乘路线：起点、终点，每一步的入口标记和途经线路。
 */
public class TransitRouteOverlay extends OverlayManager {

	private TransitRouteLine mRouteLine = null;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine routeLine) {
		mRouteLine = routeLine;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		for (TransitStep step : mRouteLine.getAllStep()) {
			// A step with no vehicle info is a walk; it gets the walking icon and a green line,
			// other steps the bus icon and a blue one.
			boolean walk = step.getVehicleInfo() == null;
			options.add(new MarkerOptions().position(step.getEntrance().getLocation()).zIndex(10)
					.icon(BitmapDescriptorFactory.fromResource(walk ? R.drawable.ico_walk2x : R.drawable.ico_bus)));
			// A line needs two points; a step with one way point gets only its marker.
			if (step.getWayPoints() != null && step.getWayPoints().size() > 1) {
				// Alpha 178 of 255 leaves both colors about 70 percent opaque.
				options.add(new PolylineOptions().points(step.getWayPoints()).width(10)
						.color(walk ? Color.argb(178, 88, 208, 0) : Color.argb(178, 0, 78, 255)).zIndex(0));
			}
		}
		options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.switch_dot_start2x)).zIndex(10));
		options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.switch_dot_end2x)).zIndex(10));
		return options;
	}
}
