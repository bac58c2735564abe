/*
 * One service hotline, with image, title and phone number.
 */
package com.alriza.bus.entity;

/**
 * 服务热线：便民接口"phone"数组的一项
 */
public class HotLine {
    private String img;
    private String title;
    private String phone;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }
}
