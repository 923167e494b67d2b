/*
 * Groups a list of emoticons with a page size and the listener to call on a click. The list is
 * stored by reference, and its element type is left open.
 */
package com.sydafen.app.main.keyBoard.base.data;

import com.sydafen.app.main.keyBoard.base.interfaces.EmoticonClickListener;

import java.util.List;

/**
 * 一组表情，按页显示；点击表情时通知监听者
 */
public class PageSetEntity {

    private final List<?> emoticons;
    private final int pageSize;
    private final EmoticonClickListener listener;

    public PageSetEntity(List<?> emoticons, int pageSize, EmoticonClickListener listener) {
        this.emoticons = emoticons;
        this.pageSize = pageSize;
        this.listener = listener;
    }

    public List<?> getEmoticons() {
        return emoticons;
    }

    public EmoticonClickListener getListener() {
        return listener;
    }

    /**
     * Rounds up. For example, 14 items at 21 per page gives (14 + 20) / 21 = 1, 22 items give 2,
     * and an empty list gives 0. pageSize must be positive, because 0 throws ArithmeticException.
     */
    public int getPageCount() {
        return (emoticons.size() + pageSize - 1) / pageSize;
    }
}
