/*
 * Holds one camera authorisation record with its creator id, device id and authorisation id.
 */
package com.sydafen.app.main.model;

/**
 * 家长看某个摄像头的授权记录
 */
public class VedioModel {

    private int creatorId;
    private String deviceId;
    private long authId;

    public int getCreatorId() {
        return creatorId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getAuthId() {
        return authId;
    }
}
