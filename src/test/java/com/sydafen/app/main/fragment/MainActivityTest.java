package com.sydafen.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.sydafen.app.main.activity.MyQrActivity;
import com.sydafen.app.main.activity.SchoolMainActivityTest;
import com.sydafen.app.main.activity.SignInScreensTest;
import com.sydafen.app.main.moments.SocialMainActivity;
import com.sydafen.app.main.service.GroupService;
import com.sydafen.app.main.session.UserCache;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.ui.cameralist.EZCameraListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ScreenTest {

    /** Signs in on the launcher and opens the class home it leads to, once its class title is shown. */
    private static MainActivity home(String mobile) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, SignInScreensTest.signIn(mobile)).setup().get();
        Backend.await(() -> "小一班".equals(((TextView) home.findViewById(R.id.main_fragment_title_tv)).getText().toString()));
        return home;
    }

    private static void chooseInMenu(MainActivity home, int row) {
        home.findViewById(R.id.class_create_menu).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(row).performClick();
    }

    private void addGuardian(int userId, int studentId) {
        JsonObject guardian = new JsonObject();
        guardian.addProperty("userId", userId);
        guardian.addProperty("studentId", studentId);
        server.store.insert("guardians", guardian);
    }

    @Test
    public void theClassHomeShowsCarouselTitleNoticeDotAndOpensTilesForTeacherAndParent() throws Exception {
        SchoolMainActivityTest.addMarquee(server);
        MainActivity teacher = home("13800000002");
        ViewPager pages = ((RollPagerView) teacher.findViewById(R.id.school_roll_view_pager)).getViewPager();
        Backend.await(() -> pages.getAdapter() != null && teacher.findViewById(R.id.newnotice).getVisibility() == View.VISIBLE);
        assertEquals(3, pages.getAdapter().getCount());
        teacher.findViewById(R.id.main_button_tongzi).performClick();
        Intent notices = shadowOf(teacher).getNextStartedActivity();
        assertEquals(ClassNoticeActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(1, notices.getIntExtra("classId", 0));

        MainActivity parent = home("13800000003");
        assertEquals(View.VISIBLE, parent.findViewById(R.id.main_center_banji_rl).getVisibility());
        parent.findViewById(R.id.main_button_zaopain).performClick();
        assertEquals(SocialMainActivity.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeacherWhoIsAlsoAParentSwitchesRoles() throws Exception {
        JsonObject patriarch = new JsonObject();
        patriarch.addProperty("userId", 2);
        patriarch.addProperty("schoolId", 1);
        server.store.insert("patriarchs", patriarch);
        addGuardian(2, 2);
        MainActivity home = home("13800000002");
        chooseInMenu(home, 1);
        assertEquals("成功切换至王小红宝宝", ShadowToast.getTextOfLatestToast());
        assertTrue(UserCache.getInstance().isPatriarch());
        chooseInMenu(home, 0);
        assertEquals("成功切换教师", ShadowToast.getTextOfLatestToast());
        assertFalse(UserCache.getInstance().isPatriarch());
    }

    @Test
    public void aParentSwitchesTheCurrentChild() throws Exception {
        addGuardian(3, 2);
        MainActivity home = home("13800000003");
        chooseInMenu(home, 1);
        assertEquals("成功切换至王小红宝宝", ShadowToast.getTextOfLatestToast());
        assertEquals(2, UserCache.getInstance().getTenantId());
    }

    @Test
    public void classCamerasOpenWithTheTokenOfTheRole() throws Exception {
        EZOpenSDK.getInstance().addCamera("小一班教室");
        MainActivity teacher = home("13800000002");
        teacher.findViewById(R.id.main_button_vedio).performClick();
        Backend.await(() -> shadowOf(teacher).peekNextStartedActivity() != null);
        Intent cameras = shadowOf(teacher).getNextStartedActivity();
        assertEquals(1, cameras.getIntExtra("klassId", 0));
        assertEquals(UserCache.getInstance().getPhone(), EZOpenSDK.getInstance().getAccessToken());
        ViewGroup page = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(EZCameraListActivity.class, cameras).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("小一班教室", ((ListView) page.getChildAt(1)).getAdapter().getItem(0));

        MainActivity parent = home("13800000003");
        parent.findViewById(R.id.main_button_vedio).performClick();
        Backend.await(() -> shadowOf(parent).peekNextStartedActivity() != null);
        shadowOf(parent).getNextStartedActivity();
        assertEquals(UserCache.getInstance().getAvatarUrl(), EZOpenSDK.getInstance().getAccessToken());
        // The sub token's expiry is kept with it, so a second tap opens the list at once.
        parent.findViewById(R.id.main_button_vedio).performClick();
        assertNotNull(shadowOf(parent).getNextStartedActivity());
    }

    @Test
    public void theHomeStartsGroupCachingAndTheUpdateCheckAndReachesDiscoverAndMyScreens() throws Exception {
        MainActivity home = home("13800000002");
        assertEquals(GroupService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        Backend.await(() -> shadowOf(home).peekNextStartedService() != null);
        assertEquals(DownloadService2.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.tab_find).performClick();
        home.findViewById(R.id.iv_friends).performClick();
        Intent moments = shadowOf(home).getNextStartedActivity();
        assertEquals(SocialMainActivity.class.getName(), moments.getComponent().getClassName());
        assertEquals("2", moments.getStringExtra("userID"));
        shadowOf(home).clickMenuItem(2);
        assertEquals(MyQrActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
