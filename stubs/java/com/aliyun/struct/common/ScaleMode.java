/*
 * Stand-in for the short-video recorder SDK's ScaleMode (the recorder is a native camera module that cannot run here).
 */
package com.aliyun.struct.common;

public enum ScaleMode {
    PS, LB
}
