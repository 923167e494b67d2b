/*
 * Singleton over the SQLite database from DatabaseHelper that reads and writes invite messages in
 * new_friends_msgs and contacts in uers. Every method opens the writable database through db(),
 * which depends on the application instance. Message rows are addressed by their integer id, and
 * contacts are keyed by username in the map that getContactList returns.
 */
package com.sydafen.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fanxin.easeui.domain.EaseUser;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.domain.InviteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天相关的本地数据：邀请消息（new_friends_msgs）和好友（uers），存在 DatabaseHelper 的数据库里
 */
public class DbManager {

    private static final DbManager instance = new DbManager();

    public static DbManager getInstance() {
        return instance;
    }

    /**
     * Fetched anew on each call rather than held in a field; it relies on
     * DemoApplication.getInstance(), which is set only once the application's onCreate has run.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(DemoApplication.getInstance()).getWritableDatabase();
    }

    public void updateMessage(int msgId, ContentValues values) {
        db().update("new_friends_msgs", values, "id = ?", new String[]{String.valueOf(msgId)});
    }

    /** 最新的在前 */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> messages = new ArrayList<>();
        // try-with-resources closes the cursor even if a column lookup throws;
        // getColumnIndexOrThrow throws when a column is missing instead of returning -1.
        try (Cursor cursor = db().rawQuery("select * from new_friends_msgs order by id desc", null)) {
            while (cursor.moveToNext()) {
                InviteMessage message = new InviteMessage();
                message.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                // The username column becomes the sender (from).
                message.setFrom(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("groupid")));
                message.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("groupname")));
                message.setReason(cursor.getString(cursor.getColumnIndexOrThrow("reason")));
                message.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                message.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                messages.add(message);
            }
        }
        return messages;
    }

    public void deleteMessage(int msgId) {
        db().delete("new_friends_msgs", "id = ?", new String[]{String.valueOf(msgId)});
    }

    /** 邀请消息的未读数，记在每条的 unreadMsgCount 上 */
    public void saveUnreadMessageCount(int count) {
        ContentValues values = new ContentValues();
        values.put("unreadMsgCount", count);
        // A null where clause updates every row, so the same count is written onto all invite
        // messages.
        db().update("new_friends_msgs", values, null, null);
    }

    public void saveContactList(List<EaseUser> contactList) {
        SQLiteDatabase db = db();
        // Clears the table first, so afterwards it holds only the given contacts; an empty list
        // leaves it empty.
        db.delete("uers", null, null);
        for (EaseUser user : contactList) {
            saveContact(user);
        }
    }

    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> contacts = new HashMap<>();
        try (Cursor cursor = db().rawQuery("select * from uers", null)) {
            while (cursor.moveToNext()) {
                EaseUser user = new EaseUser(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                user.setNick(cursor.getString(cursor.getColumnIndexOrThrow("nick")));
                user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("avatar")));
                user.setUserInfo(cursor.getString(cursor.getColumnIndexOrThrow("userInfo")));
                // Keyed by username; if two rows share a username, the one read later wins.
                contacts.put(user.getUsername(), user);
            }
        }
        return contacts;
    }

    public void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nick", user.getNick());
        values.put("avatar", user.getAvatar());
        values.put("userInfo", user.getUserInfo());
        // replace inserts the row, or overwrites an existing row that conflicts with it on a
        // unique key.
        db().replace("uers", null, values);
    }
}
