/*
 * Part of the replacement server (see ReplacementServer): what a school manager runs — news, the carousel,
 * classes, teachers, teachings and invitations of teachers and staff.
 */
package com.sydafen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class AdminEndpoints {

    static void register(ReplacementServer server) {
        JsonStore store = server.store;

        // 园所活动：按 fromDate（上次同步的事件号）返回增删改
        server.route("GET", "/management/news", request -> {
            request.user();
            long fromEvent = Long.parseLong(request.query.getOrDefault("fromDate", "0"));
            return ReplacementServer.ok(store.changesSince("news", fromEvent, Map.of("schoolId", request.query.get("schoolId"))));
        });
        server.route("POST", "/management/news", request -> {
            JsonObject news = written(request.user(), request.body());
            news.add("createdBy", news.get("updatedBy"));
            news.add("createdAt", news.get("updatedAt"));
            return ReplacementServer.ok(store.insert("news", news));
        });
        server.route("PUT", "/management/news/{id}", request ->
                found(store.update("news", request.intParam("id"), written(request.user(), request.body()))));
        server.route("DELETE", "/management/news/{id}", request -> {
            request.user();
            return found(store.delete("news", request.intParam("id")) ? new JsonObject() : null);
        });

        // 轮播大图
        server.route("GET", "/api/marquees", request -> {
            request.user();
            return ReplacementServer.ok(array(store.find("marquees", Map.of("schoolId", request.query.get("schoolId")))));
        });
        server.route("POST", "/api/marquees", request -> {
            request.user();
            return ReplacementServer.ok(store.insert("marquees", request.body()));
        });
        server.route("PUT", "/api/marquees/{id}", request -> {
            request.user();
            return found(store.update("marquees", request.intParam("id"), request.body()));
        });

        // 班级：当前用户所在学校的
        server.route("GET", "/management/klasses", request -> {
            JsonArray klasses = new JsonArray();
            for (JsonObject klass : store.find("klasses", Map.of("schoolId", schoolOf(request.user())))) {
                klasses.add(klass(server, klass));
            }
            return ReplacementServer.ok(klasses);
        });
        server.route("GET", "/management/klasses/{id}", request -> {
            request.user();
            JsonObject klass = store.get("klasses", request.intParam("id"));
            return found(klass == null ? null : klass(server, klass));
        });
        server.route("POST", "/management/klasses", request -> {
            JsonObject klass = request.body();
            klass.addProperty("schoolId", Integer.parseInt(schoolOf(request.user())));
            return ReplacementServer.ok(store.insert("klasses", klass));
        });
        server.route("PUT", "/management/klasses/{id}", request -> {
            request.user();
            return found(store.update("klasses", request.intParam("id"), request.body()));
        });
        server.route("DELETE", "/management/klasses/{id}", request -> {
            request.user();
            return found(store.delete("klasses", request.intParam("id")) ? new JsonObject() : null);
        });

        // 老师与任课
        server.route("GET", "/management/teachers", request -> {
            request.user();
            JsonArray teachers = new JsonArray();
            for (JsonObject teacher : store.find("teachers", Map.of("schoolId", request.query.get("kindergartenId")))) {
                teachers.add(AccountEndpoints.teacher(server, teacher));
            }
            return ReplacementServer.ok(teachers);
        });
        server.route("GET", "/management/teachings", request -> {
            request.user();
            JsonArray teachings = new JsonArray();
            for (JsonObject klass : store.find("klasses", Map.of("schoolId", request.query.get("kindergartenId")))) {
                teachings.addAll(teachings(server, klass));
            }
            return ReplacementServer.ok(teachings);
        });
        server.route("POST", "/management/teachings", request -> {
            request.user();
            return ReplacementServer.ok(store.insert("teachings", request.body()));
        });

        // 邀请老师或职工：生成邀请码，以短信发给对方（这里打印出来），对方凭码注册
        for (String type : new String[]{"teacher", "staff"}) {
            server.route("POST", "/management/" + type + "-invitations", request -> {
                request.user();
                JsonObject invitation = request.body();
                invitation.addProperty("type", type.toUpperCase());
                invitation.addProperty("code", String.format("%06d", (int) (Math.random() * 1000000)));
                store.insert("invitations", invitation);
                System.out.println("SMS to " + JsonStore.text(invitation.get("mobile")) + ": 您的邀请码是 "
                        + invitation.get("code").getAsString());
                return ReplacementServer.ok(invitation);
            });
        }
    }

    static String schoolOf(JsonObject user) {
        return JsonStore.text(user.getAsJsonArray("schoolIds").get(0));
    }

    /** The fields given, stamped with who wrote them and when (seconds). */
    static JsonObject written(JsonObject user, JsonObject fields) {
        fields.add("updatedBy", AccountEndpoints.actor(user, null));
        fields.addProperty("updatedAt", String.valueOf(System.currentTimeMillis() / 1000));
        return fields;
    }

    static ReplacementServer.Answer found(JsonObject record) {
        return record == null ? new ReplacementServer.Answer(404, ReplacementServer.error("记录不存在")) : ReplacementServer.ok(record);
    }

    static JsonArray array(Iterable<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    /** A class as the app reads it: with its grade and its teachings. */
    static JsonObject klass(ReplacementServer server, JsonObject record) {
        JsonObject klass = record.deepCopy();
        JsonObject school = server.store.get("schools", record.get("schoolId").getAsInt());
        for (JsonElement grade : school.getAsJsonArray("grades")) {
            if (JsonStore.text(grade.getAsJsonObject().get("id")).equals(JsonStore.text(record.get("classTypeId")))) {
                klass.add("grade", grade);
            }
        }
        klass.add("teachings", teachings(server, record));
        return klass;
    }

    static JsonArray teachings(ReplacementServer server, JsonObject klass) {
        JsonArray teachings = new JsonArray();
        Map<String, String> ofKlass = new HashMap<>();
        ofKlass.put("klassId", JsonStore.text(klass.get("id")));
        for (JsonObject record : server.store.find("teachings", ofKlass)) {
            JsonObject teaching = record.deepCopy();
            JsonObject teacher = AccountEndpoints.teacher(server, server.store.get("teachers", record.get("teacherId").getAsInt()));
            teaching.add("teacher", teacher);
            teaching.add("user", teacher.get("user"));
            JsonObject brief = new JsonObject();
            brief.add("id", klass.get("id"));
            brief.add("name", klass.get("name"));
            teaching.add("klass", brief);
            teaching.add("course", server.store.get("courses", record.get("courseId").getAsInt()));
            teachings.add(teaching);
        }
        return teachings;
    }
}
