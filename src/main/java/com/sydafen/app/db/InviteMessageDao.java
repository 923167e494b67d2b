/*
 * Stores friend and group invite messages by handing each call straight to the DbManager
 * singleton.
 */
package com.sydafen.app.db;

import android.content.ContentValues;
import android.content.Context;

import com.sydafen.app.domain.InviteMessage;

import java.util.List;

public class InviteMessageDao {
    public InviteMessageDao(Context context) {
    }

    /**
     * 根据消息id更新此条消息
     */
    public void updateMessage(int msgId, ContentValues values) {
        // The update is applied through DbManager to the message with this id, using the given
        // column values.
        DbManager.getInstance().updateMessage(msgId, values);
    }

    /**
     * 获取messages
     */
    public List<InviteMessage> getInviteMessages() {
        return DbManager.getInstance().getMessagesList();
    }

    /**
     * 删除消息
     */
    public void deleteMessage(int msgId) {
        DbManager.getInstance().deleteMessage(msgId);
    }

    /**
     * 保存未读邀请数
     */
    public void saveUnreadMessageCount(int count) {
        // Stores the unread invite count through DbManager, which decides where and how it is
        // kept.
        DbManager.getInstance().saveUnreadMessageCount(count);
    }

}
