/*
 * Part of the replacement server (see ReplacementServer): kids, their guardians (invited with an SMS code) and
 * the guardians' access to the class cameras.
 */
package com.sydafen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class KidEndpoints {

    static void register(ReplacementServer server) {
        JsonStore store = server.store;

        server.route("GET", "/management/students", request -> {
            request.user();
            return ReplacementServer.ok(AdminEndpoints.array(store.find("students", Map.of("klassId", request.query.get("klassId")))));
        });
        server.route("POST", "/management/students", request -> {
            request.user();
            JsonObject student = kid(request.body());
            student.add("joinTime", student.remove("joinedAt"));
            return ReplacementServer.ok(store.insert("students", student));
        });
        server.route("PUT", "/management/students/{id}", request -> {
            request.user();
            return AdminEndpoints.found(store.update("students", request.intParam("id"), kid(request.body())));
        });
        server.route("DELETE", "/management/students/{id}", request -> {
            request.user();
            return AdminEndpoints.found(store.delete("students", request.intParam("id")) ? new JsonObject() : null);
        });

        // 监护人：按幼儿查询，答复里带家长的用户信息
        server.route("GET", "/management/guardians", request -> {
            request.user();
            JsonArray guardians = new JsonArray();
            for (JsonObject record : store.find("guardians", Map.of("studentId", request.query.get("studentId")))) {
                JsonObject guardian = record.deepCopy();
                JsonObject patriarch = new JsonObject();
                patriarch.add("actor", AccountEndpoints.actor(store.get("users", record.get("userId").getAsInt()), null));
                guardian.add("patriarch", patriarch);
                guardians.add(guardian);
            }
            return ReplacementServer.ok(guardians);
        });
        // 邀请监护人：没有这个手机号的用户时先建一个待注册的用户，再发短信邀请码
        server.route("POST", "/management/guardians", request -> {
            request.user();
            JsonObject body = request.body();
            JsonObject student = store.get("students", body.get("studentId").getAsInt());
            String mobile = JsonStore.text(body.get("mobile"));
            JsonObject user = store.findOne("users", Map.of("mobile", mobile));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("mobile", mobile);
                user.add("username", body.get("username"));
                user.addProperty("state", "INVITED");
                JsonArray schoolIds = new JsonArray();
                schoolIds.add(store.get("klasses", student.get("klassId").getAsInt()).get("schoolId"));
                user.add("schoolIds", schoolIds);
                store.insert("users", user);
            }
            JsonObject guardian = new JsonObject();
            guardian.add("userId", user.get("id"));
            guardian.add("studentId", student.get("id"));
            guardian.add("relationType", body.get("relationType"));
            store.insert("guardians", guardian);
            JsonObject invitation = body.deepCopy();
            invitation.addProperty("type", "GUARDIAN");
            invitation.addProperty("code", String.format("%06d", (int) (Math.random() * 1000000)));
            store.insert("invitations", invitation);
            System.out.println("SMS to " + mobile + ": 您的邀请码是 " + invitation.get("code").getAsString());
            return ReplacementServer.ok(guardian);
        });
        server.route("DELETE", "/management/guardians/{id}", request -> {
            request.user();
            return AdminEndpoints.found(store.delete("guardians", request.intParam("id")) ? new JsonObject() : null);
        });

        // 家长看班级视频的授权
        server.route("GET", "/api/video_device/creator", request -> {
            request.user();
            return ReplacementServer.ok(AdminEndpoints.array(store.find("videoAuths", Map.of("creatorId", request.query.get("creatorId")))));
        });
        server.route("POST", "/api/video_device", request -> {
            request.user();
            return ReplacementServer.ok(store.insert("videoAuths", request.body()));
        });
        server.route("DELETE", "/api/video_device", request -> {
            request.user();
            JsonObject body = request.body();
            Map<String, String> filter = new HashMap<>();
            filter.put("deviceId", JsonStore.text(body.get("deviceId")));
            filter.put("creatorId", JsonStore.text(body.get("creatorId")));
            boolean deleted = false;
            for (JsonObject auth : store.find("videoAuths", filter)) {
                deleted |= store.delete("videoAuths", auth.get("id").getAsInt());
            }
            return AdminEndpoints.found(deleted ? new JsonObject() : null);
        });
    }

    /** A kid's fields; dates sent in milliseconds are kept in seconds, as the app reads them. */
    private static JsonObject kid(JsonObject fields) {
        for (String date : new String[]{"birthday", "joinTime", "joinedAt"}) {
            JsonElement value = fields.get(date);
            if (value != null && !value.isJsonNull() && JsonStore.text(value).matches("\\d{12,}")) {
                fields.addProperty(date, String.valueOf(Long.parseLong(JsonStore.text(value)) / 1000));
            }
        }
        return fields;
    }
}
