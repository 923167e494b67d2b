/*
 * Stand-in for the short-video recorder SDK's FlashType (the recorder is a native camera module that cannot run here).
 */
package com.aliyun.struct.recorder;

public enum FlashType {
    ON, OFF, AUTO
}
