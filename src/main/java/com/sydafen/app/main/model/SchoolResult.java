/*
 * Groups the manager, parent and teacher records of a school result, with a clone that copies
 * manager and teacher through their own clone methods.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

public class SchoolResult implements Serializable,Cloneable {
    private Manager manager;
    private Patriarch patriarch;
    private Teacher teacher;

    public Manager getManager() {
        return manager;
    }

    public void setManager(Manager manager) {
        this.manager = manager;
    }

    public Patriarch getPatriarch() {
        return patriarch;
    }

    public void setPatriarch(Patriarch patriarch) {
        this.patriarch = patriarch;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    /**
     * Manager and teacher must be non-null or the clone call throws NullPointerException; the
     * patriarch reference is copied as it is, so original and copy share it.
     */
    @Override
    protected SchoolResult clone() {
        try {
            SchoolResult copy = (SchoolResult) super.clone();
            copy.manager = this.manager.clone();
            copy.teacher = this.teacher.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
