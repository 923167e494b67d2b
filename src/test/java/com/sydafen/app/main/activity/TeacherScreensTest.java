/*
 * Exercises the teacher management screens against the inherited server: the two-tab teacher list,
 * inviting teachers and staff, arranging a teacher to a class course, and a class's teachers with
 * calling. Each test sets up its activity with Robolectric and uses Backend.await to wait for the
 * asynchronous loads to fill its list. It drives the views by clicks and the Screens helpers. It
 * then checks the intent started, the toast shown, the activity result or the rows written to
 * server.store.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;


public class TeacherScreensTest extends ScreenTest {

    /**
     * Relies on the pager's children being in page order, so child 0 holds the first tab's list;
     * the page must already exist as a child when this is called.
     */
    private static ListView teacherList(TeacherManagerActiviy activity, int page) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.teacher_pager);
        return (ListView) pager.getChildAt(page).findViewById(R.id.teacher_list_view);
    }

    @Test
    public void theTwoTabsListTeachersAndTeachingsAndATeacherOpensTheArrangement() throws Exception {
        TeacherManagerActiviy activity = Robolectric.setupActivity(TeacherManagerActiviy.class);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.teacher_tab);
        assertEquals("所有教师", tabs.getTabAt(0).getText().toString());
        // Rows come back as plain strings, name and mobile separated by two spaces.
        Backend.await(() -> teacherList(activity, 0).getCount() == 1);
        assertEquals("王老师  13800000002", teacherList(activity, 0).getItemAtPosition(0));

        // The second tab is selected before its list is awaited, and its rows join name, class and
        // role with two spaces each.
        tabs.getTabAt(1).select();
        Backend.await(() -> teacherList(activity, 1).getCount() == 1);
        assertEquals("王老师  小一班  主班老师", teacherList(activity, 1).getItemAtPosition(0));

        // A tap on the teacher in the first tab must pass a "teacher" bundle with teacherId 1 to
        // ArrangeTeacherActivity; the arrangement test builds the same bundle by hand.
        teacherList(activity, 0).performItemClick(null, 0, 0);
        Intent arrange = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArrangeTeacherActivity.class.getName(), arrange.getComponent().getClassName());
        assertEquals(1, arrange.getBundleExtra("teacher").getInt("teacherId"));
    }

    @Test
    public void aTeacherIsInvitedWithTheChosenJoinDate() throws Exception {
        InviteTeacherActivity activity = Robolectric.setupActivity(InviteTeacherActivity.class);
        ((TextView) activity.findViewById(R.id.et_userName)).setText("陈老师");
        ((TextView) activity.findViewById(R.id.teacherMobile)).setText("139 0000 0009");
        activity.findViewById(R.id.teacherJoinTimeTv).performClick();
        // Accepting the date picker untouched fills in today, formatted yyyy-MM-dd.
        Screens.pickDate(activity);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                ((TextView) activity.findViewById(R.id.teacherJoinTimeTv)).getText().toString());
        activity.findViewById(R.id.btn_createTeacherButton).performClick();
        // "139 0000 0009" has spaces inside the number, so it is refused with this toast and
        // nothing is sent.
        assertEquals("请先输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.teacherMobile)).setText(" 13900000009 ");
        activity.findViewById(R.id.btn_createTeacherButton).performClick();
        Screens.confirm();
        Backend.await(activity::isFinishing);
        // Result code 2 is what a successful invitation hands back to the caller, read once the
        // activity finishes.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("TEACHER", server.store.findOne("invitations", Map.of("mobile", "13900000009")).get("type").getAsString());
    }

    @Test
    public void staffAreInvitedAfterChoosingTheirRoleAndANameIsRequired() throws Exception {
        InviteTeacherActivity activity = Robolectric.setupActivity(InviteTeacherActivity.class);
        activity.findViewById(R.id.btn_createTeacherButton).performClick();
        // With every field empty, the name is checked first, so its toast is the one shown.
        assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.et_userName)).setText("刘医生");
        ((TextView) activity.findViewById(R.id.teacherMobile)).setText("13900000008");
        ((TextView) activity.findViewById(R.id.teacherJoinTimeTv)).setText("2017-09-01");
        // Choosing entry 1 of the type menu switches the invitation to staff, which goes to the
        // staff-invitations endpoint awaited below.
        Screens.choose(activity.findViewById(R.id.teacheTypeDropDownMenu), 1);
        activity.findViewById(R.id.btn_createTeacherButton).performClick();
        Screens.confirm();
        Backend.await(() -> server.awaitRequestNow("POST /management/staff-invitations"));
        assertEquals("STAFF", server.store.findOne("invitations", Map.of("mobile", "13900000008")).get("type").getAsString());
    }

    @Test
    public void aTeacherIsArrangedToAClassAndCourse() throws Exception {
        ClassManagerActivity classes = Robolectric.setupActivity(ClassManagerActivity.class);
        // The class manager is set up and its two classes loaded before the arrange screen is
        // built.
        Backend.await(() -> ((ListView) classes.findViewById(R.id.class_list_view)).getCount() == 2);
        Bundle teacher = new Bundle();
        teacher.putInt("teacherId", 1);
        teacher.putString("teacherName", "王老师");
        ArrangeTeacherActivity activity = Robolectric.buildActivity(ArrangeTeacherActivity.class,
                new Intent().putExtra("teacher", teacher)).setup().get();
        // The tree first shows only the two class nodes.
        Backend.await(() -> ((ListView) activity.findViewById(R.id.arrangelistView)).getCount() == 2);

        ListView tree = (ListView) activity.findViewById(R.id.arrangelistView);
        assertEquals("小二班", ((TextView) Screens.row(tree, 1).findViewById(R.id.id_treenode_label)).getText().toString());
        // Expanding the second class inserts its courses after it, so row 2 becomes that class's
        // first course.
        tree.performItemClick(null, 1, 1);
        View course = Screens.row(tree, 2);
        assertEquals("主班老师", ((TextView) course.findViewById(R.id.id_treenode_label)).getText().toString());
        course.findViewById(R.id.cb_select_tree).performClick();
        // Submits the checked course directly; the view argument goes unused in this call path.
        activity.arrangeTecher(null);

        Backend.await(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        // A teaching row for teacher 1, class 2 and course 1 proves the checked course was sent;
        // the query gives the ids as strings.
        assertNotNull(server.store.findOne("teachings", Map.of("teacherId", "1", "klassId", "2", "courseId", "1")));
    }

    @Test
    public void aClassListsItsTeachersWhoCanBePhoned() throws Exception {
        ClassTeachingActivity activity = Robolectric.buildActivity(ClassTeachingActivity.class,
                new Intent().putExtra("classId", 1)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.class_teaching_list_View);
        Backend.await(() -> list.getCount() == 1);
        View row = Screens.row(list, 0);
        assertEquals("王老师", ((TextView) row.findViewById(R.id.class_plan_title)).getText().toString());
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.class_plan_content)).getText().toString());

        row.findViewById(R.id.teaching_phone).performClick();
        // The phone button starts a direct call to the row's mobile.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // the same row recycled for a teacher the user cache does not hold keeps nothing of his
        android.widget.ListAdapter rows = ((android.widget.WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        View recycled = rows.getView(0, null, list);
        // Removing user 2 from the cache means the reused row at position 0 now finds no teacher,
        // and it must clear both the name and the phone tag left from before.
        com.sydafen.app.main.session.UserCache.getInstance().removeUser(2);
        rows.getView(0, recycled, list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.class_plan_title)).getText().toString());
        assertEquals(null, recycled.findViewById(R.id.teaching_phone).getTag());
    }
}
