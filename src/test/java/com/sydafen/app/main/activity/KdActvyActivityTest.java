/*
 * Drives the school-news screen (KdActvyActivity) under Robolectric against the inherited server
 * fixture, covering listing, opening a row, creating, editing and deleting news. Every test starts
 * with open(), which builds the activity and waits for the single seeded news row, so all row
 * positions below count from that one-row state. Titles and addresses are typed through the latest
 * alert dialog by input(), and each change is checked both in the ListView and in server.store.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class KdActvyActivityTest extends ScreenTest {

    private KdActvyActivity activity;

    /**
     * Looked up again on every call, so conditions handed to Backend.await read the list's current
     * count rather than a stale reference.
     */
    private ListView list() {
        return (ListView) activity.findViewById(R.id.class_actvy_list_View);
    }

    private String title(int position) {
        return ((TextView) Screens.row(list(), position).findViewById(R.id.class_notice_title)).getText().toString();
    }

    private void open() throws Exception {
        activity = Robolectric.setupActivity(KdActvyActivity.class);
        // Later assertions rely on exactly one row existing before any action is taken.
        Backend.await(() -> list().getCount() == 1);
    }

    /** Types into the title/content dialog and confirms it. */
    private void input(String title, String content) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the title field as child 0 and the content field as child 1; if
        // the dialog's fields were reordered, this helper would type into the wrong ones.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(title);
        ((EditText) fields.getChildAt(1)).setText(content);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheSchoolNews() throws Exception {
        open();
        assertEquals("春季运动会", title(0));
    }

    @Test
    public void aNewsRowOpensItsPage() throws Exception {
        open();
        // Position 0 is clicked with no view and id 0; the intent it starts must carry that row's
        // title and its address under the "title" and "schoolUrl" extras.
        list().performItemClick(null, 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("春季运动会", page.getStringExtra("title"));
        assertEquals("http://www.school.example/news/1", page.getStringExtra("schoolUrl"));
    }

    @Test
    public void createsNews() throws Exception {
        open();
        activity.add(null);
        input("六一儿童节", "www.school.example/news/2");
        Backend.await(() -> "增加园所活动成功!".equals(ShadowToast.getTextOfLatestToast()) && list().getCount() == 2);
        // The first created record is read back under id 1000 and the next under 1001, so the
        // store is expected to number new news records from 1000 upward.
        assertEquals("http://www.school.example/news/2", server.store.get("news", 1000).get("content").getAsString());

        activity.add(null);
        input("开学典礼", "https://www.school.example/news/3");
        Backend.await(() -> list().getCount() == 3);
        assertEquals("https://www.school.example/news/3", server.store.get("news", 1001).get("content").getAsString());
    }

    @Test
    public void editsNews() throws Exception {
        open();
        // Row 0, menu item 0 opens the edit dialog; in the delete tests below, item 1 opens the
        // delete confirmation.
        Screens.swipeMenu(list(), 0, 0);
        input("秋季运动会", "http://www.school.example/news/1");
        Backend.await(() -> "编辑园所活动成功!".equals(ShadowToast.getTextOfLatestToast()));
        Backend.await(() -> "秋季运动会".equals(title(0)));
        assertEquals("秋季运动会", server.store.get("news", 1).get("title").getAsString());
    }

    @Test
    public void deletesNews() throws Exception {
        open();
        Screens.swipeMenu(list(), 0, 1);
        Screens.confirm();
        Backend.await(() -> list().getCount() == 0);
        assertNull(server.store.get("news", 1));
    }

    /**
     * The delete menu is opened on row 0, and then a newer item arrives through a sync and takes
     * position 0; confirming must still remove the originally chosen record (id 1) and leave the
     * newer one listed.
     */
    @Test
    public void deletesTheChosenNewsWhenASyncMovedItsRow() throws Exception {
        open();
        Screens.swipeMenu(list(), 0, 1);
        // Copies the seeded record, drops its id so the store gives it a new one, and stamps a
        // current creation time in seconds, which the test expects to sort the copy ahead of the
        // original.
        com.google.gson.JsonObject news = server.store.get("news", 1).deepCopy();
        news.remove("id");
        news.addProperty("title", "六一儿童节");
        news.addProperty("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        server.store.insert("news", news);
        activity.syncActvies();
        Backend.await(() -> list().getCount() == 2 && "六一儿童节".equals(title(0)));
        // By now row 0 holds the new item, so a confirmation that acted on the current position
        // instead of the chosen record would delete the wrong news.
        Screens.confirm();
        Backend.await(() -> list().getCount() == 1);
        assertNull(server.store.get("news", 1));
        assertEquals("六一儿童节", title(0));
    }
}
