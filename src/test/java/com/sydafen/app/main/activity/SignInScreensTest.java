/*
 * Drives LoginActivity and the registration screens: empty fields, a wrong password, sign-in with
 * the server stopped, the home screen each role lands on, role selection, kindergarten creation
 * with a region picker, and an invited teacher's registration. signIn is public and static so
 * other test classes can sign in through the real login screen. It returns the intent that screen
 * started, which tells which home screen an account reaches.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.JsonObject;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.main.fragment.MainActivity;
import com.sydafen.app.main.session.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SignInScreensTest extends ScreenTest {

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Signs in on the launcher screen; answers the screen it opens. */
    public static Intent signIn(String mobile) throws Exception {
        // Only the mobile varies; every seeded account is signed in with the same fixed password.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_usertel, mobile);
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // Peeking leaves the started intent queued until getNextStartedActivity takes it on the
        // next line.
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void signInNeedsBothFieldsAndTheRightPassword() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_login).performClick();
        // Idling the main looper lets the empty-field toast be posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请输入用户名或密码!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_usertel, "13800000001");
        type(login, R.id.et_password, "000000");
        login.findViewById(R.id.btn_login).performClick();
        Backend.await(() -> "用户名或密码不正确，请重新输入!".equals(ShadowToast.getTextOfLatestToast()));
        // modifyPwd(null) must open ResetPwdActivity.
        login.modifyPwd(null);
        assertEquals(ResetPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With the server stopped, even the right password ends in the network-failure toast, and
        // the latest dialog must no longer be showing.
        server.stop();
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        Backend.await(() -> "登录失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aManagerLandsOnTheDashboardAndATeacherOnTheClassHome() throws Exception {
        // The manager account lands on SchoolMainActivity, and the teacher account on MainActivity
        // with the cache switched to that user.
        assertEquals(SchoolMainActivity.class.getName(), signIn("13800000001").getComponent().getClassName());
        assertTrue(UserCache.getInstance().isManager());
        assertEquals(MainActivity.class.getName(), signIn("13800000002").getComponent().getClassName());
        assertEquals("王老师", UserCache.getInstance().findCurrentUser().getUsername());
        assertTrue(UserCache.getInstance().isNotPatriarch(null));
    }

    @Test
    public void theRoleChoiceOpensTheRegistrationForIt() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // btn_qtlogin opens role selection; choosing role_manager starts CreateSchoolActivity and
        // finishes the role screen.
        login.findViewById(R.id.btn_qtlogin).performClick();
        SelRoleActivity roles = Robolectric.buildActivity(SelRoleActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        roles.findViewById(R.id.role_manager).performClick();
        assertEquals(CreateSchoolActivity.class.getName(), shadowOf(roles).getNextStartedActivity().getComponent().getClassName());
        assertTrue(roles.isFinishing());
    }

    @Test
    public void aKindergartenIsCreatedWithItsRegionAndManagerInvited() throws Exception {
        CreateSchoolActivity screen = Robolectric.setupActivity(CreateSchoolActivity.class);
        type(screen, R.id.et_schoolNick, "彩虹幼儿园");
        // With only the name filled in, commit stops at the region toast.
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入幼儿园所地区！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.et_retrict).performClick();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // Clicking the region field adds the picker as a second child of the content view; the
        // next line walks down to the view holding its wheels.
        assertEquals(2, content.getChildCount());
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getChildAt(1);
        ((android.widget.NumberPicker) wheels.getChildAt(0)).setValue(1);
        Screens.pickDate(screen);
        assertEquals("广东省-广州市-越秀区", ((TextView) screen.findViewById(R.id.et_retrict)).getText().toString());
        type(screen, R.id.et_userName, "赵园长");
        type(screen, R.id.et_usertel, "13900000009");
        screen.findViewById(R.id.btn_commit).performClick();
        Backend.await(screen::isFinishing);
        assertEquals("园所创建成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JsonObject school = server.store.findOne("schools", Map.of("name", "彩虹幼儿园"));
        assertEquals("广东省-广州市-越秀区", school.get("description").getAsString());
        // Creating the school also stores a MANAGER invitation for the mobile typed on this form.
        assertEquals("MANAGER", server.store.findOne("invitations", Map.of("mobile", "13900000009")).get("type").getAsString());
    }

    @Test
    public void anInvitedTeacherRegistersWithTheCodeAndAnAvatar() throws Exception {
        // A TEACHER invitation for school 1 with a known code is seeded, so registration can
        // succeed.
        JsonObject invitation = new JsonObject();
        invitation.addProperty("type", "TEACHER");
        invitation.addProperty("kindergartenId", 1);
        invitation.addProperty("mobile", "13900000008");
        invitation.addProperty("code", "246810");
        server.store.insert("invitations", invitation);
        Robolectric.setupActivity(LoginActivity.class);
        // RegisterActivity is opened only once LoginActivity has stored a positive "sstExp"
        // preference.
        Backend.await(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("sstExp", 0) > 0);
        RegisterActivity screen = Robolectric.setupActivity(RegisterActivity.class);
        screen.findViewById(R.id.iv_temp_photo).performClick();
        Screens.chooseOption(screen, 0);
        Screens.takePhoto(screen);
        Screens.takePhoto(screen);
        assertTrue(((ImageView) screen.findViewById(R.id.iv_photo)).getDrawable() != null);
        type(screen, R.id.et_username, "陈老师");
        type(screen, R.id.et_usertel, "13900000008");
        type(screen, R.id.et_use_invite_code, "246810");
        type(screen, R.id.et_password, "135790");
        // The confirmation differs in its last digit, so register stops at the mismatch toast,
        // checked at once.
        type(screen, R.id.et_password2, "135791");
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("密码输入不一致！", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password2, "135790");
        screen.findViewById(R.id.btn_register).performClick();
        Backend.await(screen::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        JsonObject user = server.store.findOne("users", Map.of("mobile", "13900000008"));
        assertTrue(user.get("avatar").getAsString().endsWith(".jpg"));
        // The store keeps ids as strings, so the teacher link is looked up by the new user's id
        // and school "1".
        assertTrue(server.store.findOne("teachers", Map.of("userId", user.get("id").getAsString(), "schoolId", "1")) != null);
        // The new account must then sign in with the password set here.
        assertTrue(Backend.signIn(server, "13900000008", "135790").contains("陈老师"));
    }
}
