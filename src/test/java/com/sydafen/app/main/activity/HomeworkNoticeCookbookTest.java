/*
 * Robolectric tests for the homework, notice and cookbook screens of class 1 and their editors,
 * all backed by the server and store from ScreenTest. The list activity under test is kept in one
 * field. open builds and fills it, and edit builds the editor from the intent that list started.
 * save clicks the editor's save button, waits for the editor to finish and hands its result back
 * so the list reloads. The tests cover listing, read-state colours, creating and editing after a
 * failed first save, deleting through the swipe menu, and answers that arrive after an editor is
 * gone.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.onegravity.rteditor.RTEditText;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.main.keyBoard.qq.QqEmoticonsKeyBoard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class HomeworkNoticeCookbookTest extends ScreenTest {

    /**
     * The current list screen. edit and save read its started intent and deliver results to it, so
     * each test must call open first.
     */
    private Activity list;

    private <T extends Activity> T open(Class<T> screen, int listId, int count) throws Exception {
        // classId 1 is sent as an int extra; the counts passed to open are those of this class's
        // seeded entries.
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("classId", 1)).setup().get();
        list = activity;
        // The given screens fill their lists on the network thread: let it finish before the screen is laid out.
        Thread.sleep(500);
        // After the pause, waits until exactly count rows are shown.
        Backend.await(() -> listView(listId).getCount() == count);
        return activity;
    }

    private ListView listView(int id) {
        return (ListView) list.findViewById(id);
    }

    private TextView rowTitle(int listId, int position) {
        // Homework and notice rows both use class_notice_title for their title view.
        return (TextView) Screens.row(listView(listId), position).findViewById(R.id.class_notice_title);
    }

    /** Opens the editor the list started. */
    private <T extends Activity> T edit(Class<T> editorClass) {
        // Takes the last intent the list started. Robolectric does not launch it, so the editor is
        // built here with setup.
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(editorClass, started).setup().get();
    }

    /** Saves the editor and hands its answer back to the list. */
    private void save(Activity editor) throws Exception {
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(editor::isFinishing);
        // Results are not delivered between hand-built activities, so the editor's own intent is
        // passed as the request together with its result. The half-second pause gives the list's
        // reload time to run.
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Thread.sleep(500);
    }

    @Test
    public void listsHomework() throws Exception {
        open(ClassHomeWorkActivity.class, R.id.class_homework_list_View, 1);
        assertEquals("画一幅画", rowTitle(R.id.class_homework_list_View, 0).getText().toString());

        // a recycled row of read homework shown for unread homework is not grey
        com.google.gson.JsonObject other = server.store.get("plans", 3).deepCopy();
        other.remove("id");
        server.store.insert("plans", other);
        ((ClassHomeWorkActivity) list).fetchPlansFromServer();
        Backend.await(() -> listView(R.id.class_homework_list_View).getCount() == 2);
        android.widget.ListAdapter rows = ((android.widget.WrapperListAdapter) listView(R.id.class_homework_list_View).getAdapter()).getWrappedAdapter();
        ((com.sydafen.app.main.model.Plan) rows.getItem(0)).setReaded(true);
        android.view.View row = rows.getView(0, null, listView(R.id.class_homework_list_View));
        rows.getView(1, row, listView(R.id.class_homework_list_View));
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.class_notice_title)).getCurrentTextColor());
    }

    @Test
    public void homeworkIsCreatedWithAPicture() throws Exception {
        ClassHomeWorkActivity homework = open(ClassHomeWorkActivity.class, R.id.class_homework_list_View, 1);
        homework.add(null);
        ClassCreateHomeWorkActivity editor = edit(ClassCreateHomeWorkActivity.class);
        ((EditText) editor.findViewById(R.id.class_homeWork_title)).setText("拼图");
        RTEditText content = (RTEditText) editor.findViewById(R.id.class_homeWork_editText);
        content.setText("完成拼图");
        // Cursor at the end, so the picture goes in after the text.
        content.setSelection(content.length());
        Screens.pictureInGallery("puzzle.jpg");
        // Opens the keyboard panel labelled 图片; but_horImagPre then starts picking a picture.
        Screens.openPanel((QqEmoticonsKeyBoard) editor.findViewById(R.id.class_homeWork_ek_bar), "图片");
        editor.findViewById(R.id.but_horImagPre).performClick();
        Screens.pickPicture(editor);

        // a network failure closes the dialog and says so; saving again pairs the picture with this upload
        Runnable network = server.fail("POST", "/api/klass-plans", 0);
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(() -> "增加班级作业失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        network.run();
        // Clock in milliseconds just before the retry. The number in the saved picture name must
        // be at least this.
        long retried = System.currentTimeMillis();
        save(editor);
        Backend.await(() -> listView(R.id.class_homework_list_View).getCount() == 2);
        String saved = server.store.findOne("plans", Map.of("title", "拼图")).get("content").getAsString();
        assertTrue(saved, saved.matches("(?s).*<img src=\"http://demoapp\\.oss\\.test:\\d+/demo_\\d+\\.jpg\">.*"));
        // replaceAll keeps only the digits after demo_, so ".../demo_42.jpg" gives 42. That number
        // must not be below retried, which shows the picture was uploaded during the retry and not
        // during the failed save.
        assertTrue(saved, Long.parseLong(saved.replaceAll("(?s).*/demo_(\\d+)\\.jpg.*", "$1")) >= retried);
        // Created through the homework editor, the plan is stored with planType HOMEWORK.
        assertEquals("HOMEWORK", server.store.findOne("plans", Map.of("title", "拼图")).get("planType").getAsString());
    }

    @Test
    public void homeworkIsViewedThenEdited() throws Exception {
        open(ClassHomeWorkActivity.class, R.id.class_homework_list_View, 1);
        // Clicking row 0 opens homework plan 3 in the editor.
        listView(R.id.class_homework_list_View).performItemClick(null, 0, 0);
        ClassCreateHomeWorkActivity editor = edit(ClassCreateHomeWorkActivity.class);
        assertEquals("画自己的家", ((RTEditText) editor.findViewById(R.id.class_homeWork_editText)).getText().toString().trim());
        // The first click on iv_add for an opened entry does not save. The title is changed after
        // it, and the next click sends a PUT for plan 3.
        editor.findViewById(R.id.iv_add).performClick();
        ((EditText) editor.findViewById(R.id.class_homeWork_title)).setText("画一幅画（彩色）");
        // Only the PUT for plan 3 fails. The returned Runnable is run to lift the failure before
        // save.
        Runnable network = server.fail("PUT", "/api/klass-plans/3", 0);
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(() -> "编辑班级作业失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        network.run();
        save(editor);
        assertEquals("画一幅画（彩色）", server.store.get("plans", 3).get("title").getAsString());
    }

    @Test
    public void homeworkIsDeletedAfterConfirming() throws Exception {
        open(ClassHomeWorkActivity.class, R.id.class_homework_list_View, 1);
        Screens.swipeMenu(listView(R.id.class_homework_list_View), 0, 1);
        Screens.confirm();
        Backend.await(() -> listView(R.id.class_homework_list_View).getCount() == 0);
        assertNull(server.store.get("plans", 3));
    }

    @Test
    public void aHomeworkNeedsATitle() throws Exception {
        open(ClassHomeWorkActivity.class, R.id.class_homework_list_View, 1);
        ((ClassHomeWorkActivity) list).add(null);
        ClassCreateHomeWorkActivity editor = edit(ClassCreateHomeWorkActivity.class);
        editor.findViewById(R.id.iv_add).performClick();
        assertEquals("通知标题不能为空白,请填写标题!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesShowWhichAreRead() throws Exception {
        open(ClassNoticeActivity.class, R.id.class_notice_list_View, 2);
        assertEquals("放假通知", rowTitle(R.id.class_notice_list_View, 0).getText().toString());
        // An unread notice starts with a black title.
        assertEquals(Color.BLACK, rowTitle(R.id.class_notice_list_View, 0).getCurrentTextColor());
        listView(R.id.class_notice_list_View).performItemClick(null, 0, 0);
        // After row 0 is clicked its title turns grey (0xffbebebe), while row 1 stays black.
        assertEquals(0xffbebebe, rowTitle(R.id.class_notice_list_View, 0).getCurrentTextColor());
        assertEquals(Color.BLACK, rowTitle(R.id.class_notice_list_View, 1).getCurrentTextColor());
    }

    @Test
    public void aNoticeIsCreated() throws Exception {
        ClassNoticeActivity notices = open(ClassNoticeActivity.class, R.id.class_notice_list_View, 2);
        notices.add(null);
        ClassCreateNoticeActivity editor = edit(ClassCreateNoticeActivity.class);
        ((EditText) editor.findViewById(R.id.class_notice_title)).setText("体检通知");
        ((RTEditText) editor.findViewById(R.id.class_notice_editText)).setText("周三体检");
        Runnable network = server.fail("POST", "/api/klass-plans", 0);
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(() -> "增加班级通知失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        network.run();
        save(editor);
        // Once the result is delivered, the list reloads to three notices and the store holds the
        // new one with planType NOTICE.
        Backend.await(() -> listView(R.id.class_notice_list_View).getCount() == 3);
        assertEquals("NOTICE", server.store.findOne("plans", Map.of("title", "体检通知")).get("planType").getAsString());
    }

    @Test
    public void aNoticeIsViewedThenEdited() throws Exception {
        open(ClassNoticeActivity.class, R.id.class_notice_list_View, 2);
        // Row 1 is notice plan 4.
        listView(R.id.class_notice_list_View).performItemClick(null, 1, 1);
        ClassCreateNoticeActivity editor = edit(ClassCreateNoticeActivity.class);
        assertEquals("周五下午三点", ((RTEditText) editor.findViewById(R.id.class_notice_editText)).getText().toString().trim());
        editor.findViewById(R.id.iv_add).performClick();
        ((EditText) editor.findViewById(R.id.class_notice_title)).setText("家长会改期");
        Runnable network = server.fail("PUT", "/api/klass-plans/4", 0);
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(() -> "编辑班级通知失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        network.run();
        save(editor);
        assertEquals("家长会改期", server.store.get("plans", 4).get("title").getAsString());
    }

    @Test
    public void aNoticeIsDeletedWhenASyncMovedItsRow() throws Exception {
        ClassNoticeActivity notices = open(ClassNoticeActivity.class, R.id.class_notice_list_View, 2);
        // The title of row 0 is kept so its deletion can be checked by title after the rows move.
        String chosen = rowTitle(R.id.class_notice_list_View, 0).getText().toString();
        Screens.swipeMenu(listView(R.id.class_notice_list_View), 0, 1);
        com.google.gson.JsonObject newer = server.store.get("plans", 4).deepCopy();
        newer.remove("id");
        newer.addProperty("title", "新通知");
        // Timestamps set to now in seconds put the new notice at row 0 after the sync.
        newer.addProperty("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        newer.addProperty("updatedAt", String.valueOf(System.currentTimeMillis() / 1000));
        server.store.insert("plans", newer);
        // Reloads the notices while the swipe menu is still open on the old row 0.
        notices.syncNotices();
        Backend.await(() -> listView(R.id.class_notice_list_View).getCount() == 3
                && "新通知".equals(rowTitle(R.id.class_notice_list_View, 0).getText().toString()));
        // Confirming must delete the notice first chosen, leaving the new notice at row 0.
        Screens.confirm();
        Backend.await(() -> listView(R.id.class_notice_list_View).getCount() == 2);
        assertEquals("新通知", rowTitle(R.id.class_notice_list_View, 0).getText().toString());
        assertNull(server.store.findOne("plans", Map.of("title", chosen)));
    }

    @Test
    public void aNoticeIsDeletedAfterConfirming() throws Exception {
        open(ClassNoticeActivity.class, R.id.class_notice_list_View, 2);
        // Row 1 is plan 4; confirming removes it from the store.
        Screens.swipeMenu(listView(R.id.class_notice_list_View), 1, 1);
        Screens.confirm();
        Backend.await(() -> listView(R.id.class_notice_list_View).getCount() == 1);
        assertNull(server.store.get("plans", 4));
    }

    @Test
    public void listsTheCookbook() throws Exception {
        open(ShiPuActivity.class, R.id.shipu_list_view, 1);
        // Cookbook items compare equal to plain title strings.
        assertEquals("周一食谱", listView(R.id.shipu_list_view).getItemAtPosition(0));
    }

    @Test
    public void aCookbookEntryIsCreated() throws Exception {
        ShiPuActivity cookbook = open(ShiPuActivity.class, R.id.shipu_list_view, 1);
        cookbook.add(null);
        CreateShiPuActivity editor = edit(CreateShiPuActivity.class);
        ((EditText) editor.findViewById(R.id.class_shiPu_title)).setText("周二食谱");
        ((RTEditText) editor.findViewById(R.id.class_shiPu_editText)).setText("午餐：米饭、青菜");
        save(editor);
        Backend.await(() -> listView(R.id.shipu_list_view).getCount() == 2);
        // The new entry is listed first.
        assertEquals("周二食谱", listView(R.id.shipu_list_view).getItemAtPosition(0));
    }

    @Test
    public void aCookbookEntryLeftBeforeItsPictureArrives() throws Exception {
        server.route("GET", "/pictures/{name}", request -> {
            // Every picture answers after 300 ms with a one-byte body.
            Thread.sleep(300);
            return new com.sydafen.server.ReplacementServer.Answer(200, new byte[]{1});
        });
        // The content of cookbook 1 becomes a single picture from that route.
        server.store.get("cookbooks", 1).addProperty("content", "<img src=\"" + server.baseUrl() + "/pictures/lunch.jpg\">");
        open(ShiPuActivity.class, R.id.shipu_list_view, 1);
        listView(R.id.shipu_list_view).performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<CreateShiPuActivity> editor =
                Robolectric.buildActivity(CreateShiPuActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // Tears the editor down before the picture answer arrives.
        editor.pause().stop().destroy();
        // Waits up to 5000 ms for the picture request, then sleeps past its delay and idles the
        // main looper. The test passes if the late answer raises nothing.
        assertTrue(server.awaitRequest("GET /pictures/lunch.jpg", 5000));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aCookbookEntryIsViewedThenEdited() throws Exception {
        open(ShiPuActivity.class, R.id.shipu_list_view, 1);
        listView(R.id.shipu_list_view).performItemClick(null, 0, 0);
        CreateShiPuActivity editor = edit(CreateShiPuActivity.class);
        assertEquals("早餐：牛奶、鸡蛋", ((RTEditText) editor.findViewById(R.id.class_shiPu_editText)).getText().toString().trim());
        // As with homework, this first click comes before the title change and the save.
        editor.findViewById(R.id.iv_add).performClick();
        ((EditText) editor.findViewById(R.id.class_shiPu_title)).setText("周一食谱（新）");
        save(editor);
        // After the reload, row 0 shows the new title.
        Backend.await(() -> "周一食谱（新）".equals(listView(R.id.shipu_list_view).getItemAtPosition(0)));
        assertEquals("周一食谱（新）", server.store.get("cookbooks", 1).get("title").getAsString());
    }
}
