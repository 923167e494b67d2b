/*
 * Part of the replacement server (see ReplacementServer): class plans — week and month plans, homework and
 * notices — synced by event id.
 */
package com.sydafen.server;

import com.google.gson.JsonObject;

import java.util.Map;

class PlanEndpoints {

    static void register(ReplacementServer server) {
        JsonStore store = server.store;

        server.route("GET", "/api/klass-plans", request -> {
            request.user();
            long fromEvent = Long.parseLong(request.query.getOrDefault("fromDate", "0"));
            return ReplacementServer.ok(store.changesSince("plans", fromEvent,
                    Map.of("planType", request.query.get("planType"), "klassId", request.query.get("klassId"))));
        });
        server.route("POST", "/api/klass-plans", request -> {
            JsonObject plan = plan(request.user(), request.body());
            plan.add("createdBy", plan.get("updatedBy"));
            plan.add("createdAt", plan.get("updatedAt"));
            return ReplacementServer.ok(store.insert("plans", plan));
        });
        server.route("PUT", "/api/klass-plans/{id}", request ->
                AdminEndpoints.found(store.update("plans", request.intParam("id"), plan(request.user(), request.body()))));
        server.route("DELETE", "/management/klass-plans/{id}", request -> {
            request.user();
            return AdminEndpoints.found(store.delete("plans", request.intParam("id")) ? new JsonObject() : null);
        });
    }

    /** The plan as the app reads it: its type as planType and its class as classId too. */
    private static JsonObject plan(JsonObject user, JsonObject fields) {
        fields.add("planType", fields.remove("type"));
        fields.add("classId", fields.get("klassId"));
        return AdminEndpoints.written(user, fields);
    }
}
