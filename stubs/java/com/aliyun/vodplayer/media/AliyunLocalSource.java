/*
 * Stand-in for the video cloud player's local source: a video file to play.
 */
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {

    final String source;

    AliyunLocalSource(String source) {
        this.source = source;
    }

    public static class AliyunLocalSourceBuilder {
        private String source;

        public AliyunLocalSourceBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public AliyunLocalSource build() {
            return new AliyunLocalSource(source);
        }
    }
}
