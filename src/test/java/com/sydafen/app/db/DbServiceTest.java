/*
 * Checks the local database services under Robolectric. Each test builds models from JSON with
 * Gson, saves them through a service created on the test's Application, and reads them back.
 * Saving the same id again is expected to replace that row rather than add one, and nested
 * references (a comment's reply target, a kid's guardians) are expected to survive a save and
 * reload. Singletons.reset runs before each test so the database helpers are rebuilt on that
 * test's fresh Application.
 */
package com.sydafen.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.Singletons;
import com.sydafen.app.db.service.FeedCommentDbService;
import com.sydafen.app.db.service.KidDbService;
import com.sydafen.app.main.model.KClassFeedComment;
import com.sydafen.app.db.service.RoleDbService;
import com.sydafen.app.main.model.Role;
import com.sydafen.app.main.model.Student;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbServiceTest {

    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        // Drops the helper singletons so the services open the new test's database, not one tied
        // to a previous Application.
        Singletons.reset();
    }

    @Test
    public void roleSavedTwiceKeepsOneUpdatedRowAndDeletes() {
        RoleDbService service = new RoleDbService(DemoApplication.getInstance());
        // Both saves use id 3; the second has a new name and two permissions, so findById
        // returning "主班老师" with 2 permissions shows that the one row was updated.
        service.save(gson.fromJson("{id:3,name:'老师',description:'班级老师',permissions:['KLASS_READ']}", Role.class));
        service.save(gson.fromJson("{id:3,name:'主班老师',description:'班级老师',permissions:['KLASS_READ','KLASS_WRITE']}", Role.class));

        Role role = service.findById(3);
        assertEquals("主班老师", role.getName());
        assertEquals(2, role.getPermissions().size());

        service.delete(3);
        assertFalse(service.exists(3));
    }

    @Test
    public void aCommentLoadedAndSavedAgainKeepsItsReplyTarget() {
        FeedCommentDbService service = new FeedCommentDbService(DemoApplication.getInstance());
        service.save(gson.fromJson("{id:41,feedId:11,content:'好',committer:{id:8,userId:8},replyTo:{id:9,userId:9}}", KClassFeedComment.class));
        // Saving the reloaded comment again must still keep replyTo at id 9, so the reply target
        // survives a load-and-save round trip.
        service.save(service.findById(41));
        assertEquals(9, service.findById(41).getReplyTo().getId());
    }

    @Test
    public void kidsArePagedAndCountedWithTheirNames() {
        KidDbService service = new KidDbService(DemoApplication.getInstance());
        for (int id = 1; id <= 3; id++) {
            service.save(gson.fromJson("{id:" + id + ",name:'小朋友" + id + "',gender:'男',birthday:'1500000000',joinTime:'1500000000',guardians:[{id:7}]}", Student.class));
        }
        // Id 2 is saved a second time under the name 小明, so the count must stay at 3 while that
        // row takes the new name.
        service.save(gson.fromJson("{id:2,name:'小明',gender:'男',birthday:'1500000000',joinTime:'1500000000',guardians:[{id:7}]}", Student.class));

        assertEquals(3, service.getCount());
        // The page is expected to hold two rows and to start with 小明, the updated row for id 2.
        List<Student> page = service.getScrollData(1, 2);
        assertEquals(2, page.size());
        assertEquals("小明", page.get(0).getName());
        // Kid 3's guardians array must come back with guardian id 7.
        assertEquals(7, service.find(3).getGuardians()[0].getId());

        // Deleting id 1 must leave id 2 in place, so only the matching row is removed.
        service.delete(1);
        assertFalse(service.isExistInKid(1));
        assertTrue(service.isExistInKid(2));
    }
}
