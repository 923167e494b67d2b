/*
 * Serializable, cloneable model of a guardian: its id, user, relationship type, a Patriarch, an
 * authorization flag and id, and the linked student id, on top of the roles inherited from
 * RoleHolder. transferRolesArrToString flattens those roles into an id string, and clone copies
 * the user and each role.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @ClassName: Guardian
 * @Description: 监护人信息
 */
public class Guardian extends RoleHolder implements Serializable,Cloneable {
	/**
	 * 监护人编号
	 */
	private int id;

	/**
	 * 监护人用户信息
	 */
	private User user;

	/**
	 * 监护关系
	 */
	private String relationType;

	private Patriarch patriarch;

    /**
     * 是否有权限
     */
	private boolean isHadAuth;

	/**
	 * 权限编号
	 */
	private long authId;

    /**
     * 监护人关联到的学生ID
     */
    private int studentId;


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

	public String getRelationType() {
		// A null relationType is returned as an empty string.
		return relationType == null ? "" : relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	/**
	 * Joins the role ids. A single role gives just its id, for example "7", while more roles put a
	 * comma after every id, so roles 3 and 5 give "3,5,". Null roles give "".
	 */
	public String transferRolesArrToString() {
		String rolesStr = "";
		if (roles != null) {
			for (Role role : roles) {
				if (getRoles().size() == 1) {
					rolesStr += role.getId();
				} else {
					rolesStr += (role.getId() + ",");
				}
			}
		}
		return rolesStr;
	}

	@Override
	public Guardian clone(){
		Guardian guardian = null;
		try{
			// After super.clone, user and roles are replaced by fresh clones, so the copy shares
			// neither with the original; patriarch is not re-cloned here.
			guardian = (Guardian)super.clone();
			guardian.user = user.clone();
			guardian.roles = new ArrayList<>();
			for(Role role:roles){
				guardian.roles.add(role.clone());
			}
		}catch(CloneNotSupportedException e){
			// The checked exception is rethrown unchecked, so callers of clone need no try block.
			throw new RuntimeException(e);
		}
		return guardian;
	}

	public Patriarch getPatriarch() {
		return patriarch;
	}

	public void setPatriarch(Patriarch patriarch) {
		this.patriarch = patriarch;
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

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }
}
