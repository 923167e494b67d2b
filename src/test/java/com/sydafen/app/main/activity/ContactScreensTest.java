/*
 * Robolectric tests for the contact screens: the new-friends list of friend and group invitations,
 * searching for a user by mobile number and adding them, and the group service caching chat group
 * members. Invitations are written straight into the new_friends_msgs table through DatabaseHelper
 * before the list opens. Results are read back from that database, from ContactDao and from the
 * cache directory.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fanxin.easeui.domain.EaseUser;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.db.ContactDao;
import com.sydafen.app.db.DatabaseHelper;
import com.sydafen.app.main.service.GroupService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class ContactScreensTest extends ScreenTest {

    /** An invitation as the chat service records it. */
    private static void invitation(String from, String groupId, String groupName, String reason) {
        ContentValues values = new ContentValues();
        values.put("username", from);
        values.put("groupid", groupId);
        values.put("groupname", groupName);
        values.put("reason", reason);
        // The current clock in milliseconds, so a later call gets an equal or larger time.
        values.put("time", System.currentTimeMillis());
        values.put("unreadMsgCount", 1);
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("new_friends_msgs", null, values);
    }

    /**
     * Returns the text of the TextView with the given id inside a row or window.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void friendAndGroupInvitationsAreListed() {
        // The friend invitation is inserted first and is expected at row 1, after the group
        // invitation.
        invitation("王老师", null, null, "我是王老师");
        invitation("李爸爸", "klass-1", "小一班家长群", "一起交流");
        ListView list = (ListView) Robolectric.setupActivity(NewFriendsActivity.class).findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        android.view.View group = list.getAdapter().getView(0, null, list);
        // A group invitation row shows the inviter, a fixed phrase and the group name, separated
        // by spaces.
        assertEquals("李爸爸 邀请你加入群 小一班家长群", text(group, R.id.tv_name));
        // A friend invitation row shows its reason text.
        assertEquals("我是王老师", text(list.getAdapter().getView(1, null, list), R.id.tv_reason));
        // Opening the list keeps both rows but clears their unread counts, so the sum falls from 2
        // to 0. try-with-resources closes the cursor.
        try (android.database.Cursor unread = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .rawQuery("select count(*), sum(unreadMsgCount) from new_friends_msgs", null)) {
            unread.moveToFirst();
            assertEquals(2, unread.getInt(0));
            assertEquals(0, unread.getInt(1));
        }
    }

    @Test
    public void aFriendIsFoundByMobileAndAdded() throws Exception {
        NewFriendsActivity friends = Robolectric.setupActivity(NewFriendsActivity.class);
        // tv_add leads to the search screen, which is built from the intent the friends list
        // started.
        friends.findViewById(R.id.tv_add).performClick();
        AddFriendsPreActivity pre = Robolectric.buildActivity(AddFriendsPreActivity.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        ((EditText) pre.findViewById(R.id.et_search)).setText("13800000009");
        pre.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(pre).getNextStartedActivity();
        AddFriendsNextActivity next = Robolectric.buildActivity(AddFriendsNextActivity.class, search).setup().get();
        // 13800000009 matches no user, so the result screen shows the not-found text in tv_name.
        Backend.await(() -> text(next.getWindow().getDecorView(), R.id.tv_name).equals("用户不存在"));
        ((EditText) next.findViewById(R.id.et_search)).setText("13800000003");
        next.findViewById(R.id.btn_search).performClick();
        // A second search on the same screen, for 13800000003, finds a user.
        Backend.await(() -> text(next.getWindow().getDecorView(), R.id.tv_name).equals("李爸爸"));
        // Adding stores the contact locally under key "3", with the mobile number in its user
        // info.
        next.findViewById(R.id.btn_add).performClick();
        EaseUser added = new ContactDao(next).getContacts().get("3");
        assertEquals("李爸爸", added.getNick());
        assertTrue(added.getUserInfo().contains("13800000003"));
    }

    @Test
    public void chatGroupMembersAreCached() throws Exception {
        // Signs in as a teacher before the service runs.
        Backend.signInAs(server, "13800000002", "TEACHER");
        Application app = RuntimeEnvironment.getApplication();
        // create followed by startCommand(flags 0, startId 1) runs the service as a start request
        // would.
        Robolectric.buildService(GroupService.class).create().startCommand(0, 1);
        // The cache file is named by the decimal hashCode of the group id "klass-1" and sits in
        // the ACache folder of the cache directory.
        File cached = new File(new File(app.getCacheDir(), "ACache"), String.valueOf("klass-1".hashCode()));
        Backend.await(cached::exists);
        // The content, read as UTF-8, must hold the nick of both group members.
        String members = new String(Files.readAllBytes(cached.toPath()), "UTF-8");
        assertTrue(members, members.contains("\"nick\":\"王老师\"") && members.contains("\"nick\":\"李爸爸\""));
    }
}
