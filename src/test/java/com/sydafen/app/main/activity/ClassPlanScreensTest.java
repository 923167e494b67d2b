/*
 * Robolectric screen tests for the class plan list and its editor, run against the test server and
 * store that ScreenTest provides. Most tests open ClassPlanActivity for class 1 and wait until the
 * week list holds its one seeded plan. They then drive the tabs, the swipe menus, the rich-text
 * editor and its keyboard panels. Editors are built by hand from the intent the list started, and
 * their result is passed back with receiveResult so the list reloads. Outcomes are checked on
 * screen and in the server store, covering failure toasts, late answers, and rows that are
 * recycled or moved by a refresh.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ClassPlanScreensTest extends ScreenTest {

    /**
     * The list activity under test. It is set by openPlans or by tests that build it themselves,
     * and list(id) and title() read from it.
     */
    private ClassPlanActivity plans;

    /**
     * Looks the view up on plans at each call, so after recreation it finds the views of the new
     * activity.
     */
    private ListView list(int id) {
        return (ListView) plans.findViewById(id);
    }

    /**
     * Reads the class_plan_title text of the row that Screens.row gives for the position.
     */
    private String title(ListView list, int position) {
        return ((TextView) Screens.row(list, position).findViewById(R.id.class_plan_title)).getText().toString();
    }

    private void openPlans() throws Exception {
        // setup() takes the activity through create, start and resume. classId 1 is the class
        // whose seeded week and month plans these tests expect.
        plans = Robolectric.buildActivity(ClassPlanActivity.class, new Intent().putExtra("classId", 1)).setup().get();
        // The list loads asynchronously, so the test waits for the single seeded week plan before
        // any later step reads the list.
        Backend.await(() -> list(R.id.class_week_plan_list_View).getCount() == 1);
    }

    @Test
    public void listsWeekAndMonthPlans() throws Exception {
        openPlans();
        assertEquals("第一周计划", title(list(R.id.class_week_plan_list_View), 0));
        ((TabLayout) plans.findViewById(R.id.class_plan_tab)).getTabAt(1).select();
        // Selecting the second tab shows the month list, which is awaited on its own rather than
        // assumed to be loaded along with the week list.
        Backend.await(() -> list(R.id.class_month_plan_list_View).getCount() == 1);
        assertEquals("九月计划", title(list(R.id.class_month_plan_list_View), 0));
    }

    @Test
    public void aPlanIsCreatedWithFormattedTextAndAnUploadedPicture() throws Exception {
        openPlans();
        // The add handler is called directly with a null view instead of through a click.
        plans.add(null);
        // Robolectric does not launch the editor, so the started intent is taken and the editor is
        // built from it with the extras the list sent.
        Intent started = shadowOf(plans).getNextStartedActivity();
        ClassCreatePlanActivity editor = Robolectric.buildActivity(ClassCreatePlanActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.class_plan_title)).setText("第二周计划");
        RTEditText content = (RTEditText) editor.findViewById(R.id.class_plan_editText);
        content.setText("认识形状");
        // Selects the first two characters, so the format buttons below apply only to them. The
        // final assertion checks these two characters.
        content.setSelection(0, 2);
        QqEmoticonsKeyBoard keyboard = (QqEmoticonsKeyBoard) editor.findViewById(R.id.class_plan_ek_bar);
        Screens.openPanel(keyboard, "格式");
        editor.findViewById(R.id.button_keyboard_bold).performClick();
        editor.findViewById(R.id.button_keyboard_ita).performClick();
        editor.findViewById(R.id.button_keyboard_under).performClick();
        // The right-align button is expected to appear in the saved HTML as a blockquote.
        editor.findViewById(R.id.button_keyboard_right).performClick();
        // Moves the cursor to the end so the picture goes in after the formatted text.
        content.setSelection(content.length());

        // Puts shapes.jpg in the gallery before the picker opens, so pickPicture has a picture to
        // choose.
        Screens.pictureInGallery("shapes.jpg");
        Screens.openPanel(keyboard, "更多");
        ViewGroup apps = (ViewGroup) editor.findViewById(R.id.gv_apps);
        ((android.widget.GridView) apps).getAdapter().getView(0, null, apps).performClick();
        Screens.pickPicture(editor);

        // a refused save closes the dialog and says so
        Runnable refusing = server.fail("POST", "/api/klass-plans", 500);
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(() -> "增加计划失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Running the Runnable returned by fail lifts the refusal, so the second save reaches the
        // server.
        refusing.run();
        editor.findViewById(R.id.iv_add).performClick();
        // A successful save finishes the editor, so isFinishing is the signal to wait for.
        Backend.await(editor::isFinishing);
        // Results are not delivered between hand-built activities, so the editor's result code and
        // intent are passed back to the list by hand. The list then reloads and shows two week
        // plans.
        shadowOf(plans).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Backend.await(() -> list(R.id.class_week_plan_list_View).getCount() == 2);
        String saved = server.store.findOne("plans", Map.of("title", "第二周计划")).get("content").getAsString();
        // The two selected characters are stored as numeric entities inside bold, italic and
        // underline tags, nested in that order.
        assertTrue(saved, saved.contains("<blockquote>") && saved.contains("<b><i><u>&#35748;&#35782;</u></i></b>"));
        // The picture must point at an uploaded object on host demoapp.oss.test, with any port and
        // a demo_ name made of digits, not at the local file.
        assertTrue(saved, saved.matches("(?s).*<img src=\"http://demoapp\\.oss\\.test:\\d+/demo_\\d+\\.jpg\">.*"));
    }

    @Test
    public void sizeAndColourReachTheSavedText() throws Exception {
        // Builds the editor's intent directly, with a createPlan bundle holding planType WEEK and
        // classId 1, and skips the list screen.
        Intent create = new Intent().putExtra("createPlan", new android.os.Bundle());
        create.getBundleExtra("createPlan").putString("planType", "WEEK");
        create.getBundleExtra("createPlan").putInt("classId", 1);
        ClassCreatePlanActivity editor = Robolectric.buildActivity(ClassCreatePlanActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.class_plan_title)).setText("颜色");
        RTEditText content = (RTEditText) editor.findViewById(R.id.class_plan_editText);
        content.setText("红色大字");
        content.setSelection(0, 4);
        // A separate RTManager, made with null arguments, is registered on the content editor.
        // This lets effects be applied to the selection without opening the keyboard panel.
        com.onegravity.rteditor.RTManager manager = new com.onegravity.rteditor.RTManager(null, null);
        manager.registerEditor(content, true);
        manager.onEffectSelected(com.onegravity.rteditor.effects.Effects.FONTSIZE, 24);
        // Size 24 is expected as font-size:24px, and the ARGB colour 0xFFE53935 as color:#E53935
        // with the alpha dropped.
        manager.onEffectSelected(com.onegravity.rteditor.effects.Effects.FONTCOLOR, 0xFFE53935);
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(editor::isFinishing);
        String saved = server.store.findOne("plans", Map.of("title", "颜色")).get("content").getAsString();
        assertTrue(saved, saved.contains("font-size:24px") && saved.contains("color:#E53935"));
    }

    @Test
    public void aPlanIsViewedThenEditedKeepingItsClassSizesAndPictureOrder() throws Exception {
        // Two pictures, the first answered later than the second.
        server.route("GET", "/pictures/{name}", request -> {
            // first.jpg waits 500 ms and every other name answers at once, so the pictures arrive
            // in the reverse of their document order.
            Thread.sleep(request.params.get("name").equals("first.jpg") ? 500 : 0);
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            // An 8 by 8 bitmap compressed to JPEG at quality 90 gives a body that decodes as a
            // real image.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            return new com.sydafen.server.ReplacementServer.Answer(200, jpeg.toByteArray());
        });
        // Replaces the content of seeded plan 1 with styled text followed by two pictures from the
        // route above, first.jpg before second.jpg.
        server.store.get("plans", 1).addProperty("content", "<p dir=\"ltr\"><span style=\"font-size:24px\";>认识颜色</span></p>"
                + "<img src=\"" + server.baseUrl() + "/pictures/first.jpg\"><img src=\"" + server.baseUrl() + "/pictures/second.jpg\">");
        // the second is on the device already
        java.io.File cached = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "image/second.jpg");
        // Creates the image folder under the external files directory and writes a one-byte
        // second.jpg there, so that picture is found on the device.
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[]{1});
        openPlans();
        // Clicking row 0 opens the existing plan in the editor instead of creating a new one.
        list(R.id.class_week_plan_list_View).performItemClick(null, 0, 0);
        ClassCreatePlanActivity editor = Robolectric.buildActivity(ClassCreatePlanActivity.class,
                shadowOf(plans).getNextStartedActivity()).setup().get();
        RTEditText content = (RTEditText) editor.findViewById(R.id.class_plan_editText);
        // The content is filled asynchronously. Waiting for the leading text keeps the checks from
        // seeing an empty editor.
        Backend.await(() -> content.getText().toString().startsWith("认识颜色"));
        String shown = content.getText(com.onegravity.rteditor.api.format.RTFormat.HTML);
        // Although first.jpg arrives last, it must stay ahead of second.jpg in the HTML.
        assertTrue(shown, shown.indexOf("/first.jpg") < shown.indexOf("/second.jpg"));
        assertEquals("编辑计划", ((TextView) editor.findViewById(R.id.class_create_plan_tv)).getText().toString());
        // This first click on iv_add does not finish the editor. The title is changed after it,
        // and the second click saves.
        editor.findViewById(R.id.iv_add).performClick();
        ((EditText) editor.findViewById(R.id.class_plan_title)).setText("第一周计划（改）");
        editor.findViewById(R.id.iv_add).performClick();
        Backend.await(editor::isFinishing);
        assertEquals("第一周计划（改）", server.store.get("plans", 1).get("title").getAsString());
        // After the edit, the saved plan still has klassId 1 and still carries its font-size
        // style.
        assertEquals(1, server.store.get("plans", 1).get("klassId").getAsInt());
        assertTrue(server.store.get("plans", 1).get("content").getAsString().contains("font-size:24px"));
    }

    @Test
    public void recycledPlanRowsShowTheirOwnReadStateAndWriter() throws Exception {
        // Copies plan 1 without its id, so the store gives the copy a new id. The copy gets a
        // different creator (user id 2) and a different title.
        com.google.gson.JsonObject other = server.store.get("plans", 1).deepCopy();
        other.remove("id");
        other.add("createdBy", com.google.gson.JsonParser.parseString("{user:{id:2}}"));
        other.addProperty("title", "第二周计划");
        server.store.insert("plans", other);
        // A copy of month plan 2 gives the month list a second row as well.
        com.google.gson.JsonObject month = server.store.get("plans", 2).deepCopy();
        month.remove("id");
        server.store.insert("plans", month);
        // The activity is built directly so the month tab can be selected before the waits below.
        plans = Robolectric.buildActivity(ClassPlanActivity.class, new Intent().putExtra("classId", 1)).setup().get();
        ((TabLayout) plans.findViewById(R.id.class_plan_tab)).getTabAt(1).select();
        // Both lists are checked the same way. The lambda can capture id because the variable of
        // an enhanced for loop is effectively final.
        for (int id : new int[]{R.id.class_week_plan_list_View, R.id.class_month_plan_list_View}) {
            Backend.await(() -> list(id).getCount() == 2);
            android.widget.ListAdapter rows = ((android.widget.WrapperListAdapter) list(id).getAdapter()).getWrappedAdapter();
            // Chooses the row to mark read: row 1 if row 0 has no writer name, otherwise row 0.
            // For example, a null writer name at row 0 gives read = 1, and the other row is 0.
            int read = ((com.sydafen.app.main.model.Plan) rows.getItem(0)).getWriterName() == null ? 1 : 0;
            ((com.sydafen.app.main.model.Plan) rows.getItem(read)).setReaded(true);
            // Builds a view for the read row, then rebinds that same view to the other row, as
            // ListView recycling would.
            android.view.View row = rows.getView(read, null, list(id));
            rows.getView(1 - read, row, list(id));
            // The rebound title must be black, so the read colouring from the first binding must
            // not carry over.
            assertEquals(android.graphics.Color.BLACK, ((TextView) row.findViewById(R.id.class_plan_title)).getCurrentTextColor());
            // On the week list, the rebound row's class_plan_content must also end up empty.
            if (id == R.id.class_week_plan_list_View) {
                assertEquals("", ((TextView) row.findViewById(R.id.class_plan_content)).getText().toString());
            }
        }
    }

    @Test
    public void aWeekPlanIsDeletedWhenARefreshMovedItsRow() throws Exception {
        openPlans();
        // Opens the swipe menu of row 0, which is plan 1, and picks entry 1 before the refresh.
        // The confirmation comes later.
        Screens.swipeMenu(list(R.id.class_week_plan_list_View), 0, 1);
        com.google.gson.JsonObject newer = server.store.get("plans", 1).deepCopy();
        newer.remove("id");
        newer.addProperty("title", "第二周计划");
        // createdAt and updatedAt are set to the current time in seconds, so the new plan is
        // expected to sort ahead of plan 1.
        newer.addProperty("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        newer.addProperty("updatedAt", String.valueOf(System.currentTimeMillis() / 1000));
        server.store.insert("plans", newer);
        // The week fragment is found by the tag a pager adapter gives its first page, built from
        // the pager id and position 0.
        com.sydafen.app.main.fragment.ClassWeekPlanFragment week = (com.sydafen.app.main.fragment.ClassWeekPlanFragment)
                plans.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.class_plan_pager + ":0");
        // After this refresh row 0 holds the new plan, even though the swipe was made on the old
        // row 0.
        week.syncPlansFromServer();
        Backend.await(() -> list(R.id.class_week_plan_list_View).getCount() == 2 && "第二周计划".equals(title(list(R.id.class_week_plan_list_View), 0)));
        // Confirming must delete plan 1, the plan that was swiped, not whichever plan now sits at
        // row 0.
        Screens.confirm();
        Backend.await(() -> list(R.id.class_week_plan_list_View).getCount() == 1);
        assertNull(server.store.get("plans", 1));
        assertEquals("第二周计划", title(list(R.id.class_week_plan_list_View), 0));
    }

    @Test
    public void plansSurviveRecreationAndAnswersAfterLeaving() throws Exception {
        org.robolectric.android.controller.ActivityController<ClassPlanActivity> controller =
                Robolectric.buildActivity(ClassPlanActivity.class, new Intent().putExtra("classId", 1)).setup();
        plans = controller.get();
        Backend.await(() -> list(R.id.class_week_plan_list_View).getCount() == 1);
        // recreate destroys and rebuilds the activity. plans must point at the new instance so
        // list(id) finds live views.
        plans = controller.recreate().get();
        ((TabLayout) plans.findViewById(R.id.class_plan_tab)).getTabAt(0).select();
        // After recreation the week list must fill again.
        Backend.await(() -> list(R.id.class_week_plan_list_View).getCount() == 1);

        // answers that come after the screen is gone change nothing on it
        server.delay("GET", "/api/klass-plans", 300);
        ((TabLayout) plans.findViewById(R.id.class_plan_tab)).getTabAt(1).select();
        // Tears the screen down while the delayed month answer is still pending.
        controller.pause().stop().destroy();
        // Sleeps past the 300 ms delay, then idles the main looper so any callback the answer
        // posted runs against the destroyed screen. The test passes if nothing throws.
        Thread.sleep(800);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlanWithoutTitleIsNotSaved() {
        // The editor is built with no extras; only the empty-title check is exercised.
        ClassCreatePlanActivity editor = Robolectric.setupActivity(ClassCreatePlanActivity.class);
        editor.findViewById(R.id.iv_add).performClick();
        assertEquals("通知标题不能为空白,请填写标题!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMonthPlanIsDeletedAfterConfirming() throws Exception {
        openPlans();
        ((TabLayout) plans.findViewById(R.id.class_plan_tab)).getTabAt(1).select();
        Backend.await(() -> list(R.id.class_month_plan_list_View).getCount() == 1);
        // Swipes row 0 of the month list and picks entry 1. Confirming then removes plan 2 from
        // the store and empties the list.
        Screens.swipeMenu(list(R.id.class_month_plan_list_View), 0, 1);
        Screens.confirm();
        Backend.await(() -> list(R.id.class_month_plan_list_View).getCount() == 0);
        assertNull(server.store.get("plans", 2));
    }
}
