package com.alriza.entity;

/**
 * A row of the old realtime table that DBAdapter.insertRealTime writes (StationDirect 上行/下行, Flag "1").
 */
public class Station {
    public String StationName;
    public String StationId;
    public String StationDirect;
    public String Flag;
    public String RouteNo;
    public String RouteId;
    public String Item;
}
