/*
 * Serializable course record with an id, a name and a description, settable one at a time or all
 * together.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 课程信息
 */
public class Course implements Serializable {

    private int id;
    private String name;
    private String description;

    /**
     * Sets all three fields in one call and overwrites any earlier values, null strings included.
     */
    public void setCourse(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
