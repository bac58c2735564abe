/*
 * Row of the "Route_Search_History_Entity" table pairing a route name and id with a long insert
 * time; id is read-only and inserttime is reached through getInsertTime and setInsertTime.
 */
package com.alriza.bus.entity.sugar;

import com.orm.dsl.Table;

@Table(name = "Route_Search_History_Entity")
public class RouteSearchHistoryEntity {

	private Long           id;

	String routename;
	String routeid;
	long inserttime;

	public Long getId() { return id; }

	public String getRoutename() {
		return routename;
	}

	public void setRoutename(String routename) {
		this.routename = routename;
	}

	public String getRouteid() {
		return routeid;
	}

	public void setRouteid(String routeid) {
		this.routeid = routeid;
	}
	public long getInsertTime() {
		return inserttime;
	}

	public void setInsertTime(long insertTime) {
		this.inserttime = insertTime;
	}

}
