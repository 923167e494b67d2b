/*
 * Play modes LOOP, SHUFFLE and SINGLE, each with an int value that is saved and read back.
 */
package com.sydafen.app.music;

/**
 * 播放模式；value 同时是模式图标的 level
 */
public enum PlayModeEnum {
    LOOP(0), SHUFFLE(1), SINGLE(2);

    private final int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    /**
     * Unknown values fall back to LOOP, so a value of 5 gives LOOP.
     */
    public static PlayModeEnum valueOf(int value) {
        for (PlayModeEnum mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return LOOP;
    }

    public int value() {
        return value;
    }
}
