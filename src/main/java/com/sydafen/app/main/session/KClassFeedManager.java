/*
 * Keeps an in-memory list of class feeds and persists it through KClassFeedDbService, with
 * comments and likes handled by their own managers. upsertFeed adds unseen feeds as new copies
 * with a stub creator. trimAndPersist writes the list out, after emptying the feed, comment and
 * like tables once 100 or more feed rows exist. loadFeeds rebuilds the list from the first page of
 * up to 20 rows and fills each feed's comments, likes and creator avatar. deleteFeed removes a
 * feed from the list, the database and the other two managers.
 */
package com.sydafen.app.main.session;

import android.util.Log;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.KClassFeedDbService;
import com.sydafen.app.main.model.KClassFeed;
import com.sydafen.app.main.model.KClassFeedComment;
import com.sydafen.app.main.model.KClassFeedLike;
import com.sydafen.app.main.model.User;

import java.util.ArrayList;
import java.util.List;

public class KClassFeedManager {

    private ArrayList<KClassFeed> feeds = null;

    private KClassFeedDbService feedService;

    private static KClassFeedManager instance = null;

    private KClassFeedManager() {
        init();
    }

    public static KClassFeedManager getInstance() {
        if (instance == null) {
            instance = new KClassFeedManager();

        }
        return instance;
    }



    public void init() {
        feedService = new KClassFeedDbService(DemoApplication.getInstance().getApplicationContext());
        feeds = new ArrayList<>();
    }

    /**
     * Scans only the in-memory list and returns null when the id is not there.
     */
    public KClassFeed getFeedById(int feedId) {
        KClassFeed feed = null;
        for (KClassFeed val : feeds) {
            if (val.getId() == feedId) {
                feed = val;
                break;
            }
        }
        return feed;
    }

    public void upsertFeed(KClassFeed feed) {

        // A logged-in user is required, because its id is read unconditionally.
        User feedCreator = UserCache.getInstance().findCurrentUser();

        int currentLoginUserId = feedCreator.getId();

        User creator = feed.getCreator();

        boolean isNew = true;

        for (KClassFeed val : feeds) {
            if (val.getId() == feed.getId()) {
                // an existing feed is left unchanged
                isNew = false;
                break;
            }
        }


        if (isNew) {
            KClassFeed kClassFeed = new KClassFeed();
            User newUser = new User();

            // Each newly added copy is flagged as needing an update.
            kClassFeed.setNeedUpdate(true);

            if (null != creator) {
                // The stub creator gets the creator's userId as both id and userId, and its name and
                // avatar. The full creator record goes to UserCache unless it is the logged-in user.
                newUser.setId(creator.getUserId());
                newUser.setUserId(creator.getUserId());
                newUser.setUsername(creator.getUsername());
                newUser.setAvatar(creator.getAvatar());
                int _id = newUser.getId();
                int userId = newUser.getUserId();
                // For example, with login id 9, a creator whose userId is 9 gets the stub, but its
                // full record does not go to UserCache.
                if (_id != currentLoginUserId && userId != currentLoginUserId) {
                    UserCache.getInstance().updateUser(creator);
                }

                kClassFeed.setCreator(newUser);
                kClassFeed.setCreateUserName(creator.getUsername());
            }


            kClassFeed.setKClassFeed(feed.getId(), feed.getKlassId(), feed.getContent()
                , feed.getCreatedAt(), feed.getPictures(), feed.getComments(), feed.getLikes());


            feeds.add(kClassFeed);
        }
    }

    public void deleteFeed(int feedId) {
        for (KClassFeed feed : feeds) {
            if (feed.getId() == feedId) {

                // The creator is removed from UserCache by its id field. For stubs built in
                // upsertFeed this equals the userId.
                User creator = feed.getCreator();
                if (null != creator) {
                    UserCache.getInstance().removeUser(creator.getId());
                }
                feedService.delete(feed.getId());

                feeds.remove(feed);

                // Comments and likes are deleted only among those the two managers have saved or
                // loaded.
                KClassFeedCommentManager.getInstance().deleteCommentsForFeed(feed.getId());
                KClassFeedLikeManager.getInstance().deleteLikesForFeed(feed.getId());

                // The loop must stop right after feeds.remove. Continuing a for-each over an
                // ArrayList that was just changed can throw ConcurrentModificationException.
                break;
            }
        }

    }

    public void trimAndPersist() {
        final int MAX_COUNT = 100;
        int recordNum = feedService.getCount();
        // For example, 100 stored feed rows cause the feed, comment and like tables to be emptied
        // before re-saving. With 99 rows, nothing is deleted first.
        if (recordNum >= MAX_COUNT) {
            feedService.deleteAll();
            KClassFeedCommentManager.getInstance().clearStorage();
            KClassFeedLikeManager.getInstance().clearStorage();
            Log.d("KClassFeedManager", "clear kclassfeed:" + recordNum + " feedList count:" + feeds.size());
        }


        // There is one slot per feed, each starting at 0. A slot gets creator.getId() only when
        // the creator's userId is not already in the array, so duplicates and feeds without a
        // creator leave 0. For example, creators with userIds 5, 5 and 8 (stubs whose id equals
        // their userId) give [5, 0, 8].
        int[] cId = new int[feeds.size()];
        int idx = 0;
        for (KClassFeed val : feeds) {
            feedService.save(val);

            List<KClassFeedComment> comments = val.getComments();
            for (KClassFeedComment com : comments) {
                // saveComment also records the comment and may cache its users, and it needs a
                // logged-in user.
                KClassFeedCommentManager.getInstance().saveComment(com);
            }

            List<KClassFeedLike> likes = val.getLikes();
            for (KClassFeedLike like : likes) {
                KClassFeedLikeManager.getInstance().saveLike(like);
            }


            User creator = val.getCreator();
            if (null != creator) {
                boolean isContain = false;
                for (int uId : cId) {
                    if (uId == creator.getUserId()) {
                        isContain = true;
                    }
                }
                if (!isContain) {
                    cId[idx] = creator.getId();
                }

            }

            idx ++;
        }
        // The array goes over whole, including any slots still at 0.
        UserCache.getInstance().saveUsersByUserId(cId);
    }

    public List<KClassFeed> loadFeeds() {
        clearFeeds();

        int total = feedService.getCount();
        int pageSize = 20;
        // The page is capped at 20 rows. For example, 35 stored rows give findPage(0, 20), and 12
        // give findPage(0, 12).
        if (total > pageSize) {
            total = pageSize;
        }

        List<KClassFeed> list = feedService.findPage(0, total);

        Log.d("feedList count:", String.valueOf(feeds.size()));

        for (KClassFeed feed : list) {
            // The list was cleared just above, so this check only drops feeds whose id repeats
            // within the same page. The first occurrence wins.
            if (null == getFeedById(feed.getId())) {
                feeds.add(feed);

                List<KClassFeedComment> comments = feed.getComments();
                for (KClassFeedComment comment : comments) {
                    // Each comment object on the feed is filled in from its stored row by its own
                    // id.
                    KClassFeedCommentManager.getInstance().loadComment(comment.getId(), comment);
                }

                List<KClassFeedLike> likes = feed.getLikes();
                for (KClassFeedLike like : likes) {
                    KClassFeedLikeManager.getInstance().loadLike(like.getId(), like);
                }

                //for feed user avatar
                User creator = feed.getCreator();
                if (null != creator) {
                    // Here the creator's id field is the UserCache key, and only the avatar is
                    // refreshed.
                    int userId = creator.getId();
                    if (userId > 0) {
                        User cachedUser = UserCache.getInstance().getUser(userId);
                        if (null != cachedUser) {
                            creator.setAvatar(cachedUser.getAvatar());
                        }
                    }
                }


            }
        }
        // The returned page can still contain repeated ids that were left out of the in-memory
        // list.
        return list;
    }

    public void clearFeeds() {
        feeds.clear();
    }


}
