/*
 * Changes the signed-in user's name and gender on ModifyMyInfo and checks that the success toast
 * appears, the screen finishes, and both the server's user record and the in-memory UserCache
 * carry the new values.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.main.session.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModifyMyInfoTest extends ScreenTest {

    @Test
    public void myNameAndGenderAreSaved() throws Exception {
        ModifyMyInfo screen = Robolectric.setupActivity(ModifyMyInfo.class);
        EditText name = (EditText) screen.findViewById(R.id.et_username);
        // The field starts prefilled with the current user's name.
        assertEquals("张园长", name.getText().toString());
        name.setText("张校长");
        // Drop-down option 0 is expected to be saved as gender MALE.
        Screens.choose(screen.findViewById(R.id.userSexDropDownMenu), 0);
        screen.findViewById(R.id.btn_register).performClick();
        Backend.await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        Backend.await(screen::isFinishing);
        assertEquals("张校长", server.store.get("users", 1).get("username").getAsString());
        assertEquals("MALE", server.store.get("users", 1).get("gender").getAsString());
        // The cached current user must be updated too, not only the server record.
        assertEquals("张校长", UserCache.getInstance().findCurrentUser().getUsername());
    }
}
