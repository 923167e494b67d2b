/*
 * Stand-in for the short-video recorder SDK's VideoQuality (the recorder is a native camera module that cannot run here).
 */
package com.aliyun.struct.common;

public enum VideoQuality {
    SSD, HD, SD, LD, PD, EPD
}
