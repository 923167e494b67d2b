/*
 * Read-only carousel record holding an id and the first, center and last image addresses, exposed
 * through getters, with no setters.
 */
package com.sydafen.app.main.model;

/**
 * 园所首页的三张轮播大图（地址不带 http://）
 */
public class Marquee {

    private int id;
    private String firstImg;
    private String centerImg;
    private String lastImg;

    public int getId() {
        return id;
    }

    public String getFirstImg() {
        return firstImg;
    }

    public String getCenterImg() {
        return centerImg;
    }

    public String getLastImg() {
        return lastImg;
    }
}
