/*
 * Click type codes passed as actionType to EmoticonClickListener.
 */
package com.sydafen.app.main.keyBoard.common;

/**
 * 表情点击的类型
 */
public class Constants {
    public static final int EMOTICON_CLICK_TEXT = 1;
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;
}
