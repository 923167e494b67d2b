/*
 * Stand-in for the chat SDK's group manager: the groups the signed-in user has joined, as the chat cloud lists them.
 * Here the replacement server at the app's base URL plays the chat cloud; it is asked with the app's session token.
 */
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hyphenate.exceptions.HyphenateException;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.session.TokenManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EMGroupManager {

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        List<EMGroup> groups = new ArrayList<>();
        for (JsonElement group : JsonParser.parseString(get("/chat-cloud/groups")).getAsJsonArray()) {
            groups.add(new EMGroup(group.getAsJsonObject().get("groupId").getAsString()));
        }
        return groups;
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return new EMGroup(JsonParser.parseString(get("/chat-cloud/groups/" + groupId)).getAsJsonObject()
                .get("groupId").getAsString());
    }

    /** Asks the chat cloud as the signed-in user; blocks, as the SDK's server calls do. */
    private static String get(String path) throws HyphenateException {
        Request request = new Request.Builder().url(ApiClient.getBaseUrl() + path)
                .header("Authorization", String.valueOf(TokenManager.getInstance().getToken())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new HyphenateException("chat cloud: " + response.code() + " " + path);
            }
            return response.body().string();
        } catch (IOException e) {
            throw new HyphenateException(e.getMessage());
        }
    }
}
