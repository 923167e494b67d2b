/*
 * Holds a teacher's record: the linked user, kindergarten id, actor, the classes taught and the
 * roles inherited from RoleHolder. The role ids can be flattened into a comma-separated string for
 * storage. clone gives a copy whose user and roles can be edited without touching the original.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师信息
 */
public class Teacher extends RoleHolder implements Serializable, Cloneable {

    private int id;
    private String joinTime;
    private User user;
    private int kindergartenId;
    private Actor actor;
    /**
     * 任教的班级
     */
    private List<KClass> klass = new ArrayList<>();

    /**
     * 角色 id 以逗号拼接，存入 kd_teacher.roles
     */
    public String transferRolesArrToString() {
        // Same join as elsewhere: roles with ids 2 and 5 give "2,5", and no roles give "".
        StringBuilder sb = new StringBuilder();
        for (Role role : roles) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(role.getId());
        }
        return sb.toString();
    }

    /**
     * user 与各角色深拷贝，其余引用共享。
     */
    @Override
    public Teacher clone() {
        try {
            // super.clone copies every field by reference first; user and roles are then replaced
            // below.
            Teacher teacher = (Teacher) super.clone();
            if (user != null) {
                teacher.user = user.clone();
            }
            // A fresh list is needed because super.clone left the copy pointing at the original's
            // role list, and cloning into it would add to the original.
            teacher.roles = new ArrayList<>();
            for (Role role : roles) {
                teacher.roles.add(role.clone());
            }
            return teacher;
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

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getKindergartenId() {
        return kindergartenId;
    }

    public void setKindergartenId(int kindergartenId) {
        this.kindergartenId = kindergartenId;
    }

    public Actor getActor() {
        return actor;
    }

    public List<KClass> getKlass() {
        return klass;
    }
}
