/*
 * Part of the replacement server (see ReplacementServer): the story tracks and their audio files. A track's file
 * is made on request: silent audio (WAV, 8 kHz, 8-bit mono) as long as the track's duration. Their covers are plain
 * placeholder pictures in img/.
 */
package com.sydafen.server;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

class StoryEndpoints {

    static void register(ReplacementServer server) {
        server.serveFolder("img");
        server.route("GET", "/api/stories", request -> {
            request.user();
            return ReplacementServer.ok(AdminEndpoints.array(server.store.find("stories", Map.of())));
        });
        server.route("GET", "/music/{file}", request -> {
            String name = request.params.get("file").replaceFirst("\\.mp3$", "");
            JsonObject story = server.store.findOne("stories", Map.of("name", name));
            if (story == null) {
                return new ReplacementServer.Answer(404, ReplacementServer.error("没有这首曲目"));
            }
            return new ReplacementServer.Answer(200, silence(story.get("duration").getAsLong()));
        });
    }

    private static byte[] silence(long millis) {
        int samples = (int) (millis * 8);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        byte[] quiet = new byte[samples];
        Arrays.fill(quiet, (byte) 128);
        return wav.put(quiet).array();
    }
}
