/*
 * Checks the carousel-picture screen: a photo taken for the first slot is uploaded, and on commit
 * the school's marquee record holds that picture's address while the untouched centre slot stays
 * an empty string. The screen is used only after the server has seen its initial marquee request,
 * and the commit happens only after the latest dialog has closed.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MarqueeActivityTest extends ScreenTest {

    @Test
    public void aTakenPictureIsUploadedAndSavedAsTheFirstCarouselPicture() throws Exception {
        MarqueeActivity activity = Robolectric.setupActivity(MarqueeActivity.class);
        // Waits until the server has received the screen's initial GET for the school's marquees.
        Backend.await(() -> server.awaitRequestNow("GET /api/marquees"));

        activity.findViewById(R.id.imageView_first).performClick();
        Screens.chooseOption(activity, 0);
        Screens.takePhoto(activity);
        // The commit is pressed only once the latest dialog is no longer showing.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.btn_commitImg).performClick();
        Backend.await(() -> "园所大图变更成功!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject marquee = server.store.findOne("marquees", Map.of("schoolId", "1"));
        // The stored address is a host with a port, then demo_, digits and .jpg.
        assertTrue(marquee.get("firstImg").getAsString().matches("demoapp\\.oss\\.test:\\d+/demo_\\d+\\.jpg"));
        assertEquals("", marquee.get("centerImg").getAsString());
    }
}
