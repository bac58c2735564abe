package com.alriza.entity;

/**
 * A favourite stop of the older version: route, direction ("MT" down, "MO" up) and station.
 */
public class BusInfoFav {
	private String routeId;
	private String direct;
	private String stationId;

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
}
