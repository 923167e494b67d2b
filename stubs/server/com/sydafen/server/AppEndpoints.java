/*
 * Part of the replacement server (see ReplacementServer): the latest app version and its package (a placeholder in
 * downloads/, not an installable app).
 */
package com.sydafen.server;

import com.google.gson.JsonObject;

import java.util.Map;

class AppEndpoints {

    static void register(ReplacementServer server) {
        server.serveFolder("downloads");
        server.route("GET", "/api/app-versions/latest", request -> {
            JsonObject latest = null;
            for (JsonObject version : server.store.find("appVersions", Map.of())) {
                latest = version;
            }
            JsonObject answer = new JsonObject();
            answer.add("version", latest.get("version"));
            answer.addProperty("url", "http://" + request.header("Host") + "/downloads/" + latest.get("file").getAsString());
            return ReplacementServer.ok(answer);
        });
    }
}
