/*
 * Drives the attendance hub (AskForLeaveActivity) and the screens it opens against the replacement
 * server, with the manager signed in by ScreenTest. Each test opens the hub with classId 1 and
 * switches pages with tab(). The screens the hub starts (class list, camera, crop, detail) are
 * built from the started intents or answered with receiveResult. Check-ins are put into
 * server.store before the hub opens. Results are checked on screen through Backend.await and in
 * the store. hubScreen is kept so one test can destroy the hub while server answers are still held
 * back.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

public class AttendanceScreensTest extends ScreenTest {

    private AskForLeaveActivity hub;
    private org.robolectric.android.controller.ActivityController<AskForLeaveActivity> hubScreen;
    /**
     * Formatted once, when the test instance is created, in the yyyy-MM-dd form the record rows
     * print, so expected times can be written as today plus a clock time.
     */
    private final String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

    private void openHub() {
        // The classId extra of 1 is what pickKid later expects the hub to pass on to the class
        // list.
        hubScreen = Robolectric.buildActivity(AskForLeaveActivity.class, new Intent().putExtra("classId", 1)).setup();
        hub = hubScreen.get();
    }

    private View tab(int index) {
        ((TabLayout) hub.findViewById(R.id.check_tab)).getTabAt(index).select();
        // Idling the main looper lets the tab selection and pager switch run before the page's
        // view is read from the adapter item at the same index.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) hub.findViewById(R.id.check_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Picks 李小明 in the class list the hub opened, as the list hands him back. */
    private void pickKid() {
        // The hub is expected to have started StudentListActivity for class 1; the test then hands
        // back result code 2 with kid 1 and his name, as the list would.
        Intent list = shadowOf(hub).getNextStartedActivity();
        assertEquals(StudentListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("classId", 0));
        shadowOf(hub).receiveResult(list, 2, new Intent().putExtra("kidId", 1).putExtra("kidName", "李小明"));
    }

    /** A check-in of kid 1 today (the day the pickers start from) at the hour and minute. */
    private void checkInAt(int hour, int minute) {
        // Starts from now, so only the time of day changes and the date stays today. Seconds are
        // set to 0, and dividing by 1000 drops the milliseconds: 8 and 0 give a stored time that
        // prints as today 08:00:00.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        JsonObject attendance = new JsonObject();
        attendance.addProperty("klassId", 1);
        attendance.addProperty("studentId", 1);
        attendance.addProperty("time", time.getTimeInMillis() / 1000);
        // Written straight into the store before the hub opens, so the records tab finds it on its
        // first request.
        server.store.insert("attendances", attendance);
    }

    /** Fills the leave form for 李小明: a day off for family matters, from and to the picked days. */
    private void fillLeave(View leave) {
        // The kid is picked first, then row 1 of the type menu; the leave test later finds this
        // choice stored with reason AFFAIR.
        leave.findViewById(R.id.name_Button).performClick();
        pickKid();
        Screens.choose(leave.findViewById(R.id.kidLeaveDropDownMenu), 1);
        ((EditText) leave.findViewById(R.id.kidLeaveReasonTv)).setText("家里有事，请假一天");
        leave.findViewById(R.id.fromTimeButton).performClick();
        // Taps 确定 without changing the picker, so the from and to days stay at the day the picker
        // starts on.
        Screens.pickDate(hub);
        leave.findViewById(R.id.toTimeButton).performClick();
        Screens.pickDate(hub);
    }

    @Test
    public void theHubHasFourTabsAndPicksAKid() {
        openHub();
        TabLayout tabs = (TabLayout) hub.findViewById(R.id.check_tab);
        // The hub is expected to show exactly four tabs, with the check-in tab first.
        assertEquals(4, tabs.getTabCount());
        assertEquals("宝贝签到", tabs.getTabAt(0).getText().toString());
        View checkIn = tab(0);
        checkIn.findViewById(R.id.check_in_pick).performClick();
        pickKid();
        // The name handed back by the class list must appear on the check-in page.
        assertEquals("李小明", ((TextView) checkIn.findViewById(R.id.check_in_student)).getText().toString());
    }

    @Test
    public void aKidIsCheckedInWithAPhoto() throws Exception {
        openHub();
        View checkIn = tab(0);
        checkIn.findViewById(R.id.check_in_pick).performClick();
        pickKid();
        // takePhoto writes a JPEG to the path the camera intent asked for and answers RESULT_OK.
        // The hub then starts the crop screen, which is built from that intent, finished with
        // crop_done, and its result passed back to the hub.
        checkIn.findViewById(R.id.check_in_camera).performClick();
        Screens.takePhoto(hub);
        Intent cropIntent = shadowOf(hub).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(hub).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        checkIn.findViewById(R.id.check_in_submit).performClick();
        // The success toast only shows once the server has answered, so the test waits on the main
        // looper for it.
        Backend.await(() -> "签到成功!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject attendance = server.store.findOne("attendances", Map.of("studentId", "1"));
        // The photo value must be a demo_<number>.jpg name on the OSS endpoint that Backend.start
        // set, which shows the upload went through that endpoint.
        assertTrue(attendance.get("photo").getAsString().matches("demoapp\\.oss\\.test:\\d+/demo_\\d+\\.jpg"));
    }

    @Test
    public void checkInRecordsAreShownByDayWeekAndMonth() throws Exception {
        // Three check-ins on the same day: the day record is expected to show the earliest (08:00)
        // as its start and the latest (17:00) as its end, all in one row.
        checkInAt(8, 0);
        checkInAt(8, 30);
        checkInAt(17, 0);
        openHub();
        View records = tab(1);
        ListView list = (ListView) records.findViewById(R.id.check_record_list_View);
        records.findViewById(R.id.btn_dayButton).performClick();
        Screens.pickDate(hub);
        Backend.await(() -> list.getCount() == 1);
        View row = Screens.row(list, 0);
        assertEquals("李小明", ((TextView) row.findViewById(R.id.check_in_name)).getText().toString());
        assertEquals(today + " 08:00:00", ((TextView) row.findViewById(R.id.start_checkTime)).getText().toString());
        assertEquals(today + " 17:00:00", ((TextView) row.findViewById(R.id.end_checkTime)).getText().toString());

        // All three check-ins fall on one day, so both the week and the month summaries are
        // expected to count 1 day.
        records.findViewById(R.id.btn_weekButton).performClick();
        Screens.pickDate(hub);
        Backend.await(() -> list.getCount() == 1 && ((TextView) Screens.row(list, 0).findViewById(R.id.period_check_count))
                .getText().toString().equals("该周出勤总天数： 1天"));
        records.findViewById(R.id.btn_monthButton).performClick();
        Screens.pickDate(hub);
        Backend.await(() -> ((TextView) Screens.row(list, 0).findViewById(R.id.period_check_count))
                .getText().toString().equals("该月出勤总天数： 1天"));
    }

    @Test
    public void aMissedCheckInIsMadeUpFromTheRecords() throws Exception {
        checkInAt(8, 0);
        openHub();
        View records = tab(1);
        ListView list = (ListView) records.findViewById(R.id.check_record_list_View);
        records.findViewById(R.id.btn_dayButton).performClick();
        Screens.pickDate(hub);
        Backend.await(() -> list.getCount() == 1);
        // Tapping a record is expected to start AddiAttendanceActivity, which is built from that
        // intent and must already show the kid's name.
        list.performItemClick(null, 0, 0);
        AddiAttendanceActivity makeUp = Robolectric.buildActivity(AddiAttendanceActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals("李小明", ((TextView) makeUp.findViewById(R.id.addi_student)).getText().toString());
        makeUp.findViewById(R.id.addi_pick).performClick();
        assertEquals(1, shadowOf(makeUp).getNextStartedActivity().getIntExtra("classId", 0));
        ((TextView) makeUp.findViewById(R.id.addi_time)).setText("2019-12-28 17:30");
        makeUp.findViewById(R.id.addi_submit).performClick();
        // The screen finishes only after the submission is answered; it is then expected to be
        // followed by the 补录成功! toast.
        Backend.await(makeUp::isFinishing);
        assertEquals("补录成功!", ShadowToast.getTextOfLatestToast());
        // Two rows: the check-in inserted at the start and the made-up one.
        assertEquals(2, server.store.find("attendances", Map.of("studentId", "1")).size());
    }

    @Test
    public void leaveIsAskedForAKidAndNeedsTheKidFirst() throws Exception {
        openHub();
        View leave = tab(2);
        // Submitting before a kid is picked must show the 没有选择相关儿童！ toast.
        leave.findViewById(R.id.btn_leaveButton).performClick();
        Backend.await(() -> "没有选择相关儿童！".equals(ShadowToast.getTextOfLatestToast()));

        fillLeave(leave);
        leave.findViewById(R.id.btn_leaveButton).performClick();
        Backend.await(() -> "请假成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The leave is looked up by its stored reason, and the stored kid name must match the one
        // the class list handed back.
        JsonObject vacation = server.store.findOne("vacations", Map.of("reason", "AFFAIR"));
        assertNotNull(vacation);
        assertEquals("李小明", vacation.get("stuName").getAsString());
    }

    @Test
    public void answersThatComeAfterLeavingTheHubCrashNothing() throws Exception {
        // Any exception thrown on another thread while the steps run makes the test fail.
        Backend.withoutThreadCrashes(() -> {
            openHub();
            View leave = tab(2);
            fillLeave(leave);
            View records = tab(1);
            // Both answers are held back 300 ms, so they arrive after the hub is destroyed below.
            // The 800 ms sleep and the idle let them and any callbacks they post run against the
            // dead screen.
            server.delay("GET", "/api/attendances", 300);
            server.delay("POST", "/api/vacations", 300);
            records.findViewById(R.id.btn_dayButton).performClick();
            Screens.pickDate(hub);
            leave.findViewById(R.id.btn_leaveButton).performClick();
            hubScreen.pause().stop().destroy();
            Thread.sleep(800);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
        // The leave request sent before the hub closed must still reach the store.
        assertNotNull(server.store.findOne("vacations", Map.of("reason", "AFFAIR")));
    }

    @Test
    public void leaveRecordsAreListedAndOneIsShown() throws Exception {
        openHub();
        View records = tab(3);
        ListView list = (ListView) records.findViewById(R.id.teacher_list_view);
        // On a fresh server the leave records tab is expected to list exactly one record; rows are
        // strings that begin with the kid's name.
        Backend.await(() -> list.getCount() == 1);
        assertTrue(((String) list.getItemAtPosition(0)).startsWith("李小明"));
        list.performItemClick(null, 0, 0);
        // The detail screen is built from the intent the row tap started and must show that
        // leave's kid, type and reason.
        VacationDetailViewController detail = Robolectric.buildActivity(VacationDetailViewController.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals("李小明", ((TextView) detail.findViewById(R.id.et_stuName)).getText().toString());
        assertEquals("病假", ((TextView) detail.findViewById(R.id.kidLeaveType)).getText().toString());
        assertEquals("感冒发烧，在家休息", ((TextView) detail.findViewById(R.id.kidLeaveReasonTv)).getText().toString());
    }
}
