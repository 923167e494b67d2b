/*
 * Opens SchoolMainActivity as the manager with a three-picture marquee seeded. It checks the
 * school title, the carousel's page count, that two classes reach KClassManager, that the teacher
 * tile starts TeacherManagerActiviy, and that the main_button_kaoqin tile only shows a
 * not-yet-available toast. addMarquee is public and static so other tests can seed the same
 * carousel.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.main.session.KClassManager;
import com.sydafen.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SchoolMainActivityTest extends ScreenTest {

    /** A carousel of three pictures for the school. */
    public static void addMarquee(ReplacementServer server) {
        JsonObject marquee = new JsonObject();
        marquee.addProperty("schoolId", 1);
        marquee.addProperty("firstImg", "demoapp.oss.test/1.jpg");
        marquee.addProperty("centerImg", "demoapp.oss.test/2.jpg");
        marquee.addProperty("lastImg", "demoapp.oss.test/3.jpg");
        server.store.insert("marquees", marquee);
    }

    @Test
    public void theManagerDashboardShowsTheCarouselCachesClassesAndOpensTiles() throws Exception {
        addMarquee(server);
        SchoolMainActivity dashboard = Robolectric.setupActivity(SchoolMainActivity.class);
        assertEquals("阳光幼儿园", ((TextView) dashboard.findViewById(R.id.main_fragment_title_tv)).getText().toString());
        ViewPager pages = ((RollPagerView) dashboard.findViewById(R.id.school_roll_view_pager)).getViewPager();
        // Waits for both the pager adapter and the two cached classes before counting pages.
        Backend.await(() -> pages.getAdapter() != null && KClassManager.getInstance().getClasses().size() == 2);
        assertEquals(3, pages.getAdapter().getCount());
        dashboard.findViewById(R.id.main_button_teacher).performClick();
        assertEquals(TeacherManagerActiviy.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.main_button_kaoqin).performClick();
        // This tile starts no activity; only the toast is checked.
        assertEquals("功能正在测试中，稍后开放，敬请期待！", ShadowToast.getTextOfLatestToast());
    }
}
