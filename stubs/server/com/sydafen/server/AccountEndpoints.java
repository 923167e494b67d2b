/*
 * Part of the replacement server (see ReplacementServer): sign-in and the user's identity in a school.
 */
package com.sydafen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class AccountEndpoints {

    static void register(ReplacementServer server) {
        // 登录：手机号 + 密码，令牌在响应头 Authorization 里
        server.route("POST", "/tokens", request -> {
            JsonObject body = request.body();
            JsonObject user = server.store.findOne("users", Map.of("mobile", body.get("mobile").getAsString()));
            if (user == null || !user.get("passwordHash").getAsString()
                    .equals(ReplacementServer.sha256(body.get("password").getAsString()))) {
                return new ReplacementServer.Answer(401, ReplacementServer.error("用户名或密码不正确"));
            }
            String token = ReplacementServer.newToken();
            server.tokens.put(token, user.get("id").getAsInt());
            return ReplacementServer.ok(userWithSchools(server, user)).header("Authorization", token);
        });

        // 当前用户在某个学校里的身份：园长、老师或家长
        server.route("POST", "/api/school-tokens", request -> {
            JsonObject user = request.user();
            Map<String, String> mine = Map.of("userId", JsonStore.text(user.get("id")),
                    "schoolId", JsonStore.text(request.body().get("kindergartenId")));
            JsonObject result = new JsonObject();
            JsonObject manager = server.store.findOne("managers", mine);
            if (manager != null) {
                result.add("manager", manager.deepCopy());
            }
            JsonObject teacher = server.store.findOne("teachers", mine);
            if (teacher != null) {
                result.add("teacher", teacher(server, teacher));
            }
            JsonObject patriarch = server.store.findOne("patriarchs", mine);
            if (patriarch != null) {
                result.add("patriarch", patriarch(server, user));
            }
            return ReplacementServer.ok(result);
        });

        // 修改个人资料：姓名、性别、头像和形象照（手机号和密码不在这里改）
        server.route("PUT", "/api/users", request -> {
            JsonObject user = request.user();
            JsonObject body = request.body();
            for (String field : new String[]{"username", "gender", "avatar", "portrait"}) {
                if (body.has(field)) {
                    user.add(field, body.get(field));
                }
            }
            return ReplacementServer.ok(userWithSchools(server, user));
        });

        // 修改密码：先核对旧密码
        server.route("PUT", "/api/users/me/password", request -> {
            JsonObject user = request.user();
            JsonObject body = request.body();
            if (!user.get("passwordHash").getAsString().equals(ReplacementServer.sha256(body.get("oldPassword").getAsString()))) {
                return new ReplacementServer.Answer(403, ReplacementServer.error("旧密码不正确"));
            }
            user.addProperty("passwordHash", ReplacementServer.sha256(body.get("password").getAsString()));
            return ReplacementServer.ok(new JsonObject());
        });

        // 忘记密码：短信验证码（打印出来），凭验证码设新密码
        server.route("POST", "/api/password-codes", request -> {
            String mobile = request.body().get("mobile").getAsString();
            if (server.store.findOne("users", Map.of("mobile", mobile)) == null) {
                return new ReplacementServer.Answer(404, ReplacementServer.error("手机号未注册"));
            }
            JsonObject code = new JsonObject();
            code.addProperty("mobile", mobile);
            code.addProperty("code", String.format("%06d", (int) (Math.random() * 1000000)));
            server.store.insert("passwordCodes", code);
            System.out.println("SMS to " + mobile + ": 您的验证码是 " + code.get("code").getAsString());
            return ReplacementServer.ok(new JsonObject());
        });
        server.route("PUT", "/api/passwords", request -> {
            JsonObject body = request.body();
            Map<String, String> sent = Map.of("mobile", body.get("mobile").getAsString(), "code", body.get("code").getAsString());
            JsonObject code = server.store.findOne("passwordCodes", sent);
            if (code == null) {
                return new ReplacementServer.Answer(403, ReplacementServer.error("验证码不正确"));
            }
            server.store.delete("passwordCodes", code.get("id").getAsInt());
            JsonObject user = server.store.findOne("users", Map.of("mobile", body.get("mobile").getAsString()));
            user.addProperty("passwordHash", ReplacementServer.sha256(body.get("password").getAsString()));
            return ReplacementServer.ok(new JsonObject());
        });
        // 创建幼儿园：园长凭短信邀请码（这里打印出来）注册
        server.route("POST", "/schools", request -> {
            JsonObject body = request.body();
            JsonObject school = new JsonObject();
            school.add("name", body.get("name"));
            school.add("description", body.get("description"));
            school.add("grades", new JsonArray());
            server.store.insert("schools", school);
            JsonObject invitation = new JsonObject();
            invitation.addProperty("type", "MANAGER");
            invitation.add("kindergartenId", school.get("id"));
            invitation.add("username", body.get("username"));
            invitation.add("mobile", body.get("mobile"));
            invitation.addProperty("code", String.format("%06d", (int) (Math.random() * 1000000)));
            server.store.insert("invitations", invitation);
            System.out.println("SMS to " + JsonStore.text(body.get("mobile")) + ": 您的邀请码是 " + invitation.get("code").getAsString());
            return ReplacementServer.ok(school);
        });

        // 凭邀请码注册：园长、老师、职工或家长，成为邀请时所定学校里的这个身份
        server.route("POST", "/users", request -> {
            JsonObject body = request.body();
            String mobile = JsonStore.text(body.get("mobile"));
            JsonObject invitation = server.store.findOne("invitations",
                    Map.of("mobile", mobile, "code", JsonStore.text(body.get("secretCode"))));
            if (invitation == null) {
                return new ReplacementServer.Answer(403, ReplacementServer.error("邀请码不正确"));
            }
            String type = invitation.get("type").getAsString();
            int schoolId = type.equals("GUARDIAN")
                    ? server.store.get("klasses", server.store.get("students", invitation.get("studentId").getAsInt())
                            .get("klassId").getAsInt()).get("schoolId").getAsInt()
                    : invitation.get("kindergartenId").getAsInt();
            JsonObject user = server.store.findOne("users", Map.of("mobile", mobile));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("mobile", mobile);
                user.add("schoolIds", new JsonArray());
                server.store.insert("users", user);
            }
            for (String field : new String[]{"username", "gender", "avatar", "birthday"}) {
                user.add(field, body.get(field));
            }
            user.addProperty("passwordHash", ReplacementServer.sha256(body.get("password").getAsString()));
            user.addProperty("state", "ENABLE");
            user.addProperty("createdTime", String.valueOf(System.currentTimeMillis() / 1000));
            if (!user.getAsJsonArray("schoolIds").contains(new JsonPrimitive(schoolId))) {
                user.getAsJsonArray("schoolIds").add(schoolId);
            }
            JsonObject identity = new JsonObject();
            identity.add("userId", user.get("id"));
            identity.addProperty("schoolId", schoolId);
            if (type.equals("MANAGER")) {
                server.store.insert("managers", identity);
            } else if (type.equals("GUARDIAN")) {
                server.store.insert("patriarchs", identity);
            } else {
                identity.addProperty("kindergartenId", schoolId);
                identity.add("joinTime", invitation.get("joinTime"));
                identity.add("klass", new JsonArray());
                server.store.insert("teachers", identity);
            }
            server.store.delete("invitations", invitation.get("id").getAsInt());
            return ReplacementServer.ok(userWithSchools(server, user));
        });

        // 看班级视频的令牌：老师和园长用主账号令牌，家长用子账号令牌，有效期七天（毫秒）
        for (String path : new String[]{"/hkuser/gethkToken", "/hkuser/getSubToken"}) {
            server.route("GET", path, request -> {
                JsonObject user = request.user();
                JsonObject token = new JsonObject();
                token.addProperty("accessToken", ReplacementServer.newToken());
                token.addProperty("expireTime", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
                JsonObject issued = token.deepCopy();
                issued.add("userId", user.get("id"));
                issued.addProperty("sub", path.endsWith("SubToken"));
                server.store.insert("cameraTokens", issued);
                return ReplacementServer.ok(token);
            });
        }

        // 摄像头云：主账号令牌看到学校的全部摄像头，子账号令牌只看到已授权给该用户的摄像头
        server.route("GET", "/camera-cloud/cameras", request -> {
            JsonObject token = server.store.findOne("cameraTokens",
                    Map.of("accessToken", request.query.getOrDefault("accessToken", "")));
            if (token == null || Long.parseLong(token.get("expireTime").getAsString()) < System.currentTimeMillis()) {
                return new ReplacementServer.Answer(401, ReplacementServer.error("accessToken 无效"));
            }
            JsonArray cameras = new JsonArray();
            JsonObject user = server.store.get("users", token.get("userId").getAsInt());
            for (JsonElement schoolId : user.getAsJsonArray("schoolIds")) {
                for (JsonObject camera : server.store.find("cameras", Map.of("schoolId", JsonStore.text(schoolId)))) {
                    if (!token.get("sub").getAsBoolean() || server.store.findOne("videoAuths", Map.of("deviceId",
                            camera.get("deviceSerial").getAsString(), "creatorId", JsonStore.text(user.get("id")))) != null) {
                        cameras.add(camera);
                    }
                }
            }
            return ReplacementServer.ok(cameras);
        });
    }

    static JsonObject userWithSchools(ReplacementServer server, JsonObject user) {
        JsonObject answer = user.deepCopy();
        JsonArray schools = new JsonArray();
        for (JsonElement schoolId : user.getAsJsonArray("schoolIds")) {
            schools.add(server.store.get("schools", schoolId.getAsInt()));
        }
        answer.add("schools", schools);
        return answer;
    }

    static JsonObject actor(JsonObject user, String joinedAt) {
        JsonObject actor = new JsonObject();
        actor.add("user", user);
        actor.addProperty("joinedAt", joinedAt);
        return actor;
    }

    /** A teacher record as the app reads it: with its user and actor. */
    static JsonObject teacher(ReplacementServer server, JsonObject record) {
        JsonObject teacher = record.deepCopy();
        JsonObject user = server.store.get("users", record.get("userId").getAsInt());
        teacher.add("user", user);
        // 邀请老师时入职时间以毫秒发来，列表按秒读
        String joinTime = JsonStore.text(record.get("joinTime"));
        if (joinTime.matches("\\d{12,}")) {
            joinTime = String.valueOf(Long.parseLong(joinTime) / 1000);
        }
        teacher.add("actor", actor(user, joinTime));
        return teacher;
    }

    /** The parent's identity: the user and the kids it is guardian of. */
    static JsonObject patriarch(ReplacementServer server, JsonObject user) {
        JsonArray guardians = new JsonArray();
        for (JsonObject record : server.store.find("guardians", Map.of("userId", JsonStore.text(user.get("id"))))) {
            JsonObject guardian = record.deepCopy();
            guardian.add("user", user);
            guardian.add("student", server.store.get("students", record.get("studentId").getAsInt()));
            guardians.add(guardian);
        }
        JsonObject patriarch = new JsonObject();
        patriarch.add("actor", actor(user, null));
        patriarch.add("guardians", guardians);
        return patriarch;
    }
}
