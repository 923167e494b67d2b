/*
 * Four separate checks. MyQrActivity's code image decodes with ZXing to "userInfo:" followed by
 * the saved user info JSON. ScanCaptureActivity reports no code for a blank gallery picture but
 * opens the add-friend screen when given a scanned card. testActivity starts at all.
 * VersionUtils.checkForUpdate starts DownloadService2, whose download request must point at the
 * server's address.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.check.service.DownloadService2;
import com.sydafen.app.check.util.SpUtils;
import com.sydafen.app.check.util.VersionUtils;
import com.sydafen.app.main.image.UserInfoStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class QrAndUpdateTest extends ScreenTest {

    @Test
    public void myQrCodeDecodesBackToMyInfo() throws Exception {
        JSONObject me = new JSONObject();
        me.put("userId", 1);
        me.put("username", "张园长");
        UserInfoStore.getInstance().saveUserInfo(me);
        MyQrActivity screen = Robolectric.setupActivity(MyQrActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.code_image)).getDrawable()).getBitmap();
        // RGBLuminanceSource takes one ARGB int per pixel, so the array is width times height long
        // and filled row by row.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        // The expected text uses the same JSONObject serialised with toJSONString, so its field
        // order matches what was saved.
        assertEquals("userInfo:" + me.toJSONString(), text);
    }

    @Test
    public void aScannedCardOpensAddingThatFriendAndOtherPicturesAreNoCode() throws Exception {
        File blank = new File(Screens.pictureInGallery("blank.jpg"));
        ScanCaptureActivity scan = Robolectric.setupActivity(ScanCaptureActivity.class);
        scan.findViewById(R.id.btn_album).performClick();
        Screens.pickPicture(scan);
        assertEquals("未发现二维码", ((TextView) scan.findViewById(R.id.tv_result)).getText().toString());
        // The blank picture is removed before the card is written, so the second pick cannot
        // return it.
        blank.delete();

        // My own card, as signing in on the launcher keeps it.
        SignInScreensTest.signIn("13800000003");
        ImageView code = (ImageView) Robolectric.setupActivity(MyQrActivity.class).findViewById(R.id.code_image);
        // The card is saved as a full-quality PNG in the same directory the blank picture used.
        try (FileOutputStream out = new FileOutputStream(new File(blank.getParentFile(), "card.png"))) {
            ((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.findViewById(R.id.btn_album).performClick();
        Screens.pickPicture(scan);
        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddFriendsNextActivity.class.getName(), started.getComponent().getClassName());
        // The decoded card must yield the signed-in account's number as the "mobile" extra.
        assertEquals("13800000003", started.getStringExtra("mobile"));
    }

    @Test
    public void theTestScreenOpens() {
        assertNotNull(Robolectric.setupActivity(testActivity.class).findViewById(android.R.id.content));
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheServersAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VersionUtils.checkForUpdate(app);
        // peek leaves the started service in place; getNextStartedService on the next line is what
        // takes it.
        Backend.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService2.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService2.class, started).create();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is found by the id kept under "download_ID" (default 0L), and its URI must
        // be the server's base URL plus the apk path.
        assertEquals(server.baseUrl() + "/downloads/sydafen-1.1.0.apk",
                shadowOf(shadowOf(downloads).getRequest((long) SpUtils.get(app, "download_ID", 0L))).getUri().toString());
    }
}
