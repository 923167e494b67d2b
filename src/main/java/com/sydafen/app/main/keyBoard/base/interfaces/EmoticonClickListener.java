/*
 * Callback for a tap in an emoticon panel; the keyboard passes EMOTICON_CLICK_TEXT as actionType
 * and false for isDelBtn.
 */
package com.sydafen.app.main.keyBoard.base.interfaces;

/**
 * 点击了表情（或删除键）
 */
public interface EmoticonClickListener {
    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
