/*
 * Drives the student, teacher, teaching, feed and user caches through update, save, load and
 * remove under Robolectric, then reads the results back through the matching database services. A
 * separate test checks that the file cache's size-based eviction ends and counts each key once.
 * Singletons are reset before every test so no cache carries entries between tests. The feed and
 * user tests first make a user current through signIn.
 */
package com.sydafen.app.main.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.Singletons;
import com.sydafen.app.db.service.FeedCommentDbService;
import com.sydafen.app.db.service.KClassFeedDbService;
import com.sydafen.app.db.service.KClassFeedLikeDbService;
import com.sydafen.app.main.cache.FileCache;
import com.sydafen.app.db.service.KidDbService;
import com.sydafen.app.db.service.TeacherDbService;
import com.sydafen.app.db.service.TeachingDbService;
import com.sydafen.app.db.service.UserDbService;
import com.sydafen.app.main.model.KClassFeed;
import com.sydafen.app.main.model.Student;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.main.model.Teaching;
import com.sydafen.app.main.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    /**
     * Stores the user and marks it as current; the feed manager tests call this before touching
     * any feeds.
     */
    private void signIn(int userId) {
        UserCache users = UserCache.getInstance();
        users.updateUser(gson.fromJson("{id:" + userId + ",mobile:'13800000001',username:'园长',state:'ENABLE'}", User.class));
        users.setCurrentUserId(userId);
    }

    @Test
    public void studentCacheUpdatesSavesLoadsAndRemoves() {
        StudentCache cache = StudentCache.getInstance();
        // Two updates with id 4 leave one entry, and the later name wins. saveAll writes it, and
        // loadStudents reads back exactly one student.
        cache.updateStudent(gson.fromJson("{id:4,name:'小红',gender:'女',birthday:'1500000000',joinTime:'1500000000'}", Student.class));
        cache.updateStudent(gson.fromJson("{id:4,name:'小红红',gender:'女',birthday:'1500000000',joinTime:'1500000000'}", Student.class));
        cache.saveAll();

        List<Student> loaded = cache.loadStudents();
        assertEquals(1, loaded.size());
        assertEquals("小红红", loaded.get(0).getName());

        // The removal reaches storage on the next saveAll, which leaves the student table empty.
        cache.removeStudent(4);
        cache.saveAll();
        assertEquals(0, new KidDbService(DemoApplication.getInstance()).getCount());
    }

    @Test
    public void teacherCacheSkipsDisabledUsersAndRemovesTeacherWithUser() {
        TeacherCache cache = TeacherCache.getInstance();
        cache.updateTeacher(gson.fromJson("{id:5,joinTime:'1500000000',kindergartenId:1,user:{id:9},roles:[{id:3,name:'老师',permissions:['ALL']}],"
                + "actor:{user:{id:9,mobile:'13800000002',username:'王老师',state:'ENABLE'}}}", Teacher.class));
        // Teacher 6's user is DISABLE, so only teacher 5 survives the save and load.
        cache.updateTeacher(gson.fromJson("{id:6,joinTime:'1500000000',kindergartenId:1,user:{id:10},"
                + "actor:{user:{id:10,mobile:'13800000003',username:'李老师',state:'DISABLE'}}}", Teacher.class));
        cache.saveAll();

        List<Teacher> loaded = cache.loadTeachers();
        assertEquals(1, loaded.size());
        assertEquals(5, loaded.get(0).getId());

        // removeTeacher deletes the teacher row and the row of its user 9 at once, without a
        // saveAll.
        cache.removeTeacher(5);
        assertFalse(new TeacherDbService(DemoApplication.getInstance()).exists(5));
        assertNull(new UserDbService(DemoApplication.getInstance()).findById(9));

        // a cached teacher without a user takes the user of the update
        cache.updateTeacher(gson.fromJson("{id:7,joinTime:'1500000000',kindergartenId:1,actor:{}}", Teacher.class));
        // The first update has no user; the second brings user 11, which the cached teacher takes.
        cache.updateTeacher(gson.fromJson("{id:7,joinTime:'1500000000',kindergartenId:1,actor:{user:{id:11,username:'赵老师',state:'ENABLE'}}}", Teacher.class));
        assertEquals(11, cache.getTeachers().get(0).getUser().getId());

        // teachings are told apart by their own ids: one shares teacher 7's id, one comes twice
        TeachingDbService teachingRows = new TeachingDbService(DemoApplication.getInstance());
        String teaching = "{teacher:{id:7},klass:{id:1},course:{id:1},id:";
        // Teaching 7 shares its id with teacher 7, and removeTeaching(7) must delete teaching row
        // 7. Teaching 300 is updated twice but held once, so the first removal clears it. The row
        // saved after that is no longer in the cache, so the second removal leaves it in place.
        teachingRows.save(gson.fromJson(teaching + "7}", Teaching.class));
        cache.updateTeaching(gson.fromJson(teaching + "7}", Teaching.class));
        cache.removeTeaching(7);
        assertFalse(teachingRows.exists(7));
        cache.updateTeaching(gson.fromJson(teaching + "300}", Teaching.class));
        cache.updateTeaching(gson.fromJson(teaching + "300}", Teaching.class));
        cache.removeTeaching(300);
        teachingRows.save(gson.fromJson(teaching + "300}", Teaching.class));
        cache.removeTeaching(300);
        assertTrue(teachingRows.exists(300));
    }

    @Test
    public void feedManagerKeepsOneCopyPersistsLoadsAndDeletes() {
        signIn(1);
        KClassFeedManager manager = KClassFeedManager.getInstance();
        String json = "{id:11,klassId:2,content:'今天去公园',createdAt:'1500000000',pictures:['a.jpg'],createdBy:{userId:8,username:'李家长'},"
                + "likes:[{id:31,feedId:11,likedBy:{id:8,userId:8,state:'ENABLE'}},{id:32,feedId:11,likedBy:{id:9,userId:9,state:'ENABLE'}}],"
                + "comments:[{id:41,feedId:11,content:'好',committer:{id:9,userId:9,state:'ENABLE'}},{id:42,feedId:11,content:'真好',committer:{id:8,userId:8,state:'ENABLE'}}]}";
        manager.upsertFeed(gson.fromJson(json, KClassFeed.class));
        // The second upsert of feed 11 does not replace the copy already held, so the original
        // content and picture remain.
        manager.upsertFeed(gson.fromJson(json.replace("今天去公园", "改过的"), KClassFeed.class));
        manager.upsertFeed(gson.fromJson("{id:12,klassId:2,content:'午睡',createdAt:'1500000100',createdBy:{userId:8}}", KClassFeed.class));
        manager.trimAndPersist();

        List<KClassFeed> loaded = manager.loadFeeds();
        assertEquals(2, loaded.size());
        // Feed 12 has the later createdAt (1500000100 against 1500000000), so it loads first.
        assertEquals(12, loaded.get(0).getId());
        assertEquals("今天去公园", manager.getFeedById(11).getContent());
        assertEquals("a.jpg", manager.getFeedById(11).getPictures().get(0));

        // Deleting the feed also removes its like rows 31 and 32 and its comment rows 41 and 42.
        manager.deleteFeed(11);
        assertNull(manager.getFeedById(11));
        assertFalse(new KClassFeedDbService(DemoApplication.getInstance()).exists(11));
        for (int id : new int[]{31, 32}) {
            assertFalse(new KClassFeedLikeDbService(DemoApplication.getInstance()).exists(id));
        }
        for (int id : new int[]{41, 42}) {
            assertFalse(new FeedCommentDbService(DemoApplication.getInstance()).exists(id));
        }
    }

    @Test
    public void feedManagerWipesStorageAtOneHundredFeeds() {
        signIn(1);
        KClassFeedDbService store = new KClassFeedDbService(DemoApplication.getInstance());
        // Fills the feed table with 100 rows, ids 100 to 199, before the manager starts. After
        // trimAndPersist only the one new feed remains, so reaching 100 stored feeds clears the
        // table.
        for (int id = 100; id < 200; id++) {
            store.save(gson.fromJson("{id:" + id + ",content:'旧',createdAt:'1',createdBy:{id:8}}", KClassFeed.class));
        }
        KClassFeedManager manager = KClassFeedManager.getInstance();
        manager.upsertFeed(gson.fromJson("{id:1,content:'新',createdAt:'2',createdBy:{userId:8}}", KClassFeed.class));
        manager.trimAndPersist();

        assertEquals(1, store.getCount());
    }

    @Test
    public void fileCacheStopsEvictingWhenNothingIsLeftToEvict() throws Exception {
        File dir = new File(DemoApplication.getInstance().getCacheDir(), "small");
        // The size limit is 10, and each file is named by its key's hashCode. Deleting a's file
        // behind the cache's back leaves a counted entry with nothing on disk.
        FileCache cache = FileCache.getInstanceForDir(dir, 10, Integer.MAX_VALUE);
        Thread.sleep(200);
        cache.saveString("a", "12345");
        assertTrue(new File(dir, String.valueOf("a".hashCode())).delete());
        // Saving b (8 chars, total 13) and then c (16 chars, more than the whole limit) forces
        // eviction until nothing is left. This runs on a daemon thread with a 5 s join, so an
        // endless loop fails the assertion instead of hanging the run.
        Thread save = new Thread(() -> {
            cache.saveString("b", "12345678");
            cache.saveString("c", "0123456789abcdef");
        });
        save.setDaemon(true);
        save.start();
        save.join(5000);
        assertFalse("saving hangs", save.isAlive());
        assertTrue(new File(dir, String.valueOf("c".hashCode())).exists());

        // saving a key again counts its file once, so a file that still fits evicts nothing
        FileCache other = FileCache.getInstanceForDir(new File(dir, "other"), 10, Integer.MAX_VALUE);
        Thread.sleep(200);
        // Saving a (5) twice and then b (4) totals 9 if a is counted once, under the limit of 10,
        // so a stays. Counting a twice would give 14 and evict it.
        other.saveString("a", "12345");
        other.saveString("a", "12345");
        other.saveString("b", "1234");
        assertTrue(new File(new File(dir, "other"), String.valueOf("a".hashCode())).exists());
    }

    @Test
    public void userCacheKeepsCurrentUserAndAnswersRoleChecks() {
        UserCache cache = UserCache.getInstance();
        signIn(1);
        // Before any setUserRole call, the current user answers isPatriarch with true.
        cache.saveUser(cache.findCurrentUser());
        assertTrue(cache.isPatriarch());

        cache.setUserRole("MANAGER");
        assertTrue(cache.isManager());
        // With the MANAGER role, isNotPatriarch(null) also holds.
        assertTrue(cache.isNotPatriarch(null));

        // The user JSON gives only userId, and getUser(12) still finds the user.
        cache.updateUser(gson.fromJson("{userId:12,username:'李家长',state:'ENABLE'}", User.class));
        assertEquals("李家长", cache.getUser(12).getUsername());

        // After removing user 1, the current user can still be found and loadUser(1) succeeds.
        cache.removeUser(1);
        assertEquals("园长", cache.findCurrentUser().getUsername());
        assertTrue(cache.loadUser(1));
    }
}
