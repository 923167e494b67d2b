/*
 * Covers the class home MainActivity for a teacher and a parent. It checks the carousel, the
 * notice dot, the tiles, the menu that switches role and child, the class cameras, the services
 * started at launch, and the discover and my tabs. home() builds MainActivity from the intent
 * SignInScreensTest.signIn returns and waits until the class title appears, so the session is
 * loaded before a test goes on. Rows for patriarchs, guardians and video grants are inserted into
 * server.store before the screen that reads them is opened. cameras() follows the video tile into
 * the camera list screen it starts.
 */
package com.sydafen.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.check.service.DownloadService2;
import com.sydafen.app.main.activity.ClassNoticeActivity;
import com.sydafen.app.main.activity.KidsManagerActivity;
import com.sydafen.app.main.activity.MyQrActivity;
import com.sydafen.app.main.activity.SchoolMainActivityTest;
import com.sydafen.app.main.activity.SignInScreensTest;
import com.sydafen.app.main.moments.SocialMainActivity;
import com.sydafen.app.main.service.GroupService;
import com.sydafen.app.main.session.UserCache;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.ui.cameralist.EZCameraListActivity;
import com.videogo.ui.cameralist.HkVedioAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ScreenTest {

    /** Signs in on the launcher and opens the class home it leads to, once its class title is shown. */
    private static MainActivity home(String mobile) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, SignInScreensTest.signIn(mobile)).setup().get();
        // The tests sign in with 13800000002 as the teacher and 13800000003 as the parent; both
        // land on the same class title.
        Backend.await(() -> "小一班".equals(((TextView) home.findViewById(R.id.main_fragment_title_tv)).getText().toString()));
        return home;
    }

    private static void chooseInMenu(MainActivity home, int row) {
        home.findViewById(R.id.class_create_menu).performClick();
        // The menu is a popup window, and its content view's children are the menu rows, clicked
        // by index.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(row).performClick();
    }

    private void addGuardian(int userId, int studentId) {
        JsonObject guardian = new JsonObject();
        guardian.addProperty("userId", userId);
        guardian.addProperty("studentId", studentId);
        // Must run before home(), so the signed-in session already counts the extra child.
        server.store.insert("guardians", guardian);
    }

    @Test
    public void theClassHomeShowsCarouselTitleNoticeDotAndOpensTilesForTeacherAndParent() throws Exception {
        // The marquee data is added before sign-in, so the carousel built on the home has three
        // pages.
        SchoolMainActivityTest.addMarquee(server);
        MainActivity teacher = home("13800000002");
        ViewPager pages = ((RollPagerView) teacher.findViewById(R.id.school_roll_view_pager)).getViewPager();
        // Both the carousel adapter and the notice dot arrive asynchronously, so both are awaited
        // together.
        Backend.await(() -> pages.getAdapter() != null && teacher.findViewById(R.id.newnotice).getVisibility() == View.VISIBLE);
        assertEquals(3, pages.getAdapter().getCount());
        teacher.findViewById(R.id.main_button_tongzi).performClick();
        Intent notices = shadowOf(teacher).getNextStartedActivity();
        assertEquals(ClassNoticeActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(1, notices.getIntExtra("classId", 0));

        MainActivity parent = home("13800000003");
        // A parent also sees the class center, and the tile there opens the moments screen.
        assertEquals(View.VISIBLE, parent.findViewById(R.id.main_center_banji_rl).getVisibility());
        parent.findViewById(R.id.main_button_zaopain).performClick();
        assertEquals(SocialMainActivity.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClassHomeBearsAMenuTapWithoutSchoolAndAnswersAfterLeaving() throws Exception {
        MainActivity teacher = home("13800000002");
        // With no school result, each BodunMainFragment is refreshed and the menu is tapped; the
        // test passes as long as nothing throws.
        com.sydafen.app.main.session.UserCache.getInstance().setSchoolResult(null);
        for (android.support.v4.app.Fragment tab : teacher.getSupportFragmentManager().getFragments()) {
            if (tab instanceof BodunMainFragment) {
                ((BodunMainFragment) tab).refreshClassInfo();
            }
        }
        teacher.findViewById(R.id.class_create_menu).performClick();

        // the notice check answers after the class home is gone
        Backend.withoutThreadCrashes(() -> {
            // The plan request is delayed 300 ms, the new home is destroyed at once, and the 800
            // ms sleep lets the reply land after destruction. Idling then runs whatever that reply
            // posted to the main thread.
            server.delay("GET", "/api/klass-plans", 300);
            org.robolectric.android.controller.ActivityController<MainActivity> again =
                    Robolectric.buildActivity(MainActivity.class, SignInScreensTest.signIn("13800000002")).setup();
            again.pause().stop().destroy();
            Thread.sleep(800);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void aTeacherWhoIsAlsoAParentSwitchesRoles() throws Exception {
        JsonObject patriarch = new JsonObject();
        patriarch.addProperty("userId", 2);
        patriarch.addProperty("schoolId", 1);
        // User 2 becomes a patriarch at school 1 and, through addGuardian, the guardian of student
        // 2, so the menu offers both roles.
        server.store.insert("patriarchs", patriarch);
        addGuardian(2, 2);
        MainActivity home = home("13800000002");
        // Row 1 switches to the child and row 0 switches back to the teacher, each flipping
        // isPatriarch.
        chooseInMenu(home, 1);
        assertEquals("成功切换至王小红宝宝", ShadowToast.getTextOfLatestToast());
        assertTrue(UserCache.getInstance().isPatriarch());
        chooseInMenu(home, 0);
        assertEquals("成功切换教师", ShadowToast.getTextOfLatestToast());
        assertFalse(UserCache.getInstance().isPatriarch());
    }

    @Test
    public void aParentSwitchesTheCurrentChild() throws Exception {
        // Parent user 3 gains student 2 as a second child, which menu row 1 then selects.
        addGuardian(3, 2);
        MainActivity home = home("13800000003");
        chooseInMenu(home, 1);
        assertEquals("成功切换至王小红宝宝", ShadowToast.getTextOfLatestToast());
        assertEquals(2, UserCache.getInstance().getSelectedStudentId());
    }

    /** The class cameras screen the home opened, once it lists what the camera cloud gives. */
    private static ListView cameras(MainActivity home) throws Exception {
        home.findViewById(R.id.main_button_vedio).performClick();
        // The camera screen is started only after an asynchronous step, so it is peeked for
        // without consuming, then taken.
        Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("klassId", 0));
        EZCameraListActivity screen = Robolectric.buildActivity(EZCameraListActivity.class, opened).setup().get();
        // The list is found by position: the second child of the first child of the content view.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        Backend.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void classCamerasOpenWithTheTokenOfTheRoleAndLeadToGrantingAccess() throws Exception {
        MainActivity teacher = home("13800000002");
        ListView list = cameras(teacher);
        // The teacher's camera token is the one handed to the camera SDK.
        assertEquals(UserCache.getInstance().getCameraToken(), EZOpenSDK.getInstance().getAccessToken());
        assertEquals("小一班教室", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // The list's context is the camera screen, whose next started intent asks the kids screen
        // for the grant mode.
        Intent grant = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertTrue(grant.getBooleanExtra("hkViewMode", false));
        KidsManagerActivity kids = Robolectric.buildActivity(KidsManagerActivity.class, grant).setup().get();
        ListView kidList = (ListView) kids.findViewById(R.id.class_kid_list_View);
        Backend.await(() -> kidList.getCount() == 2);
        kidList.performItemClick(null, 0, 0);
        Intent auth = shadowOf(kids).getNextStartedActivity();
        assertEquals(HkVedioAuthActivity.class.getName(), auth.getComponent().getClassName());
        // Tapping the first kid opens the access grant screen with that kid's camera device id.
        assertEquals("C20190001", auth.getBundleExtra("student").getString("vedioDeviceId"));

        // A parent's sub token lists only the cameras granted to the parent; a second tap reuses it.
        MainActivity parent = home("13800000003");
        assertEquals(0, cameras(parent).getCount());
        assertEquals(UserCache.getInstance().getCameraSubToken(), EZOpenSDK.getInstance().getAccessToken());
        JsonObject granted = new JsonObject();
        granted.addProperty("deviceId", "C20190001");
        granted.addProperty("creatorId", 3);
        // A grant for device C20190001 created by user 3 gives the parent exactly one listed
        // camera on the next visit.
        server.store.insert("videoAuths", granted);
        assertEquals(1, cameras(parent).getCount());
    }

    @Test
    public void theHomeStartsGroupCachingAndTheUpdateCheckAndReachesDiscoverAndMyScreens() throws Exception {
        MainActivity home = home("13800000002");
        // GroupService is started during setup, while DownloadService2 arrives later from the
        // update check and so is awaited first.
        assertEquals(GroupService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        Backend.await(() -> shadowOf(home).peekNextStartedService() != null);
        assertEquals(DownloadService2.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.tab_find).performClick();
        home.findViewById(R.id.iv_friends).performClick();
        Intent moments = shadowOf(home).getNextStartedActivity();
        assertEquals(SocialMainActivity.class.getName(), moments.getComponent().getClassName());
        // The user id travels as the string "2", not as an int.
        assertEquals("2", moments.getStringExtra("userID"));
        // Opened without a class, the moments show the class of the class home.
        SocialMainActivity feed = Robolectric.buildActivity(SocialMainActivity.class, moments).setup().get();
        Backend.await(() -> ((ListView) feed.findViewById(R.id.moments_list)).getCount() == 3);
        // Menu item 2 of the home opens the QR screen.
        shadowOf(home).clickMenuItem(2);
        assertEquals(MyQrActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
