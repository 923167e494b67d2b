/*
 * Stand-in for the camera cloud SDK (EZVIZ open platform, not served by any registry; it talks to the vendor's
 * device cloud). It keeps the access token the app hands it and the cameras of that account, which are given to
 * it with addCamera, since there is no device cloud to list them.
 */
package com.videogo.openapi;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private String accessToken;
    private final List<String> cameras = new ArrayList<>();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void addCamera(String name) {
        cameras.add(name);
    }

    /** The cameras of the account, none without an access token. */
    public List<String> getCameraList() {
        return accessToken == null ? new ArrayList<>() : new ArrayList<>(cameras);
    }
}
