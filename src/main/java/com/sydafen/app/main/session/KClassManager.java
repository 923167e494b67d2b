/*
 * Holds an in-memory list of KClass objects behind a lazily created singleton, with no database
 * behind it. upsertClass matches by id, updating an entry in place or appending a new copy, and
 * passes each class's grade to GradeManager. classCount is a separate counter, set through
 * setClassCount and not derived from the list.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.main.model.Grade;
import com.sydafen.app.main.model.KClass;

import java.util.ArrayList;

public class KClassManager {

    private static KClassManager instance;
    private ArrayList<KClass> classes;

    private int classCount;


    private KClassManager() {
        init();
    }

    public static KClassManager getInstance() {
        if (instance == null) {
            instance = new KClassManager();
        }
        return instance;
    }

    public void init() {
        classes = new ArrayList<>();
    }

    public KClass getClassById(int classId) {
        KClass kclass = null;
        for (KClass existing : getClasses()) {
            if (existing.getId() == classId) {
                kclass =  existing;
                break;
            }

        }
        return kclass;
    }

    /**
     * On a match, name, description, image, type, graduate date and teachings are overwritten. A
     * non-null incoming grade sets the old grade's id, when one exists, and is upserted in
     * GradeManager.
     */
    public void upsertClass(KClass kclass) {
        Grade grade = kclass.getGrade();
        boolean isNew = true;
        for (KClass existing: getClasses()) {
            if (existing.getId() == kclass.getId()) {
                isNew = false;
                Grade oldGrade = existing.getGrade();
                if (null != grade) {
                    if (null != oldGrade) {
                        oldGrade.setId(grade.getId());
                    }
                    GradeManager.getInstance().upsertGrade(grade);
                }

                existing.setKClass(kclass.getId(), kclass.getName(), kclass.getDescription(), kclass.getClassImagRes(), kclass.getClassTypeId(), kclass.getGraduateDate());
                existing.setTeachings(kclass.getTeachings());

                break;
            }
        }

        if (isNew) {
            KClass n = new KClass();
            // A new class always gets its own Grade object; only the id is copied from the
            // incoming grade, and only when one is given.
            Grade g = new Grade();
            if (null != grade) {
                g.setId(grade.getId());
                GradeManager.getInstance().upsertGrade(grade);
            }

            n.setGrade(g);
            n.setKClass(kclass.getId(), kclass.getName(), kclass.getDescription(), kclass.getClassImagRes(), kclass.getClassTypeId(), kclass.getGraduateDate());
            n.setTeachings(kclass.getTeachings());

            getClasses().add(n);
        }

    }


    public ArrayList<KClass> getClasses() {
        return classes;
    }

    /**
     * This returns whatever setClassCount last stored, whatever the size of classes.
     */
    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

}
