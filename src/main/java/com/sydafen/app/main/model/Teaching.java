/*
 * Assignment of a teacher, class and course for a user. setTeaching merges another Teaching into
 * this one, keeping only ids in its own objects and handing the full teacher, course and user to
 * the shared caches; setUser likewise keeps an id-only User.
 */
package com.sydafen.app.main.model;

import com.sydafen.app.main.session.CourseManager;
import com.sydafen.app.main.session.TeacherCache;
import com.sydafen.app.main.session.UserCache;

import java.io.Serializable;

public class Teaching implements Serializable {

    private Integer id;
    private User user;
    private Teacher teacher;
    private KClass klass;
    private Course course;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    /**
     * Each part is merged only when the source has it; a missing part leaves this object's value
     * untouched, and a local object that already exists is reused rather than replaced.
     */
    public void setTeaching(Teaching teaching){
        Teacher teacher = teaching.getTeacher();
        Actor actor = teacher != null ? teacher.getActor() : null;
        if(teacher != null){
            if(this.teacher == null){
                this.teacher = new Teacher();
            }
            this.teacher.setId(teacher.getId());
            // The teacher's user is reached through its actor and stored as the full object,
            // unlike course and user, which keep only an id.
            if(actor != null){
                User user = actor.getUser();
                if(user != null){
                    this.teacher.setUser(user);
                }
            }
            //更新总的教师缓存表
            TeacherCache.getInstance().updateTeacher(teacher);
        }

        // Only the class id is kept, and no cache is updated for the class.
        if(teaching.getKlass() != null){
            if(this.klass == null){
                this.klass = new KClass();
            }
            this.klass.setId(teaching.getKlass().getId());
        }
        Course course = teaching.getCourse();
        if(course != null){
            if(this.course == null){
                this.course = new  Course();
            }
            this.course.setId(course.getId());
            CourseManager.getInstance().upsertCourse(course);
        }
        User user = teaching.getUser();
        if(user != null){
            if(this.user == null){
                this.user = new User();
            }
            this.user.setId(user.getId());
            UserCache.getInstance().updateUser(user);
        }
    }

    /**
     * Keeps this object's own User and copies just the id into it; a null argument throws
     * NullPointerException.
     */
    public void setUser(User user) {
        if(this.user == null){
            this.user = new User();
            this.user.setId(user.getId());
        }else{
            this.user.setId(user.getId());
        }
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public KClass getKlass() {
        return klass;
    }

    public void setKlass(KClass klass) {
        this.klass = klass;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }
}
