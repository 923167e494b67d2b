/*
 * Part of the replacement server (see ReplacementServer): finding a user to add as a friend, the chat cloud's groups
 * of the signed-in user, and the member list of a chat group (a form post answered as {"code": "1000", "data":
 * [members]}).
 */
package com.sydafen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class ContactEndpoints {

    static void register(ReplacementServer server) {
        JsonStore store = server.store;

        server.route("GET", "/api/users", request -> {
            request.user();
            JsonObject user = store.findOne("users", Map.of("mobile", request.query.getOrDefault("mobile", "")));
            if (user == null) {
                return new ReplacementServer.Answer(404, ReplacementServer.error("用户不存在"));
            }
            return ReplacementServer.ok(contact(user));
        });
        // 聊天云：当前用户加入的群
        server.route("GET", "/chat-cloud/groups", request -> {
            JsonArray joined = new JsonArray();
            for (JsonObject group : store.find("chatGroups", Map.of())) {
                if (group.getAsJsonArray("userIds").contains(request.user().get("id"))) {
                    joined.add(group);
                }
            }
            return ReplacementServer.ok(joined);
        });
        server.route("GET", "/chat-cloud/groups/{groupId}", request -> {
            JsonObject group = store.findOne("chatGroups", Map.of("groupId", request.params.get("groupId")));
            boolean member = group != null && group.getAsJsonArray("userIds").contains(request.user().get("id"));
            return AdminEndpoints.found(member ? group : null);
        });
        server.route("POST", "/groupMembers.php", request -> {
            request.user();
            String groupId = "";
            for (String field : new String(request.rawBody, StandardCharsets.UTF_8).split("&")) {
                if (field.startsWith("groupId=")) {
                    groupId = URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
                }
            }
            JsonObject group = store.findOne("chatGroups", Map.of("groupId", groupId));
            JsonObject answer = new JsonObject();
            if (group == null) {
                answer.addProperty("code", "1001");
                return ReplacementServer.ok(answer);
            }
            JsonArray members = new JsonArray();
            for (JsonElement userId : group.getAsJsonArray("userIds")) {
                members.add(contact(store.get("users", userId.getAsInt())));
            }
            answer.addProperty("code", "1000");
            answer.add("data", members);
            return ReplacementServer.ok(answer);
        });
    }

    /** A user as the chat screens read it: chat id, nickname, avatar and mobile. */
    private static JsonObject contact(JsonObject user) {
        JsonObject contact = new JsonObject();
        contact.addProperty("hxid", JsonStore.text(user.get("id")));
        contact.add("nick", user.get("username"));
        contact.add("avatar", user.get("avatar"));
        contact.add("mobile", user.get("mobile"));
        return contact;
    }
}
