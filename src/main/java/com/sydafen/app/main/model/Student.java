/*
 * Holds one child's profile, guardians and class id, and flattens the guardians into a
 * comma-separated id string for storage. setKid fills every field except klassId in one call, and
 * setGuardians replaces the guardian array from a list.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.List;

/**
 * 学生（幼儿）信息
 */
public class Student implements Serializable {

    private int id;
    private String name;
    private String gender;
    private String avatar;
    private String portrait;
    /**
     * 秒数字符串
     */
    private String birthday;
    private String joinTime;
    private String state;
    private String cardNo;
    private int klassId;
    /**
     * Defaults to an empty array, so getGuardianIdStr returns "" before any guardians are set.
     */
    private Guardian[] guardians = new Guardian[0];

    /**
     * klassId is not among the parameters, so it keeps its previous value.
     */
    public void setKid(int id, String name, String gender, String avatar, String birthday, String joinTime,
                       String state, Guardian[] guardians, String portrait, String cardNo) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.avatar = avatar;
        this.birthday = birthday;
        this.joinTime = joinTime;
        this.state = state;
        this.guardians = guardians;
        this.portrait = portrait;
        this.cardNo = cardNo;
    }

    /**
     * 监护人 id 以逗号拼接，存入 kd_kid.guardians
     */
    public String getGuardianIdStr() {
        // The comma is added only when something is already in the builder, so no comma leads or
        // trails; guardians with ids 4 and 9 give "4,9", and one guardian with id 4 gives "4".
        StringBuilder sb = new StringBuilder();
        for (Guardian guardian : guardians) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(guardian.getId());
        }
        return sb.toString();
    }

    public Guardian[] getGuardians() {
        return guardians;
    }

    public void setGuardians(List<Guardian> guardians) {
        // The list is copied into a new array, so later changes to the list do not reach this
        // student.
        this.guardians = guardians.toArray(new Guardian[0]);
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getState() {
        return state;
    }

    public String getCardNo() {
        return cardNo;
    }

    public int getKlassId() {
        return klassId;
    }
}
