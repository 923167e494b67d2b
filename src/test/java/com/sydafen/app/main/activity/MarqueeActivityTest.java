package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

public class MarqueeActivityTest extends ScreenTest {

    @Test
    public void aTakenPictureIsUploadedAndSavedAsTheFirstCarouselPicture() throws Exception {
        MarqueeActivity activity = Robolectric.setupActivity(MarqueeActivity.class);
        Backend.await(() -> server.awaitRequestNow("GET /api/marquees"));

        activity.findViewById(R.id.imageView_first).performClick();
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) sheet.getDialog()).getListView().performItemClick(null, 0, 0);

        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, MarqueeActivity.RESULT_OK, null);
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.btn_commitImg).performClick();
        Backend.await(() -> "园所大图变更成功!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject marquee = server.store.findOne("marquees", Map.of("schoolId", "1"));
        assertTrue(marquee.get("firstImg").getAsString().matches("demoapp\\.oss\\.test:\\d+/demo_\\d+\\.jpg"));
        assertEquals("", marquee.get("centerImg").getAsString());
    }
}
