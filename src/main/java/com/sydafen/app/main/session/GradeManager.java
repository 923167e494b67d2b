/*
 * Holds a process-wide, in-memory list of Grade objects behind a lazily created singleton, with a
 * GradeDbService for stored rows. upsertGrade matches by id, updating in place or appending a
 * separate copy. reloadGrades clears the list and returns the rows the service gives back for the
 * full row count, without adding them to the list.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.GradeDbService;
import com.sydafen.app.main.model.Grade;

import java.util.ArrayList;
import java.util.List;

public class GradeManager {

    private static GradeManager instance = null;
    private ArrayList<Grade> grades = null;
    private GradeDbService gradeService;

    private GradeManager() {
        init();
    }

    public static GradeManager getInstance() {
        if (instance == null) {
            instance = new GradeManager();
        }
        return instance;
    }

    public void init() {
        setGrades(new ArrayList<Grade>());
        gradeService = new GradeDbService(DemoApplication.getInstance().getApplicationContext());

    }

    /**
     * A matching id overwrites id, name and description on the stored object. An unmatched grade
     * is added as a new Grade, so the caller's object is never kept. KClassManager calls this for
     * each class grade it receives.
     */
    public void upsertGrade(Grade grade) {
        boolean isNew = true;
        for (Grade val : getGrades()) {
            if (val.getId() == grade.getId()) {
                val.setGrade(grade.getId(), grade.getName(), grade.getDescription());
                isNew = false;
                break;
            }
        }


        if (isNew) {
            Grade copy = new Grade();
            copy.setGrade(grade.getId(), grade.getName(), grade.getDescription());
            getGrades().add(copy);
        }



    }

    public List<Grade> reloadGrades(){
        clearGrades();
        int total = gradeService.getCount();
        // With 0 rows this asks getScrollData for (0, 0).
        return gradeService.getScrollData(0, total);
    }

    public void clearGrades() {
        getGrades().clear();
    }

    public ArrayList<Grade> getGrades() {
        return grades;
    }

    /**
     * This replaces the list reference itself; init uses it to start with an empty list.
     */
    public void setGrades(ArrayList<Grade> grades) {
        this.grades = grades;
    }


}
