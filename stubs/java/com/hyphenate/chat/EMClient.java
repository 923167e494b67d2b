/*
 * Stand-in for the chat SDK's client (a messaging cloud that cannot be reached here): it holds the group manager of
 * the signed-in user.
 */
package com.hyphenate.chat;

public class EMClient {

    private static final EMClient instance = new EMClient();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
