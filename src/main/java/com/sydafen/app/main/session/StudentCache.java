/*
 * Caches Student objects in a memory list behind a singleton and writes them through a
 * KidDbService. loadStudents clears the list and refills it with every database row, looking up
 * each guardian through GuardianManager. updateStudent merges changes in memory. saveAll writes
 * every cached student and upserts its guardians. removeStudent deletes from the database and the
 * list together.
 */
package com.sydafen.app.main.session;

import android.util.Log;

import com.sydafen.app.DemoApplication;
import com.sydafen.app.db.service.KidDbService;
import com.sydafen.app.main.model.Guardian;
import com.sydafen.app.main.model.Student;

import java.util.ArrayList;
import java.util.List;

public class StudentCache {
    private static StudentCache instance = null;

    private StudentCache() {
        this.initialize();
    }

    public static StudentCache getInstance() {
        if (instance == null) {
            instance = new StudentCache();
        }
        return instance;
    }

    public void initialize() {
        this.kidDbService = new KidDbService(DemoApplication.getInstance().getApplicationContext());
        students = new ArrayList<>();
    }

    private KidDbService kidDbService;
    private ArrayList<Student> students= null;


    public void updateStudent(Student stu) {
        boolean have = false;
        for (Student student : students) {
            // Only the first student with the id is refreshed; all ten fields, guardians included,
            // are passed to setKid.
            if (student.getId() == stu.getId()) {
                have = true;
                // 确保学生信息包含监护人信息
                student.setKid(stu.getId(),stu.getName(),stu.getGender(),
                        stu.getAvatar(),stu.getBirthday(),stu.getJoinTime(),
                        stu.getState(),stu.getGuardians(),stu.getPortrait(),
                        stu.getCardNo());
                break;
            }
        }
        if (!have) {

            new Student().setKid(stu.getId(),stu.getName(),stu.getGender(),
                    stu.getAvatar(),stu.getBirthday(),stu.getJoinTime(),
                    stu.getState(),stu.getGuardians(),stu.getPortrait(),
                    stu.getCardNo());
             // For an unknown id the passed object itself is appended, so later changes made by
             // the caller show up in the cache.
             students.add(stu);
        }
    }

    /**
     * The first match leaves the database and the students list, so saveAll does not write it back.
     */
    public void removeStudent(int stuId){
        for (Student kid : students) {
            if (kid.getId() == stuId) {
                // The loop breaks right after remove, so the for-each iterator never advances over
                // the changed list.
                kidDbService.delete(kid.getId());
                students.remove(kid);
                break;
            }
        }
    }

    /**
     * Saves students in list order, each before its guardians; a guardian shared by several
     * students is upserted once per student.
     */
    public void saveAll(){
        for (int i=0; i<students.size(); i++) {
            Student kid = students.get(i);
            //save
            this.kidDbService.save(kid);
            Guardian[] guardians = kid.getGuardians();
            for (Guardian guardian : guardians){
                GuardianManager.getInstance().upsertGuardian(guardian);
            }
        }
    }
    /**
     * Returns the list read from the database, whose entries are the same objects now cached. The
     * return values of the guardian lookups are not used here.
     */
    public List<Student> loadStudents(){

        this.clearStudents();
        int count = this.kidDbService.getCount();
        List<Student> studentList= new ArrayList<>();
        studentList = (ArrayList) (this.kidDbService.getScrollData(0,count));
        Log.d("studentList count:", String.valueOf(studentList.size()));
        for (Student stu : studentList){
            //加载监护人
            Guardian[] guardians = stu.getGuardians();
            for (Guardian guardian : guardians){
                GuardianManager.getInstance().getGuardianById(guardian.getId());
            }
            //替换缓存
            students.add(stu);
        }
        return studentList;
    }

    /**
     * Empties only the memory list; database rows stay.
     */
    public void clearStudents(){
        students.clear();
    }

}
