/*
 * Part of the replacement server (see ReplacementServer): a school's cookbook entries.
 */
package com.sydafen.server;

import com.google.gson.JsonObject;

import java.util.Map;

class CookbookEndpoints {

    static void register(ReplacementServer server) {
        JsonStore store = server.store;

        server.route("GET", "/api/cookbooks", request -> {
            request.user();
            return ReplacementServer.ok(AdminEndpoints.array(store.find("cookbooks", Map.of("schoolId", request.query.get("schoolId")))));
        });
        server.route("POST", "/api/cookbooks", request -> {
            JsonObject cookbook = cookbook(request.user(), request.body());
            cookbook.add("createdAt", cookbook.get("updatedAt"));
            return ReplacementServer.ok(store.insert("cookbooks", cookbook));
        });
        server.route("PUT", "/api/cookbooks/{id}", request ->
                AdminEndpoints.found(store.update("cookbooks", request.intParam("id"), cookbook(request.user(), request.body()))));
    }

    /** The entry's fields, stamped with the writer's name and the time (seconds). */
    private static JsonObject cookbook(JsonObject user, JsonObject fields) {
        fields.add("writerName", user.get("username"));
        fields.addProperty("updatedAt", String.valueOf(System.currentTimeMillis() / 1000));
        return fields;
    }
}
