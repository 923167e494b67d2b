package com.sydafen.app.main.session;

import android.util.Log;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.TeacherDbService;
import com.sydafen.app.db.service.TeachingDbService;
import com.sydafen.app.main.model.Course;
import com.sydafen.app.main.model.KClass;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.main.model.Teaching;
import com.sydafen.app.main.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of teachers and teaching assignments. Users belonging to teachers are kept in
 * UserCache, not here.
 */
public class TeacherCache {

    private static TeacherCache instance = null;

    private TeacherCache() {
        this.initialize();
    }

    public static TeacherCache getInstance() {
        if (instance == null) {
            instance = new TeacherCache();
        }
        return instance;
    }

    public void initialize() {
        teacherDbService = new TeacherDbService(DemoApplication.getInstance().getApplicationContext());
        teachingDbService = new TeachingDbService(DemoApplication.getInstance().getApplicationContext());

        teachers = new ArrayList<>();
        teachings = new ArrayList<>();
    }

    private TeacherDbService teacherDbService;
    private TeachingDbService teachingDbService;

    private ArrayList<Teacher> teachers = null;
    private ArrayList<Teaching> teachings = null;

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Teacher> getTeachers() {
        return teachers;
    }

    /**
     * A stored teaching is a shell: only its own id and the ids of its teacher, class, course and
     * user are copied. Null references stay unset.
     */
    public void updateTeaching(Teaching teching) {
        boolean have = false;
        User tuser = teching.getUser();

        for (Teaching t : teachings) {
            if (t.getId().intValue() == teching.getId()) {
                have = true;
                break;
            }
        }
        if (!have) {
            //加入缓存
            Teaching teach = new Teaching();
            teach.setId(teching.getId());
            if(teching.getTeacher() != null) {
                Teacher t = new Teacher();
                t.setId(teching.getTeacher().getId());
                teach.setTeacher(t);
            }
            if(teching.getKlass() != null) {
                KClass k = new KClass();
                k.setId(teching.getKlass().getId());
                teach.setKlass(k);
            }
            if(teching.getCourse() != null) {
                Course c = new Course();
                c.setId(teching.getCourse().getId());
                teach.setCourse(c);
            }
            if(teching.getUser() != null) {
                User u = new User();
                u.setId(teching.getUser().getId());
                teach.setUser(u);
            }

            teachings.add(teach);
        }

    }

    /**
     * teacher.getActor() must not be null or this throws. When the id is already cached, only
     * joinTime, kindergartenId and roles are copied onto the cached teacher. When the id is new,
     * the passed object itself is stored.
     */
    public void updateTeacher(Teacher teacher) {
        boolean have = false;
        User teachUser = teacher.getActor().getUser();

        for (Teacher t : teachers) {
            if (t.getId() == teacher.getId()) {
                have = true;
                //确保老师信息包含用户信息
                if(teachUser != null) {
                    User user = t.getUser();
                    if (user == null) {
                        user = new User();
                    }
                    //改变老师对应的用户若不在cache也要加入
                    user.setId(teachUser.getId());
                    t.setUser(user);
                    // Registers the full user in UserCache, so saveAll can later persist it by id.
                    UserCache.getInstance().updateUser(teachUser);
                }

                t.setJoinTime(teacher.getJoinTime());
                t.setKindergartenId(teacher.getKindergartenId());
                t.setRoles(teacher.getRoles());

                break;
            }
        }
        if (!have) {
            //加入缓存
            User u = new User();
            Teacher t =  new Teacher();

            if(teachUser != null) {
                u.setId(teachUser.getId());
                UserCache.getInstance().updateUser(teachUser);
            }

            t.setJoinTime(teacher.getJoinTime());
            t.setKindergartenId(teacher.getKindergartenId());
            t.setUser(u);
            t.setRoles(teacher.getRoles());

            teachers.add(teacher);
        }

    }

    /**
     * The teacher's user is dropped from UserCache first. That also deletes its row unless it is
     * the current user. Then the list entry and the teacher row are removed. Only the first match
     * is handled.
     */
    public void removeTeacher(int teacId) {
        for (int i = 0; i < teachers.size();i++) {
            if (teachers.get(i).getId() == teacId) {
                User user = teachers.get(i).getUser();
                if (user != null) {
                    UserCache.getInstance().removeUser(user.getId());
                }

                teachers.remove(i);

                this.teacherDbService.delete(teacId);
                break;
            }
        }
    }
    /**
     * Removes only the first matching teaching, from both the cache and the database.
     */
    public void removeTeaching(int teachingId) {
        for (int i = 0; i< teachings.size();i++) {
            Teaching teach = teachings.get(i);
            if (teach.getId() == teachingId) {
                teachings.remove(i);
                this.teachingDbService.delete(teachingId);
                break;
            }
        }
    }


    public void saveAll(){
        // One slot per teacher. A teacher without a user leaves its slot at 0, and i still
        // advances, so slots stay aligned with teachers.
        int userIds[] = new int[this.teachers.size()];
        int i = 0;
        for (Teacher teacher : this.teachers) {
            this.teacherDbService.save(teacher);
            User u = teacher.getUser();
            if(u != null)
                userIds[i] = u.getId();
            i++;
        }

        // Only users already cached in UserCache are written; ids missing from that cache are
        // skipped.
        UserCache.getInstance().saveUsers(userIds);
    }

    public List<Teaching> loadTeachings(){
        //先清空缓存
        this.clearTeachings();

        int count = this.teachingDbService.getCount();

        // Loads all rows in one page. The raw cast needs queryPage to return an ArrayList.
        List<Teaching> teachingList = (ArrayList) (this.teachingDbService.queryPage(0,count));
        for (Teaching teaching : teachingList){
            //替换缓存
            this.teachings.add(teaching);
        }

        return teachingList;

    }

    /**
     * Rebuilds the cache from the database. Each teacher's user must be non-null. Teachers whose
     * user loadUser rejects as disabled are left out of both the cache and the result.
     */
    public List<Teacher> loadTeachers(){
        //先清空缓存
        this.clearTeachers();

        int count = this.teacherDbService.getCount();

        List<Teacher> teacherUnionList = (ArrayList) (this.teacherDbService.findPage(0,count));
        Log.d("teacherList count:", String.valueOf(this.teachers.size()));

        List<Teacher> dbTeachers = new ArrayList<>();
        for (Teacher teacher : teacherUnionList) {
            User u = teacher.getUser();
            if(!(UserCache.getInstance().loadUser(u.getId()))) {
                //无法找到用户，则跳过老师的保存
                continue;
            }

            //还要加入正已存在db中的数据
            if(!(dbTeachers.contains(teacher)))
            dbTeachers.add(teacher);
        }

        //替换缓存
        for (Teacher teacher : dbTeachers) {
            this.teachers.add(teacher);
        }

        return dbTeachers;

    }



    public void clearTeachers(){
        this.teachers.clear();
    }

    public void clearTeachings(){
        this.teachings.clear();
    }
}
