/*
 * Holds School objects in a memory list behind a singleton, in the same way as the role cache.
 * updateSchool merges into a matching entry or appends a copy. loadSchool reads the database and
 * appends only an id not yet listed, and containsSchool decides that append. All list access
 * inside the class goes through getSchools.
 */
package com.sydafen.app.main.session;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.SchoolDbService;
import com.sydafen.app.main.model.School;

import java.util.ArrayList;
import java.util.Objects;

public class SchoolCache {
    private static SchoolCache instance = null;

    private ArrayList<School> schools;

    private SchoolDbService schoolDbService;

    private SchoolCache() {
        this.initialize();
    }

    public static SchoolCache getInstance() {
        if (instance == null) {
            instance = new SchoolCache();
        }
        return instance;
    }

    public void initialize() {
        schools = new ArrayList<>();
        schoolDbService = new SchoolDbService(DemoApplication.getInstance().getApplicationContext());
    }

    public void updateSchool(School sch) {
        boolean have = false;
        for (School school : getSchools()) {
            // Objects.equals compares the ids by value, so boxed ids with equal numbers match.
            if (Objects.equals(school.getId(), sch.getId())) {
                have = true;
                school.setSchool(sch.getId(), sch.getName(), sch.getDescription());
                break;
            }
        }
        if (!have) {
            //加入缓存
            School school = new School();
            school.setSchool(sch.getId(), sch.getName(), sch.getDescription());
            getSchools().add(school);
        }
    }

    public School loadSchool(int schId) {
        School sch = schoolDbService.findById(schId);
        if (!containsSchool(schId)) {
            //加入缓存
            getSchools().add(sch);
        }
        return sch;
    }

    public boolean containsSchool(int schoolId) {
        for (School school : getSchools()) {
            if (school.getId() == schoolId) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the live list, not a copy, so callers that add or remove entries change the cache
     * itself.
     */
    public ArrayList<School> getSchools() {
        return schools;
    }
}
