/*
 * Stand-in for the video cloud player's source by video id and STS credentials.
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSts {

    String vid;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setAcId(String accessKeyId) {
    }

    public void setAkSceret(String accessKeySecret) {
    }

    public void setSecurityToken(String securityToken) {
    }
}
