/*
 * Part of the replacement server (see ReplacementServer): the STS credentials the app uploads with, and the object
 * store behind its uploads (path-style "/bucket/key", as the OSS SDK addresses a server given by IP address).
 * A PUT must carry a security token this server handed out and that has not expired.
 */
package com.sydafen.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class UploadEndpoints {

    /** How long the STS credentials handed out stay valid. */
    public static long validMillis = 60 * 60 * 1000;

    static void register(ReplacementServer server) {
        Map<String, Long> securityTokens = new ConcurrentHashMap<>();
        Map<String, byte[]> objects = new ConcurrentHashMap<>();

        // 上传凭证不需登录：注册时就要上传头像
        server.route("GET", "/api/sts", request -> {
            long expires = System.currentTimeMillis() + validMillis;
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject sts = new JsonObject();
            sts.addProperty("accessKeyId", "STS." + ReplacementServer.newToken().substring(0, 16));
            sts.addProperty("accessKeySecret", ReplacementServer.newToken());
            sts.addProperty("token", ReplacementServer.newToken());
            sts.addProperty("expiration", utc.format(new Date(expires)));
            securityTokens.put(sts.get("token").getAsString(), expires);
            return ReplacementServer.ok(sts);
        });

        for (String bucket : new String[]{"demoapp", "demohead", "demolog"}) {
            server.route("PUT", "/" + bucket + "/{key}", request -> {
                Long expires = securityTokens.get(String.valueOf(request.header("x-oss-security-token")));
                if (expires == null || expires < System.currentTimeMillis()) {
                    return ossError(403, "InvalidSecurityToken");
                }
                objects.put(bucket + "/" + request.params.get("key"), request.rawBody);
                return new ReplacementServer.Answer(200, new byte[0])
                        .header("ETag", "\"" + ReplacementServer.sha256(bucket + request.params.get("key")) + "\"");
            });
            server.route("GET", "/" + bucket + "/{key}", request -> {
                byte[] object = objects.get(bucket + "/" + request.params.get("key"));
                return object == null ? ossError(404, "NoSuchKey") : new ReplacementServer.Answer(200, object);
            });
        }
    }

    private static ReplacementServer.Answer ossError(int status, String code) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>local</RequestId><HostId>127.0.0.1</HostId></Error>";
        return new ReplacementServer.Answer(status, xml.getBytes(StandardCharsets.UTF_8))
                .header("Content-Type", "application/xml");
    }
}
