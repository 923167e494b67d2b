/*
 * Serializable recipe record whose fields have getters only, so this class never changes them
 * after creation.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 食谱
 */
public class Cookbook implements Serializable {

    private int id;
    private String title;
    private String content;
    /**
     * 秒数字符串，可带小数
     */
    private String createdAt;
    private String updatedAt;
    private String iconImgRes;
    private String writerName;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the raw seconds string, e.g. "12.5"; parse it as a double, not an int, to keep the
     * fraction.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getIconImgRes() {
        return iconImgRes;
    }

    public String getWriterName() {
        return writerName;
    }
}
