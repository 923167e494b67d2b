/*
 * Caches teachers and teachings in two memory lists behind a singleton, each backed by its own
 * database service, and keeps the teachers' users in step with UserCache. loadTeachers and
 * loadTeachings clear a list and refill it from the database. loadTeachers admits only teachers
 * whose user UserCache.loadUser accepts. updateTeacher and updateTeaching merge in memory, and
 * saveAll writes the teachers and then their users. The remove methods delete the list entry and
 * the database row together.
 */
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

    public ArrayList<Teacher> getTeachers() {
        return teachers;
    }

    /**
     * Only unknown ids are added; a known id leaves the cached teaching as it is. The added shell
     * holds ids only: teacher, class, course and user become new objects carrying just the
     * source's id, each set only when the source has it.
     */
    public void updateTeaching(Teaching teaching) {
        boolean have = false;

        for (Teaching cached : teachings) {
            if (cached.getId().intValue() == teaching.getId()) {
                have = true;
                break;
            }
        }
        if (!have) {
            //加入缓存
            Teaching shell = new Teaching();
            shell.setId(teaching.getId());
            if(teaching.getTeacher() != null) {
                Teacher teacher = new Teacher();
                teacher.setId(teaching.getTeacher().getId());
                shell.setTeacher(teacher);
            }
            if(teaching.getKlass() != null) {
                KClass klass = new KClass();
                klass.setId(teaching.getKlass().getId());
                shell.setKlass(klass);
            }
            if(teaching.getCourse() != null) {
                Course course = new Course();
                course.setId(teaching.getCourse().getId());
                shell.setCourse(course);
            }
            if(teaching.getUser() != null) {
                User user = new User();
                user.setId(teaching.getUser().getId());
                shell.setUser(user);
            }

            teachings.add(shell);
        }

    }

    public void updateTeacher(Teacher teacher) {
        boolean have = false;
        // getActor must not return null; its user, when present, drives both the cached user link
        // and the UserCache update.
        User teachUser = teacher.getActor().getUser();

        for (Teacher cached : teachers) {
            if (cached.getId() == teacher.getId()) {
                have = true;
                //确保老师信息包含用户信息
                if(teachUser != null) {
                    // An existing User object is reused and only its id is changed, so other
                    // holders of that object see the new id.
                    User user = cached.getUser();
                    if (user == null) {
                        user = new User();
                    }
                    //改变老师对应的用户若不在cache也要加入
                    user.setId(teachUser.getId());
                    cached.setUser(user);
                    UserCache.getInstance().updateUser(teachUser);
                }

                // These three fields are overwritten even when the actor has no user.
                cached.setJoinTime(teacher.getJoinTime());
                cached.setKindergartenId(teacher.getKindergartenId());
                cached.setRoles(teacher.getRoles());

                break;
            }
        }
        // For an unknown id the actor's user is still pushed into UserCache, and the object passed
        // in is appended to the list.
        if (!have) {
            //加入缓存
            User user = new User();
            Teacher copy =  new Teacher();

            if(teachUser != null) {
                user.setId(teachUser.getId());
                UserCache.getInstance().updateUser(teachUser);
            }

            copy.setJoinTime(teacher.getJoinTime());
            copy.setKindergartenId(teacher.getKindergartenId());
            copy.setUser(user);
            copy.setRoles(teacher.getRoles());

            teachers.add(teacher);
        }

    }

    /**
     * Removes the teacher's user through UserCache, which also deletes the user's row unless it is
     * the current login user. Then it removes the list entry, then the teacher row. An id that is
     * not cached leaves the database untouched.
     */
    public void removeTeacher(int teacherId) {
        for (int i = 0; i < teachers.size();i++) {
            if (teachers.get(i).getId() == teacherId) {
                User user = teachers.get(i).getUser();
                if (user != null) {
                    UserCache.getInstance().removeUser(user.getId());
                }

                teachers.remove(i);

                this.teacherDbService.delete(teacherId);
                break;
            }
        }
    }
    /**
     * Only a cached teaching is deleted; an uncached id leaves its database row in place.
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


    /**
     * Collects user ids by teacher position, and a teacher without a user leaves 0 in its slot.
     * Example: teachers with users 5 and none give [5, 0], and saveUsers then saves the cached
     * users whose id is 5 or 0.
     */
    public void saveAll(){
        int[] userIds = new int[this.teachers.size()];
        int i = 0;
        for (Teacher teacher : this.teachers) {
            this.teacherDbService.save(teacher);
            User user = teacher.getUser();
            if(user != null)
                userIds[i] = user.getId();
            i++;
        }

        UserCache.getInstance().saveUsers(userIds);
    }

    /**
     * Returns the same list whose entries were copied into the cache, so both hold the same
     * objects.
     */
    public List<Teaching> loadTeachings(){
        //先清空缓存
        this.clearTeachings();

        int count = this.teachingDbService.getCount();

        // Loads all rows in one page.
        List<Teaching> teachingList = this.teachingDbService.queryPage(0,count);
        for (Teaching teaching : teachingList){
            //替换缓存
            this.teachings.add(teaching);
        }

        return teachingList;

    }

    public List<Teacher> loadTeachers(){
        //先清空缓存
        this.clearTeachers();

        int count = this.teacherDbService.getCount();

        List<Teacher> teacherUnionList = this.teacherDbService.findPage(0,count);
        // Logs the cache size, which is 0 here because clearTeachers just ran.
        Log.d("teacherList count:", String.valueOf(this.teachers.size()));

        List<Teacher> dbTeachers = new ArrayList<>();
        // Keeps a teacher only when UserCache.loadUser accepts its user, which also caches that
        // user. A disabled user drops the teacher. contains, using Teacher's equals, drops
        // duplicates from the page.
        for (Teacher teacher : teacherUnionList) {
            User user = teacher.getUser();
            if(!(UserCache.getInstance().loadUser(user.getId()))) {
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
