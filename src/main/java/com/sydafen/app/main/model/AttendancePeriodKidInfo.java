/*
 * Read-only pair of a student id and a count; both are 0 when never set.
 */
package com.sydafen.app.main.model;

/**
 * 一段时间（周、月）内某个学生的出勤次数
 */
public class AttendancePeriodKidInfo {

    private int studentId;
    private int attendCount;

    public int getStudentId() {
        return studentId;
    }

    public int getAttendCount() {
        return attendCount;
    }
}
