package com.alriza.entity;

/**
 * A row of AutoTipAdapter: a name and its address.
 */
public class AutoCotent {

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
