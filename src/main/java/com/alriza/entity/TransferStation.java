package com.alriza.entity;

/**
 * A row of the old transfer table that DBAdapter.insertTransfer writes.
 */
public class TransferStation {
    public String startName;
    public String endName;
    public String ifCollect;
    public String startLat;
    public String endLat;
    public String startLon;
    public String endLon;
}
