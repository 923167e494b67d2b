/*
 * Keeps Role objects in a memory list behind a singleton created on the first getInstance call,
 * with a RoleDbService built from the application context. Lookups scan the list by id. updateRole
 * merges into a matching entry or appends a copy. loadRole always reads the database but appends
 * only an id not yet listed. Calling initialize again replaces both the list and the service,
 * which empties the cache.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.RoleDbService;
import com.sydafen.app.main.model.Role;

import java.util.ArrayList;

public class RoleCache {
    private static RoleCache instance = null;

    private RoleCache() {
        this.initialize();
    }

    public static RoleCache getInstance() {
        if (instance == null) {
            instance = new RoleCache();
        }
        return instance;
    }
    public void initialize(){
        roles = new ArrayList<>();
        roleDbService = new RoleDbService(DemoApplication.getInstance().getApplicationContext());
    }
    private RoleDbService roleDbService;

    private ArrayList<Role> roles = null;

    /**
     * Returns the first role with the id, or null when it is not cached; the database is not
     * consulted.
     */
    public Role getRole(int roleId) {
        for (Role role : roles) {
            if (role.getId() == roleId) {
                return role;
            }
        }
        return null;
    }

    /**
     * An existing role is updated in place. A new id gets a copy, so later changes to source do not
     * reach the cache.
     */
    public void updateRole(Role source) {
        boolean have = false;
        for (Role role : roles) {
            if (role.getId() == source.getId()) {
                have = true;
                role.setRole(source.getId(), source.getName(), source.getDescription(),
                        source.getPermissions());
                break;
            }
        }
        if (!have) {
            //加入缓存
            Role role = new Role();
            role.setRole(source.getId(), source.getName(), source.getDescription(),
                    source.getPermissions());
            roles.add(role);
        }
    }

    /**
     * When the id is already cached, the fresh database object is returned and the cached entry is
     * kept, so getRole may then return a different object for the same id.
     */
    public Role loadRole(int roleId) {
        Role role = roleDbService.findById(roleId);
        if (!containsRole(roleId)) {
            //加入缓存
            roles.add(role);
        }
        return role;
    }

    public boolean containsRole(int roleId) {
        for (Role role : roles) {
            if (role.getId() == roleId) {
                return true;
            }
        }
        return false;
    }
}
