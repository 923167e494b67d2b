/*
 * Entry in the name list: a title used for the index letter and a display name.
 */
package com.sydafen.app.widget.namelist;

/**
 * 按拼音首字母索引的名单中的一项
 */
public interface ContactItem {
    String getTitle();

    String getDisplayName();
}
