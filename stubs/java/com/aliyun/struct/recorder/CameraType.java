/*
 * Stand-in for the short-video recorder SDK's CameraType (the recorder is a native camera module that cannot run here).
 */
package com.aliyun.struct.recorder;

public enum CameraType {
    BACK, FRONT
}
