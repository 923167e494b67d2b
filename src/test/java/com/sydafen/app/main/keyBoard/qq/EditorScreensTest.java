/*
 * Drives the rich-text editor screens under Robolectric: inserting an emoticon from the keyboard
 * panel, and inserting album pictures into the demo, plan and homework editors, including paths
 * given with the file scheme. It also checks that the picture strip keeps working on a fresh
 * screen and that the full-screen preview pages through pictures. Each test builds its activities
 * directly and reads the outcome back as editor text or HTML.
 */
package com.sydafen.app.main.keyBoard.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.api.format.RTFormat;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.widget.imgpreview.GPreviewActivity;
import com.sydafen.app.widget.imgpreview.ThumbViewInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class EditorScreensTest extends ScreenTest {

    @Test
    public void theEditorDemoInsertsEmoticons() {
        QqActivity activity = Robolectric.setupActivity(QqActivity.class);
        assertEquals("营养食谱", activity.toolbar.getTitle());
        Screens.openPanel(activity.ekBar, "表情");
        // Once the panel is open, the emoticon grid is the first child of the keyboard bar's
        // second child. Clicking position 2 should make that emoticon the editor's entire text.
        GridView emoticons = (GridView) ((ViewGroup) activity.ekBar.getChildAt(1)).getChildAt(0);
        emoticons.performItemClick(null, 2, 2);
        assertEquals("\uD83D\uDE0A", ((RTEditText) activity.findViewById(R.id.rtEditText)).getText().toString());
    }

    @Test
    public void aPictureFromTheAlbumIsInsertedIntoTheEditor() throws Exception {
        String picture = Screens.pictureInGallery("garden.jpg");
        QqActivity activity = Robolectric.setupActivity(QqActivity.class);
        Screens.openPanel(activity.ekBar, "图片");
        // Opening the picture panel and tapping its album button starts the picker, which
        // Screens.pickPicture answers with the gallery picture.
        activity.findViewById(R.id.but_horImagPre).performClick();
        Screens.pickPicture(activity);
        String html = ((RTEditText) activity.findViewById(R.id.rtEditText)).getText(RTFormat.HTML);
        assertTrue(html, html.contains("<img src=\"" + picture + "\">"));

        // a path given with the file scheme, here and in the class editors
        activity.insertImage("file://" + picture);
        html = ((RTEditText) activity.findViewById(R.id.rtEditText)).getText(RTFormat.HTML);
        assertEquals(html, 2, html.split("<img src=\"" + java.util.regex.Pattern.quote(picture) + "\">", -1).length - 1);
        com.sydafen.app.main.activity.ClassCreatePlanActivity plan = Robolectric.setupActivity(com.sydafen.app.main.activity.ClassCreatePlanActivity.class);
        plan.selectImage("file://" + picture);
        html = ((RTEditText) plan.findViewById(R.id.class_plan_editText)).getText(RTFormat.HTML);
        assertTrue(html, html.contains("<img src=\"" + picture + "\">"));
    }

    /** The picture strip's tiles on the homework editor's picture panel, once there are this many. */
    private static ViewGroup strip(int tiles) throws Exception {
        // Each call builds a new homework editor with a create bundle in its intent and opens its
        // picture panel. It then waits until the horizontal strip's row holds exactly the
        // requested number of tiles, so a half-filled row is never returned.
        com.sydafen.app.main.activity.ClassCreateHomeWorkActivity editor = Robolectric.buildActivity(
                com.sydafen.app.main.activity.ClassCreateHomeWorkActivity.class,
                new android.content.Intent().putExtra("create", new android.os.Bundle())).setup().get();
        Screens.openPanel((QqEmoticonsKeyBoard) editor.findViewById(R.id.class_homeWork_ek_bar), "图片");
        ViewGroup scroll = (ViewGroup) editor.findViewById(R.id.keyboard_hor_scrollview);
        com.sydafen.app.Backend.await(() -> scroll.getChildCount() > 0 && ((ViewGroup) scroll.getChildAt(0)).getChildCount() == tiles);
        return (ViewGroup) scroll.getChildAt(0);
    }

    private static void tap(ViewGroup tiles, int tile) {
        ((com.sydafen.app.widget.SquareRelativeLayout) tiles.getChildAt(tile)).getImageItem().performClick();
    }

    @Test
    public void aTileChosenOnAnEarlierStripLeavesANewStripWorking() throws Exception {
        // Marks external storage as mounted and writes two real 60x40 JPEGs into the camera
        // folder, so the strip has pictures to list.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File camera = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(camera, name))) {
                android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Selects the second tile on a two-tile strip, then deletes that picture so the next strip
        // has one tile. The earlier selection at index 1 lies past the new strip's end, yet
        // tapping tile 0 must still show its select flag.
        tap(strip(2), 1);
        new java.io.File(camera, "b.jpg").delete();
        ViewGroup fewer = strip(1);
        tap(fewer, 0);
        assertEquals(View.VISIBLE, ((com.sydafen.app.widget.SquareRelativeLayout) fewer.getChildAt(0)).getSelectFlag().getVisibility());
    }

    @Test
    public void picturesAreShownFullScreenAndPagedThrough() {
        QqActivity caller = Robolectric.setupActivity(QqActivity.class);
        ArrayList<ThumbViewInfo> pictures = new ArrayList<>();
        // The preview takes a list of ThumbViewInfo entries and a start index; its counter reads
        // current/total counting from 1.
        pictures.add(new ThumbViewInfo(Screens.class.getName()));
        pictures.add(new ThumbViewInfo("http://demoapp.oss.test/b.jpg"));
        GPreviewActivity.launch(caller, GPreviewActivity.class, pictures, 0);
        // launch only starts an intent from the caller, so the preview activity is built from the
        // caller's next started intent.
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView counter = (TextView) preview.findViewById(R.id.ltAddDot);
        assertEquals("1/2", counter.getText().toString());
        ((ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());
    }
}
