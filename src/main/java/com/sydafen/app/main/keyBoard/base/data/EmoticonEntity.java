/*
 * Holds one emoticon as two plain mutable strings, the content and the icon address; neither is
 * checked, so both are null until set.
 */
package com.sydafen.app.main.keyBoard.base.data;

/**
 * 一个表情：插入的内容和图标地址
 */
public class EmoticonEntity {

    private String content;
    private String iconUri;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }
}
