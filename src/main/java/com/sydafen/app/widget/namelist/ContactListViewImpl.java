/*
 * List view whose fast-scroll letter index is turned off in search mode and back on when search
 * ends.
 */
package com.sydafen.app.widget.namelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 名单列表：平时可按字母索引快速滚动，搜索时关闭索引。
 */
public class ContactListViewImpl extends ListView {

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInSearchMode(boolean inSearchMode) {
        setFastScrollEnabled(!inSearchMode);
    }
}
