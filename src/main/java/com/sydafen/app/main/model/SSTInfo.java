/*
 * Holds the temporary STS upload credential: key id, key secret, session token and its UTC expiry
 * string, exposed only through getters, so the fields are filled from outside this class.
 */
package com.sydafen.app.main.model;

/**
 * 上传文件用的临时凭证（STS）
 */
public class SSTInfo {

    private String accessKeyId;
    private String accessKeySecret;
    private String token;
    /**
     * UTC 时间，如 2017-06-01T12:00:00Z
     */
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getToken() {
        return token;
    }

    public String getExpiration() {
        return expiration;
    }
}
