/*
 * Stand-in for the short-video recorder SDK's recording settings (the recorder is a native camera module that
 * cannot run here): the settings are kept, and the longest recording is read back by the recorder stand-in.
 */
package com.aliyun.struct.snap;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

public class AliyunSnapVideoParam {

    int maxDuration;

    public int getMaxDuration() {
        return maxDuration;
    }

    public static class Builder {
        private final AliyunSnapVideoParam param = new AliyunSnapVideoParam();

        /**
         * Every setter but setMaxDuration drops its value in this stub, unlike the recorder SDK,
         * whose builder keeps each setting it is given.
         */
        public Builder setResolutionMode(int mode) {
            return this;
        }

        public Builder setRatioMode(int mode) {
            return this;
        }

        public Builder setRecordMode(int mode) {
            return this;
        }

        public Builder setFilterList(String[] filters) {
            return this;
        }

        public Builder setBeautyLevel(int level) {
            return this;
        }

        public Builder setBeautyStatus(boolean on) {
            return this;
        }

        public Builder setCameraType(CameraType type) {
            return this;
        }

        public Builder setFlashType(FlashType type) {
            return this;
        }

        public Builder setNeedClip(boolean needClip) {
            return this;
        }

        public Builder setMaxDuration(int millis) {
            param.maxDuration = millis;
            return this;
        }

        public Builder setMinDuration(int millis) {
            return this;
        }

        public Builder setVideoQuality(VideoQuality quality) {
            return this;
        }

        public Builder setVideoBitrate(int bitrate) {
            return this;
        }

        public Builder setGop(int gop) {
            return this;
        }

        public Builder setMinVideoDuration(int millis) {
            return this;
        }

        public Builder setMaxVideoDuration(int millis) {
            return this;
        }

        public Builder setMinCropDuration(int millis) {
            return this;
        }

        public Builder setFrameRate(int fps) {
            return this;
        }

        public Builder setCropMode(ScaleMode mode) {
            return this;
        }

        public Builder setSortMode(int mode) {
            return this;
        }

        public AliyunSnapVideoParam build() {
            return param;
        }
    }
}
