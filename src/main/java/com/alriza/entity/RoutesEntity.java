/*
 * Mutable holder whose fields are all strings, numeric ones included, copied one for one to and
 * from ROUTES columns by RoutesDao. The setter names follow the Java fields rather than the
 * columns; for example, groupName maps to group_name and addTime maps to add_time.
 */
package com.alriza.entity;

/**
 * A route of the old screens, a row of the ROUTES table (com.alriza.bus.db.ROUTES) read and written by
 * RoutesDao. segmentId is the JSON array [{"segment":..,"type":"1"|"2"}] of the route's segments.
 */
public class RoutesEntity {

    /**
     * This is the only key RoutesDao uses to look up, count or delete a route.
     */
    private String route_id;
    private String route_name;
    /**
     * Written as-is to the route_index column and read back unchanged.
     */
    private String route_index;
    private String status;
    private String landmark;
    private String mainstop;
    private String worktime;
    private String minorstop;
    private String worktime1;
    private String len;
    private String buscount;
    private String buscreate;
    private String price;
    private String maxbuscount;
    /**
     * Stored in the add_time column with no parsing.
     */
    private String addTime;
    /**
     * Stored in the route_type column.
     */
    private String routeType;
    private String line1;
    private String line2;
    /**
     * Written to the ROUTES "segment" column as given. On read, toEntity replaces a plain id with
     * the JSON list built from STATIONS, so a round trip can change this value.
     */
    private String segmentId;
    /**
     * Kept as text. getRoutes orders by it cast to integer, so a value that is not numeric sorts
     * as SQLite's cast gives it.
     */
    private String sortNum;
    private String line;
    /**
     * Maps to the group_name column.
     */
    private String groupName;

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public String getRoute_index() {
        return route_index;
    }

    public void setRoute_index(String route_index) {
        this.route_index = route_index;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getMainstop() {
        return mainstop;
    }

    public void setMainstop(String mainstop) {
        this.mainstop = mainstop;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public String getMinorstop() {
        return minorstop;
    }

    public void setMinorstop(String minorstop) {
        this.minorstop = minorstop;
    }

    public String getWorktime1() {
        return worktime1;
    }

    public void setWorktime1(String worktime1) {
        this.worktime1 = worktime1;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getBuscount() {
        return buscount;
    }

    public void setBuscount(String buscount) {
        this.buscount = buscount;
    }

    public String getBuscreate() {
        return buscreate;
    }

    public void setBuscreate(String buscreate) {
        this.buscreate = buscreate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMaxbuscount() {
        return maxbuscount;
    }

    public void setMaxbuscount(String maxbuscount) {
        this.maxbuscount = maxbuscount;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    /**
     * After a read through RoutesDao, this value begins with "[".
     */
    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
