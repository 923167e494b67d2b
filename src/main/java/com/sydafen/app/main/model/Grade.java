/*
 * Serializable grade record. Besides the per-field setters, it can be filled in one call or copied
 * from another Grade.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 年级信息
 */
public class Grade implements Serializable {

    private int id;
    private String name;
    private String description;

    public void setGrade(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public void setGrade(Grade grade) {
        // Copies field values, so later setters on either object do not affect the other; a null
        // grade throws NullPointerException.
        setGrade(grade.getId(), grade.getName(), grade.getDescription());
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
