/*
 * Keeps roles reduced to their ids and checks permissions by looking the full roles up in the
 * shared RoleCache, which setRoles fills while it stores the ids.
 */
package com.sydafen.app.main.model;

import com.sydafen.app.main.session.RoleCache;

import java.util.ArrayList;

/**
 * 用户角色表
 */
public class RoleHolder {
    protected ArrayList<Role> roles = new ArrayList<>();

    public ArrayList<Role> getRoles() {
        return roles;
    }

    /**
     * A null or empty list leaves the current roles untouched; otherwise the list is rebuilt from
     * id-only copies, a repeated id stored once, while every incoming role, repeats included, goes
     * to the cache.
     */
    public void setRoles(ArrayList<Role> roles) {
        if (roles != null && roles.size() > 0) {
            this.roles.clear();
            for(Role role:roles){//只存储role id
                if(!isExistRole(role.getId())){//若不存在角色，则添加
                    Role role1 = new Role();
                    role1.setId(role.getId());
                    this.roles.add(role1);
                }
                //更新总的角色缓存表
                RoleCache.getInstance().updateRole(role);
            }

        }
    }

    //判断角色是否存在
    public boolean isExistRole(int roleId){
        for(Role role:roles){
            if(role.getId() == roleId){
                return true;
            }
        }
        return false;
    }

    /**
     * True when the cached permissions of any held role contain the given string or "ALL"; e.g. a
     * role whose cached permissions are ["ALL"] grants every permission asked for.
     */
    public boolean isExistPermissionInCurUser(String permission){
        for (Role held:roles){
            Role role = RoleCache.getInstance().getRole(held.getId());
            for(String perStr:role.getPermissions()){
                if(perStr.equals("ALL") || perStr.equals(permission)){
                    return true;
                }
            }
        }
        return false;
    }
}
