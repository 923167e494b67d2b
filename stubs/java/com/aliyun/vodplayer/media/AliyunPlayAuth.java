/*
 * Stand-in for the video cloud player's play-auth source (only a field type in the app).
 */
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {
}
