/*
 * One vehicle's position on a route, holding its station sequence, car number, time to arrive and
 * two int flags. It has no setters or constructor, so only reflection, as a JSON mapper does, can
 * fill the fields.
 */
package com.alriza.bus.entity;

/**
 * 线路上一辆车的位置（线路实时查询回复的"result"数组），stationseq为车所在站的序号
 */
public class BusRouteStationEntity {

    private String stationseq;
    private String car_num;
    private String time_to_there;
    private int iskongtiao;
    private int iskuaiche;

    public String getStationseq() {
        return stationseq;
    }

    public String getCar_num() {
        return car_num;
    }

    public String getTime_to_there() {
        return time_to_there;
    }

    public int getIskongtiao() {
        return iskongtiao;
    }

    public int getIskuaiche() {
        return iskuaiche;
    }
}
