/*
 * Stand-in for the video cloud player's vid source (only a field type in the app).
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSource {
}
