/*
 * Keeps a process-wide, in-memory list of Course objects behind a lazily created singleton, along
 * with a CourseDbService built from the application context. upsertCourse and getCourseById work
 * only on that list, matching by id. reloadCourses empties the list and returns the rows the
 * service gives back; it does not put them into the list.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.CourseDbService;
import com.sydafen.app.main.model.Course;

import java.util.ArrayList;
import java.util.List;

public class CourseManager {

    private static CourseManager instance = null;
    private ArrayList<Course> courses = null;
    private CourseDbService courseService;

    private CourseManager() {
        init();
    }

    /**
     * The instance is created on the first call, and init needs DemoApplication's instance to
     * exist by then.
     */
    public static CourseManager getInstance() {
        if (instance == null) {
            instance = new CourseManager();
        }
        return instance;
    }

    public void init() {
        courses = new ArrayList<>();
        courseService = new CourseDbService(DemoApplication.getInstance().getApplicationContext());
    }

    /**
     * This is a linear scan of the list. It returns the first course with the given id, or null
     * when none matches.
     */
    public Course getCourseById(int courseId) {
        Course course = null;
        for (Course candidate : getCourses()) {
            if (candidate.getId() == courseId) {
                course = candidate;
                break;
            }

        }
        return course;
    }

    /**
     * An existing entry with the same id keeps its identity and has its id, name and description
     * overwritten. A new course is stored as a separate Course object, so the list never holds the
     * caller's instance.
     */
    public void upsertCourse(Course course) {
        boolean isNew = true;
        for (Course val : getCourses()) {
            if (val.getId() == course.getId()) {
                val.setCourse(course.getId(), course.getName(), course.getDescription());
                isNew = false;
                break;
            }
        }

        if (isNew) {
            Course copy = new Course();
            copy.setCourse(course.getId(), course.getName(), course.getDescription());
            getCourses().add(copy);
        }

    }

    public List<Course> reloadCourses() {
        clearCourses();
        // The current row count is passed with start 0, so the request is sized to the number of
        // stored rows. For example, 12 rows give getScrollData(0, 12).
        int total = courseService.getCount();
         return courseService.getScrollData(0, total);
    }

    public void clearCourses() {
        getCourses().clear();
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }
}
