/*
 * Tracks guardians in an in-memory list behind a lazily created singleton, and pushes their user
 * records into UserCache. Upserts change only the list and UserCache. Deletion looks up the
 * guardian in the list, then removes its user from UserCache and its row through
 * GuardianDbService. Lookup by id goes straight to the database service, not to the list.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.GuardianDbService;
import com.sydafen.app.main.model.Guardian;
import com.sydafen.app.main.model.User;

import java.util.ArrayList;

public class GuardianManager {

    private ArrayList<Guardian> guardians = null;


    private GuardianDbService guardianService;

    private static GuardianManager instance = null;

    private GuardianManager() {
        init();
    }

    public static GuardianManager getInstance() {
        if (instance == null) {
            instance = new GuardianManager();

        }
        return instance;
    }



    public void init() {
        guardianService = new GuardianDbService(DemoApplication.getInstance().getApplicationContext());
        guardians = new ArrayList<>();
    }

    /**
     * Guardians are matched by id. On a match, the relation type and roles are overwritten, the
     * entry keeps its own User reference, and a non-null incoming user is handed to
     * UserCache.updateUser.
     */
    public void upsertGuardian(Guardian guardian) {
        User user = guardian.getUser();
        boolean isNew = true;
        for (Guardian val : guardians) {
            if (val.getId() == guardian.getId()) {
                if (null != user) {
                    User oldUser = val.getUser();
                    if (null != oldUser) {
                        val.setUser(oldUser);
                    }
                    UserCache.getInstance().updateUser(user);
                }
                val.setRelationType(guardian.getRelationType());
                val.setRoles(guardian.getRoles());


                isNew = false;
                break;
            }
        }


        // The Guardian copy built here is not stored. The caller's guardian object itself is added to
        // the list.
        if (isNew) {
            User newUser = new User();
            Guardian copy = new Guardian();

            if (null != user) {
                newUser.setId(user.getId());
                UserCache.getInstance().updateUser(user);
            }
            copy.setRelationType(guardian.getRelationType());
            copy.setUser(newUser);
            copy.setRoles(guardian.getRoles());


            guardians.add(guardian);
        }



    }

    /**
     * Only guardians present in the in-memory list are deleted. An id that was never upserted
     * leads to no database call. The first match has its user removed from UserCache by user id,
     * then its row deleted; the list itself is not changed.
     */
    public void deleteGuardian(int id) {
        for (Guardian val : guardians) {
            if (val.getId() == id) {
                User user = val.getUser();
                if (null != user) {
                    UserCache.getInstance().removeUser(user.getId());
                }
                guardianService.delete(val.getId());
                break;
            }
        }

    }

    /**
     * This reads from guardianService rather than the in-memory list, so it can return guardians
     * that were never upserted. It returns null when the service finds none.
     */
    public Guardian getGuardianById(int id) {
        Guardian guardian = guardianService.find(id);
        if (null != guardian) {
            return guardian;
        }
        return null;
    }

    /**
     * Only the in-memory list is emptied. Rows in the database and entries in UserCache remain.
     */
    public void clearGuardians() {
        guardians.clear();
    }
}
