/*
 * Serializable, cloneable role with an id, a name, a description and a list of permission strings.
 * The list can be joined into one comma-separated string. Cloning copies the list, so a clone can
 * change its permissions without touching the original.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 角色：权限 "ALL" 表示拥有全部权限
 */
public class Role implements Serializable, Cloneable {

    private int id;
    private String name;
    private String description;
    /**
     * Starts as an empty list. setRole or setPermissions can replace it with null or with any
     * list, which is then shared with the caller.
     */
    private List<String> permissions = new ArrayList<>();

    public void setRole(int id, String name, String description, List<String> permissions) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.permissions = permissions;
    }

    /**
     * 权限以逗号拼接，存入 kd_role.permissions
     */
    public String transferPermissArrToString() {
        // Example: ["ALL"] gives "ALL" and ["READ", "WRITE"] gives "READ,WRITE"; an empty or null
        // list gives "".
        return permissions == null ? "" : String.join(",", permissions);
    }

    @Override
    public Role clone() {
        try {
            Role role = (Role) super.clone();
            if (permissions != null) {
                // A null list stays null in the clone; the String elements themselves are shared.
                role.permissions = new ArrayList<>(permissions);
            }
            return role;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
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

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Accepts only an ArrayList, though the field and the getter use List.
     */
    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }
}
