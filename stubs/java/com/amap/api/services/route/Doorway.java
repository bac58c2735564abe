package com.amap.api.services.route;

import java.io.Serializable;

/** Stand-in for AMap's subway entrance or exit (see RouteSearch); the stand-in's plans name none. */
public class Doorway implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
