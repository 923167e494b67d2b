/*
 * Holds a chat message's text; content is null until set, and ChatAdapter shows it as it is.
 */
package com.sydafen.app.main.keyBoard.common.data;

/**
 * 一条聊天消息
 */
public class MessageEntity {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
