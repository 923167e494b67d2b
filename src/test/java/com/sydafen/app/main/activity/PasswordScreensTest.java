/*
 * Covers ModifyPasswordActivity and ResetPwdActivity, driving each through its click handlers
 * called with a null view. Validation toasts are asserted right after the call, while success is
 * awaited through isFinishing and then proven by signing in with the new password through
 * Backend.signIn.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PasswordScreensTest extends ScreenTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void myPasswordIsChangedOnceBothEntriesMatch() throws Exception {
        ModifyPasswordActivity screen = Robolectric.setupActivity(ModifyPasswordActivity.class);
        type(screen, R.id.et_old_password, "123456");
        type(screen, R.id.et_password, "654321");
        // The repeat entry differs in its last digit, so modifyLoginPwd stops at the mismatch
        // toast, which is checked at once without waiting for any request.
        type(screen, R.id.et_repeat_password, "654320");
        screen.modifyLoginPwd(null);
        assertEquals("新输入的两次密码不一致，请先修改!", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_repeat_password, "654321");
        screen.modifyLoginPwd(null);
        Backend.await(screen::isFinishing);
        assertEquals("成功修改密码!", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.signIn(server, "13800000001", "654321").contains("张园长"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ResetPwdActivity screen = Robolectric.setupActivity(ResetPwdActivity.class);
        // A ten-digit number fails the phone check; the eleven-digit number that follows passes,
        // and a code is requested for it.
        type(screen, R.id.et_phone_tv, "1380000000");
        screen.inviteCodeReq(null);
        assertEquals("请先输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_phone_tv, "13800000003");
        screen.inviteCodeReq(null);
        Backend.await(() -> server.store.findOne("passwordCodes", Map.of("mobile", "13800000003")) != null);
        // The SMS code is read back from the store's passwordCodes record for that mobile and
        // typed into the code field.
        type(screen, R.id.et_invitecode, server.store.findOne("passwordCodes", Map.of("mobile", "13800000003")).get("code").getAsString());
        type(screen, R.id.et_password, "888888");
        type(screen, R.id.et_repeat_password, "888888");
        screen.inviteCodeModifyPwd(null);
        Backend.await(screen::isFinishing);
        assertTrue(Backend.signIn(server, "13800000003", "888888").contains("李爸爸"));
    }
}
