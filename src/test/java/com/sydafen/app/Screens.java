package com.sydafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * What a person does on the screens, as the tests do it.
 */
public final class Screens {

    private Screens() {
    }

    /** The row view the list shows at the position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens a drop-down menu and chooses a row of its list. */
    public static void choose(View menu, int row) {
        ((ViewGroup) menu).getChildAt(0).performClick();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, row, row);
    }

    /**
     * Swipes a row open and taps the menu button at the index, then lets the screen lay itself out again (the
     * given screens change their lists on network threads, so no layout may wait for them).
     */
    public static void swipeMenu(ListView list, int position, int index) {
        ((SwipeMenuListView) list).smoothOpenMenu(position);
        ((ViewGroup) row(list, position)).getChildAt(1 + index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the confirm button of the confirmation dialog on screen, then gives the network thread time to answer
     * before the screen is laid out again (the given screens change their lists on that thread).
     */
    public static void confirm() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Thread.sleep(500);
    }

    /** Taps "确定" on the date picker shown over the screen. */
    public static void pickDate(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        panel.getChildAt(panel.getChildCount() - 1).performClick();
    }

    /** Chooses an option of the bottom dialog the screen shows. */
    public static void chooseOption(FragmentActivity activity, int option) throws InterruptedException {
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) sheet.getDialog()).getListView().performItemClick(null, option, option);
    }

    /** Taps the keyboard bar's button that opens the panel with the given label. */
    public static void openPanel(com.sydafen.app.main.keyBoard.qq.QqEmoticonsKeyBoard keyboard, String label) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) keyboard.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.equals(((android.widget.Button) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    /** A picture in the device's Pictures folder, as the image selector lists them. */
    public static String pictureInGallery(String name) throws Exception {
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** Picks the first picture in the image selector the screen opened (and, choosing several, taps "完成"). */
    public static void pickPicture(Activity activity) {
        Intent selector = shadowOf(activity).getNextStartedActivity();
        Activity picker = org.robolectric.Robolectric.buildActivity(com.yuyh.library.imgsel.ImgSelActivity.class, selector).setup().get();
        ListView pictures = findList((ViewGroup) picker.findViewById(android.R.id.content));
        pictures.performItemClick(null, 0, 0);
        ViewGroup root = (ViewGroup) pictures.getParent();
        if (root.getChildAt(0) instanceof android.widget.Button) {
            root.getChildAt(0).performClick();
        }
        shadowOf(activity).receiveResult(selector, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) {
                return findList((ViewGroup) child);
            }
        }
        return null;
    }

    /** Answers the camera the screen started with a picture written where it asked. */
    public static void takePhoto(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
