/*
 * Read-only holder for an access token and its expiry, both kept as strings that callers must
 * parse.
 */
package com.sydafen.app.main.model;

/**
 * 看班级视频的主账号令牌
 */
public class HKMTok {

    private String accessToken;
    /**
     * 过期时间（毫秒）
     */
    private String expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
