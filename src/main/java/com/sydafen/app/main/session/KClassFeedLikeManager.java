/*
 * Saves and loads feed likes through KClassFeedLikeDbService, and records in a list each like
 * handled here. deleteLikesForFeed reads that list. Saving stores the liker in UserCache unless it
 * is the logged-in user. Loading copies the liker and like time from the stored row into the
 * caller's object, refreshing the username from UserCache.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.KClassFeedLikeDbService;
import com.sydafen.app.main.model.KClassFeedLike;
import com.sydafen.app.main.model.User;

import java.util.ArrayList;

public class KClassFeedLikeManager {

    private ArrayList<KClassFeedLike> likes = null;

    private KClassFeedLikeDbService likeService;

    private static KClassFeedLikeManager instance = null;

    private KClassFeedLikeManager() {
        init();
    }

    public static KClassFeedLikeManager getInstance() {
        if (instance == null) {
            instance = new KClassFeedLikeManager();

        }
        return instance;
    }



    public void init() {
        likeService = new KClassFeedLikeDbService(DemoApplication.getInstance().getApplicationContext());
        likes = new ArrayList<>();
    }


    /**
     * Handles every like on this feed that was saved or loaded here. It removes the liker from
     * UserCache, then deletes the row.
     */
    public void deleteLikesForFeed(int feedId) {
        // Only likes recorded by saveLike or loadLike are matched. Each match has its liker
        // removed from UserCache by id before its row is deleted.
        for (KClassFeedLike val : likes) {
            if (val.getFeedId() == feedId) {

                User committer = val.getLikedBy();
                if (null != committer) {
                    UserCache.getInstance().removeUser(committer.getId());
                }


                likeService.delete(val.getId());
            }
        }

    }

    public void saveLike(KClassFeedLike like) {
        // The current user's id is read before the like is null-checked, so a logged-in user is
        // required.
        User loginUser = UserCache.getInstance().findCurrentUser();
        int currentLoginUserId = loginUser.getId();
        if (null != like) {
            likeService.save(like);
            keep(like);

            User likedBy = like.getLikedBy();
            if (null != likedBy) {
                int _id = likedBy.getId();
                int userId = likedBy.getUserId();
                // The liker is cached only if both its id and its userId differ from the login id.
                // For example, with login id 4, a liker with id 4 is not cached.
                if (_id != currentLoginUserId && userId != currentLoginUserId) {
                    UserCache.getInstance().saveUser(likedBy);
                }
            }

        }
    }

    /**
     * When no row has this id, the caller's like is left as it was and nothing is recorded.
     */
    public void loadLike(int id, KClassFeedLike like) {
        KClassFeedLike stored = likeService.findById(id);
        if (null != stored) {
            User likeUser = stored.getLikedBy();
            if (null != likeUser) {
                // The liker's userId goes to getOrLoadUser as is, with no check that it is
                // positive.
                User cachedUser = UserCache.getInstance().getOrLoadUser(likeUser.getUserId());
                likeUser.setUsername(cachedUser.getUsername());

            }

            like.setLikedBy(likeUser);
            like.setLikedAt(stored.getLikedAt());
            keep(stored);

        }
    }

    /** Keeps the stored like in the list deleteLikesForFeed reads, in place of an older copy. */
    private void keep(KClassFeedLike like) {
        // The loop walks backward so that removals do not skip elements. All copies with a
        // matching id are removed, then the stored like is appended.
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i).getId() == like.getId()) {
                likes.remove(i);
            }
        }
        likes.add(like);
    }

    /**
     * Only database rows are removed; the list of recorded likes is unchanged.
     */
    public void clearStorage() {
        likeService.deleteAll();
    }

}
