/*
 * Saves and loads feed comments through FeedCommentDbService, and records in a list each comment
 * that passed through here. deleteCommentsForFeed works from that list. Saving also stores the
 * comment's committer and reply-to users in UserCache, except for the logged-in user. Loading
 * fills a caller's comment from its stored row, with usernames refreshed from UserCache.
 * KClassFeedManager drives all of these calls while persisting, loading and deleting feeds.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.FeedCommentDbService;
import com.sydafen.app.main.model.KClassFeedComment;
import com.sydafen.app.main.model.User;

import java.util.ArrayList;

public class KClassFeedCommentManager {

    private ArrayList<KClassFeedComment> comments = null;

    private FeedCommentDbService commentService;

    private static KClassFeedCommentManager instance = null;

    private KClassFeedCommentManager() {
        init();
    }

    public static KClassFeedCommentManager getInstance() {
        if (instance == null) {
            instance = new KClassFeedCommentManager();

        }
        return instance;
    }



    public void init() {
        commentService = new FeedCommentDbService(DemoApplication.getInstance().getApplicationContext());
        comments = new ArrayList<>();
    }


    /**
     * Handles every comment on this feed that was saved or loaded here. The committer and replyTo
     * users are removed from UserCache before the row is deleted.
     */
    public void deleteCommentsForFeed(int feedId) {
        // Only comments recorded by saveComment or loadComment are seen here, so rows that were
        // saved elsewhere stay in the database. Matching comments stay in the list after their
        // rows are deleted.
        for (KClassFeedComment val : comments) {
            if (val.getFeedId() == feedId) {

                User committer = val.getCommitter();
                if (null != committer) {
                    UserCache.getInstance().removeUser(committer.getId());
                }

                User replyTo = val.getReplyTo();
                if (null != replyTo) {
                    UserCache.getInstance().removeUser(replyTo.getId());
                }

                commentService.delete(val.getId());
            }
        }

    }

    public void saveComment(KClassFeedComment comment) {
        // A logged-in user must exist: its id is read before the null check on comment.
        User loginUser = UserCache.getInstance().findCurrentUser();
        int currentLoginUserId = loginUser.getId();
        if (null != comment) {
            commentService.save(comment);
            // The comment is recorded after it is saved, so deleteCommentsForFeed can find it
            // later.
            keep(comment);
            User committer = comment.getCommitter();

            if (null != committer) {
                int _id = committer.getId();
                int userId = committer.getUserId();
                // A user is cached only when neither its id nor its userId is the login user's id.
                // For example, with login id 7: id 3 and userId 7 is skipped, and id 3 and userId
                // 5 is saved.
                if (_id != currentLoginUserId && userId != currentLoginUserId) {
                    UserCache.getInstance().saveUser(committer);
                }
            }
            User replyTo = comment.getReplyTo();
            if (null != replyTo) {
                int _id = replyTo.getId();
                int userId = replyTo.getUserId();
                if (_id != currentLoginUserId && userId != currentLoginUserId) {
                    UserCache.getInstance().saveUser(replyTo);
                }

            }
        }
    }

    /**
     * Fills the caller's comment from the stored row with this id. If no row is found, the
     * caller's object is left untouched and nothing is recorded.
     */
    public void loadComment(int id, KClassFeedComment comment) {
        KClassFeedComment stored = commentService.findById(id);
        if (null != stored) {
            User committer = stored.getCommitter();
            if (null != committer) {
                int userId = committer.getUserId();
                // A userId of 0 or less skips the UserCache lookup, and the stored username is
                // kept.
                if (userId > 0) {
                    User cachedUser = UserCache.getInstance().getOrLoadUser(userId);
                    committer.setUsername(cachedUser.getUsername());
                }
            }
            User replyTo = stored.getReplyTo();
            if (null != replyTo) {
                int userId = replyTo.getUserId();
                if (userId > 0) {
                    User cachedUser = UserCache.getInstance().getOrLoadUser(userId);
                    replyTo.setUsername(cachedUser.getUsername());
                }
            }
            comment.setContent(stored.getContent());
            comment.setCreatedAt(stored.getCreatedAt());
            // The caller's comment takes the stored row's User objects, so it shares them with the
            // copy kept in the list.
            comment.setCommitter(committer);
            comment.setReplyTo(replyTo);
            keep(stored);
        }
    }

    /** Keeps the stored comment in the list deleteCommentsForFeed reads, in place of an older copy. */
    private void keep(KClassFeedComment comment) {
        // The loop runs backward so that removing index i does not shift an unvisited element into
        // it. Every older entry with the same id is dropped before the new one is appended,
        // leaving one per id.
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getId() == comment.getId()) {
                comments.remove(i);
            }
        }
        comments.add(comment);
    }



    /**
     * Every comment row is deleted, but the in-memory list is kept. A later deleteCommentsForFeed
     * still issues deletes for comments recorded before.
     */
    public void clearStorage() {
        commentService.deleteAll();
    }


}
