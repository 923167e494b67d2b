/*
 * Holds a user account as the server's JSON sends it, and turns the school types and school list
 * into comma-separated strings for storage. setUser fills most fields in one call. clone is
 * shallow, and Teacher.clone relies on it when copying a teacher.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息（服务端 JSON 的字段名即属性名）
 */
public class User implements Serializable, Cloneable {

    private int id;
    private int userId;
    private String mobile;
    private String username;
    private String passwordHash;
    private String[] schoolTypes;
    private String avatar;
    private String portrait;
    private String gender;
    /**
     * "DISABLE" 表示停用
     */
    private String state;
    private String createdTime;
    /**
     * Starts as an empty list, but setUser or setSchools can set it to null, which
     * transferSchoolsArrToString allows for.
     */
    private ArrayList<School> schools = new ArrayList<>();

    /**
     * userId is not among the parameters, so it keeps its previous value.
     */
    public void setUser(int id, String mobile, String username, String passwordHash, String[] schoolTypes,
                        String avatar, String gender, String state, String createdTime,
                        ArrayList<School> schools, String portrait) {
        this.id = id;
        this.mobile = mobile;
        this.username = username;
        this.passwordHash = passwordHash;
        this.schoolTypes = schoolTypes;
        this.avatar = avatar;
        this.gender = gender;
        this.state = state;
        this.createdTime = createdTime;
        this.schools = schools;
        this.portrait = portrait;
    }

    /**
     * 用户类型以逗号拼接，存入 kd_user.userType
     */
    public String transferUserTypeArrToString() {
        // A null array gives ""; the array {"A", "B"} gives "A,B".
        return schoolTypes == null ? "" : String.join(",", schoolTypes);
    }

    /**
     * 学校 id 以逗号拼接，存入 kd_user.schools
     */
    public String transferSchoolsArrToString() {
        // Schools with ids 3 and 7 give "3,7"; a null or empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (schools != null) {
            for (School school : schools) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(school.getId());
            }
        }
        return sb.toString();
    }

    @Override
    public User clone() {
        try {
            // The copy shares the schools list, the schoolTypes array and every string with the
            // original, so adding a school to the copy also adds it to the original.
            return (User) super.clone();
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String[] getSchoolTypes() {
        return schoolTypes;
    }

    public void setSchoolTypes(String[] schoolTypes) {
        this.schoolTypes = schoolTypes;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public ArrayList<School> getSchools() {
        return schools;
    }

    public void setSchools(ArrayList<School> schools) {
        this.schools = schools;
    }
}
