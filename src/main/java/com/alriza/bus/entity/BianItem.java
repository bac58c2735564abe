/*
 * One card on the convenience page, either built in or an entry from the server's "url" array,
 * holding its link, text, image, background color, sort and category as strings.
 */
package com.alriza.bus.entity;

/**
 * 便民页的一张卡片：内置的四张，或服务器"url"数组里的一项
 */
public class BianItem {
    private String url;
    private String des;
    private String imageurl;
    private String bgcolor;
    private String sort;
    private String category;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    /**
     * The class has no getter for sort, so nothing here reads the value after it is set.
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
