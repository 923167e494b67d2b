/*
 * Links a user to a student with a relation type, an authorization flag, an authorization id and
 * the parent-table id, and holds roles through RoleHolder. transferRolesArrToString turns those
 * roles into a string of ids, and clone gives a copy with its own user and roles.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SrGuardian extends RoleHolder implements Serializable,Cloneable{
    private int id;
    private User user;
    private Student student;
    private String relationType;
    private boolean isHadAuth;//是否已经授权
    private long authId;//权限id
    private int patriarchId;//家长表id

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns an empty string in place of null, so callers can use the result directly.
     */
    public String getRelationType() {
        return relationType == null?"":relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    //将角色id拼接成字符串
    public String transferRolesArrToString(){
        String idString = "";
        if(roles != null){
            for(Role role:roles){
                // The size test looks at the whole list, not at the loop position: a single role 7
                // gives "7", while roles 2 and 5 give "2,5," with a comma after every id, the last
                // included.
                if(getRoles().size() == 1){//只有一个role时不加逗号
                    idString += role.getId();
                }else{
                    idString += role.getId()+",";
                }
            }
        }
        return idString;
    }



    /**
     * Requires a non-null user. The user and each role are cloned, while Object.clone copies the
     * plain fields and leaves the student reference shared.
     */
    @Override
    public SrGuardian clone() {
        try {
            SrGuardian copy = (SrGuardian) super.clone();
            copy.user = user.clone();
            copy.roles = new ArrayList<>();
            for (Role role : this.roles) {
                copy.roles.add(role.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public boolean isHadAuth() {
        return isHadAuth;
    }

    public void setHadAuth(boolean hadAuth) {
        isHadAuth = hadAuth;
    }

    public long getAuthId() {
        return authId;
    }

    public void setAuthId(long authId) {
        this.authId = authId;
    }

    public int getPatriarchId() {
        return patriarchId;
    }

    public void setPatriarchId(int patriarchId) {
        this.patriarchId = patriarchId;
    }
}
