/*
 * Part of the replacement server (see ReplacementServer): the class moments feed, its comments and likes,
 * and the sync answer of what changed since an event id.
 */
package com.sydafen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class FeedEndpoints {

    static void register(ReplacementServer server) {
        JsonStore store = server.store;

        server.route("GET", "/api/klass-feeds", request -> {
            request.user();
            long fromEvent = Long.parseLong(request.query.getOrDefault("fromDate", "0"));
            Map<String, String> klass = Map.of("klassId", request.query.get("klassId"));
            JsonObject feeds = store.changesSince("feeds", fromEvent, klass);
            JsonObject comments = store.changesSince("feedComments", fromEvent, klass);
            JsonObject likes = store.changesSince("feedLikes", fromEvent, klass);
            JsonArray changed = new JsonArray();
            for (JsonArray list : new JsonArray[]{feeds.getAsJsonArray("createds"), feeds.getAsJsonArray("updateds")}) {
                for (JsonElement feed : list) {
                    changed.add(withReactions(store, feed.getAsJsonObject().deepCopy()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("eventId", feeds.get("eventId"));
            answer.add("feeds", changed);
            answer.add("comments", comments.get("createds"));
            answer.add("likes", likes.get("createds"));
            answer.add("deletedFeeds", feeds.get("deleteds"));
            answer.add("deletedComments", comments.get("deleteds"));
            answer.add("deletedLikes", likes.get("deleteds"));
            return ReplacementServer.ok(answer);
        });
        server.route("POST", "/api/klass-feeds", request -> {
            JsonObject feed = request.body();
            feed.addProperty("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
            feed.add("createdBy", person(request.user()));
            return ReplacementServer.ok(store.insert("feeds", feed));
        });
        server.route("DELETE", "/api/klass-feeds/{id}", request -> {
            JsonObject feed = own(store.get("feeds", request.intParam("id")), "createdBy", request.user());
            for (String collection : new String[]{"feedComments", "feedLikes"}) {
                for (JsonObject reaction : store.find(collection, Map.of("feedId", feed.get("id").getAsString()))) {
                    store.delete(collection, reaction.get("id").getAsInt());
                }
            }
            store.delete("feeds", feed.get("id").getAsInt());
            return ReplacementServer.ok(new JsonObject());
        });
        server.route("POST", "/api/klass-feeds/{id}/comments", request -> {
            JsonObject feed = own(store.get("feeds", request.intParam("id")), null, null);
            JsonObject comment = reaction(feed, request.user(), "committer", "createdAt");
            comment.add("content", request.body().get("content"));
            JsonObject replyTo = store.get("users", request.body().get("replyTo").getAsInt());
            if (replyTo != null) {
                comment.add("replyTo", person(replyTo));
            }
            return ReplacementServer.ok(store.insert("feedComments", comment));
        });
        server.route("DELETE", "/api/klass-feed-comments/{id}", request -> {
            own(store.get("feedComments", request.intParam("id")), "committer", request.user());
            store.delete("feedComments", request.intParam("id"));
            return ReplacementServer.ok(new JsonObject());
        });
        server.route("POST", "/api/klass-feeds/{id}/likes", request -> {
            JsonObject feed = own(store.get("feeds", request.intParam("id")), null, null);
            JsonObject user = request.user();
            if (likedBy(store, feed, user) != null) {
                throw new ReplacementServer.Answer(409, ReplacementServer.error("已经赞过了"));
            }
            return ReplacementServer.ok(store.insert("feedLikes", reaction(feed, user, "likedBy", "likedAt")));
        });
        server.route("DELETE", "/api/klass-feed-likes/{id}", request -> {
            own(store.get("feedLikes", request.intParam("id")), "likedBy", request.user());
            store.delete("feedLikes", request.intParam("id"));
            return ReplacementServer.ok(new JsonObject());
        });
    }

    /** The feed with its current comments and likes. */
    private static JsonObject withReactions(JsonStore store, JsonObject feed) {
        Map<String, String> ofFeed = Map.of("feedId", feed.get("id").getAsString());
        feed.add("comments", AdminEndpoints.array(store.find("feedComments", ofFeed)));
        feed.add("likes", AdminEndpoints.array(store.find("feedLikes", ofFeed)));
        return feed;
    }

    private static JsonObject likedBy(JsonStore store, JsonObject feed, JsonObject user) {
        for (JsonObject like : store.find("feedLikes", Map.of("feedId", feed.get("id").getAsString()))) {
            if (like.getAsJsonObject("likedBy").get("id").equals(user.get("id"))) {
                return like;
            }
        }
        return null;
    }

    /** A comment or like of the user on the feed, stamped with the time (seconds). */
    private static JsonObject reaction(JsonObject feed, JsonObject user, String byField, String atField) {
        JsonObject reaction = new JsonObject();
        reaction.add("feedId", feed.get("id"));
        reaction.add("klassId", feed.get("klassId"));
        reaction.add(byField, person(user));
        reaction.addProperty(atField, String.valueOf(System.currentTimeMillis() / 1000));
        return reaction;
    }

    /** The record, checked to exist and, when byField is given, to belong to the user. */
    private static JsonObject own(JsonObject record, String byField, JsonObject user) {
        if (record == null) {
            throw new ReplacementServer.Answer(404, ReplacementServer.error("记录不存在"));
        }
        if (byField != null && !record.getAsJsonObject(byField).get("id").equals(user.get("id"))) {
            throw new ReplacementServer.Answer(403, ReplacementServer.error("只能删除自己的内容"));
        }
        return record;
    }

    /** The public part of a user, as the app reads it (userId is the same id). */
    private static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        for (String field : new String[]{"id", "username", "avatar", "mobile"}) {
            if (user.has(field)) {
                person.add(field, user.get(field));
            }
        }
        person.add("userId", user.get("id"));
        return person;
    }
}
