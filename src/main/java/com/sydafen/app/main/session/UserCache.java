/*
 * Caches User objects in a memory list behind a singleton. It also holds session state: the
 * current login user id, the role, the school result, the selected student, and the session and
 * camera tokens. Users are matched by id, and updateUser and the save methods also match by a
 * second key, userId. When id is 0 or below, a positive userId is copied into id before caching or
 * saving. TeacherCache feeds it through updateUser, loadUser, removeUser and saveUsers.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.UserDbService;
import com.sydafen.app.main.model.SchoolResult;
import com.sydafen.app.main.model.User;

import java.util.ArrayList;

public class UserCache {
    private static UserCache instance;

    private ArrayList<User> users = null;
    public UserCache() {
        this.initialize();
    }

    public static UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    public void initialize() {
        userDbService = new UserDbService(DemoApplication.getInstance().getApplicationContext());
        users = new ArrayList<>();
    }

    private UserDbService userDbService;

    /**
     * Returns the first cached user with the id, or null; the database is not read.
     */
    public User getUser(int userId) {
        for (User user : users) {
            if (user.getId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Deletes the database row only when the user is cached, and never for the current login user.
     */
    public void removeUser(int id) {
        //不能删除当前用户
        if(this.currentUserId == id) return;

        //从缓存中删除
        for(int i = 0; i < users.size();i++) {
            if (users.get(i).getId() == id) {
                users.remove(i);

                //从数据库删除
                userDbService.delete(id);
                break;
            }
        }
    }

    /**
     * Ignores input with neither key set. A match is made on id or on userId, and a zero key never
     * matches. Example: source with id 0 and userId 7 matches a cached user whose userId is 7.
     */
    public void updateUser(User source) {
        if(source.getId() == 0 && source.getUserId() == 0)
            return;

        boolean have = false;
        for (User cached : users) {
            if ((source.getId() != 0 && cached.getId() == source.getId())||
                    (source.getUserId() != 0 && cached.getUserId() == source.getUserId())) {
                // If the refreshed entry still has no positive id, it takes the source's userId,
                // so a match by userId 7 ends with id 7.
                have = true;
                // 刷新户信息
                cached.setUser(source.getId(), source.getMobile(), source.getUsername(),
                        source.getPasswordHash(), source.getSchoolTypes(),
                        source.getAvatar(), source.getGender(), source.getState(),
                        source.getCreatedTime(), source.getSchools(), source.getPortrait());

                //id 未设置时，用 userId 作为 id
                if(cached.getId() <= 0 && cached.getUserId() > 0) {
                    cached.setId(source.getUserId());
                }
                break;
            }
        }
        // A new User is filled from the source, so later changes to source do not reach the cache.
        if (!have) {
            //加入缓存
            User user = new User();
            user.setUser(source.getId(), source.getMobile(), source.getUsername(),
                    source.getPasswordHash(), source.getSchoolTypes(),
                    source.getAvatar(), source.getGender(), source.getState(),
                    source.getCreatedTime(), source.getSchools(), source.getPortrait());
            // userId is not among setUser's arguments, so it is set here, before the fallback
            // below reads it.
            user.setUserId(source.getUserId());

            //id 未设置时，用 userId 作为 id
            if(user.getId() <= 0 && user.getUserId() > 0) {
                user.setId(source.getUserId());
            }

            users.add(user);
        }
    }

    /***
     *
     * @param userId
     * @return true if the user is not disabled
     */
    public boolean loadUser(int userId) {
        User user = userDbService.findById(userId);
        // A disabled user is neither cached nor reported as loaded; contains uses User's equals to
        // avoid adding the same user twice.
        if (!(user.getState().equals("DISABLE"))) {
            if(!users.contains(user))
                users.add(user);
            return true;
        }else
            return false;
    }

    /**
     * Returns the database user even when it is disabled, but caches only enabled ones, so a
     * disabled user is read again on every call.
     */
    public User getOrLoadUser(int userId) {
        User user = this.findCachedUser(userId);

        if (user == null) {
            user = userDbService.findById(userId);
            if(!(user.getState().equals("DISABLE")))
                users.add(user);
        }
        return user;
    }

    public User findCachedUser(int userId) {
        for (User user : users) {
            if (user.getId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Saves each cached user once when its id is in userIds; ids that are not cached are ignored.
     */
    public void saveUsers(int[] userIds) {
        for (User user : users) {
            for(int i=0;i<userIds.length;i++){
                if(user.getId() == userIds[i]){
                    userDbService.save(user);
                    break;
                }
            }
        }
    }

    /**
     * Matches by userId and skips non-positive entries. Before saving, a missing id is filled from
     * userId on the cached object.
     */
    public void saveUsersByUserId(int[] userIds) {
        for (User user : users) {
            for(int i=0;i<userIds.length;i++){
                if(userIds[i] > 0 && userIds[i] == user.getUserId()){
                    //id 未设置时，用 userId 作为 id
                    if(user.getId() <= 0 && user.getUserId() > 0) {
                        user.setId(user.getUserId());
                    }
                    userDbService.save(user);
                    break;
                }
            }
        }
    }

    /**
     * Skips users with neither key positive; the id fallback changes the argument itself before it
     * is saved.
     */
    public void saveUser(User user) {
        if(user.getId() > 0 || user.getUserId() > 0) {

            //id 未设置时，用 userId 作为 id
            if(user.getId() <= 0 && user.getUserId() > 0) {
                user.setId(user.getUserId());
            }

            userDbService.save(user);
        }
    }

    /***
     * current login user
     */
    private int currentUserId; //current login user id

    /***
     * either PATRIARCH or MANAGER
     */
    private String userRole;

    private SchoolResult schoolResult;
    
    /**
     * Returns null when the current user is not cached.
     */
    public User findCurrentUser(){

        for (User user : this.users) {
            if (user.getId() == this.currentUserId) {
                return user;
            }
        }

        return null;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public boolean isPatriarch(){
        // A role that was never set counts as patriarch.
        return this.userRole == null || this.userRole.equals("PATRIARCH");
    }
    public boolean isManager(){
        return this.userRole.equals("MANAGER");
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public boolean isNotPatriarch(String role) {
        return !(this.isPatriarch());
    }
    public SchoolResult getSchoolResult() {
        return schoolResult;
    }

    public void setSchoolResult(SchoolResult schoolResult) {
        this.schoolResult = schoolResult;
    }



    /**
     * These session values live only in this object; nothing here writes them to the database.
     */
    private int selectedStudentId;
    private String sessionToken;
    private String cameraToken;
    private String cameraTokenExpiry;
    private String cameraSubToken;
    private String cameraSubTokenExpiry; public String getCameraSubTokenExpiry() { return cameraSubTokenExpiry; }
    public void setCameraSubTokenExpiry(String cameraSubTokenExpiry) { this.cameraSubTokenExpiry = cameraSubTokenExpiry; }
    private int videoClassId;
    private String videoClassTitle;
    
    public void setUserRole(String userRole) { this.userRole = userRole; }
    public int getSelectedStudentId() { return selectedStudentId; }
    public void setSelectedStudentId(int selectedStudentId) { this.selectedStudentId = selectedStudentId; }
    public String getSessionToken() { return sessionToken; }
    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }
    public String getCameraToken() { return cameraToken; }
    public void setCameraToken(String cameraToken) { this.cameraToken = cameraToken; }
    public String getCameraTokenExpiry() { return cameraTokenExpiry; }
    public void setCameraTokenExpiry(String cameraTokenExpiry) { this.cameraTokenExpiry = cameraTokenExpiry; }
    public String getCameraSubToken() { return cameraSubToken; }
    public void setCameraSubToken(String cameraSubToken) { this.cameraSubToken = cameraSubToken; }
    public int getVideoClassId() { return videoClassId; }
    public void setVideoClassId(int videoClassId) { this.videoClassId = videoClassId; }
    public String getVideoClassTitle() { return videoClassTitle; }
    public void setVideoClassTitle(String videoClassTitle) { this.videoClassTitle = videoClassTitle; }
}
