/*
 * One entry of the convenience list config, read from a JSONObject.
 */
package com.alriza.bus.entity;

import org.json.JSONObject;

/**
 * assets/bian_min_list_config.json的一项：type为"native"时link是com.alriza.bus下的类名，否则是网址
 */
public class BianMinItemEntity {
    private String type;
    private String link;
    private String title;

    /**
     * optString yields "" for a missing key, so type, link and title are never null.
     */
    public BianMinItemEntity(JSONObject json) {
        type = json.optString("type");
        link = json.optString("link");
        title = json.optString("title");
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
