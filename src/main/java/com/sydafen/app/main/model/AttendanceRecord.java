/*
 * Holds one student's attendance row. The earliest and latest times have getters only; the id,
 * name, query type and count can be set.
 */
package com.sydafen.app.main.model;

/**
 * 某天一个学生的签到：最早和最晚一次的时间（秒）；按周、月查询时为出勤天数
 */
public class AttendanceRecord {

    private int stuId;
    private String stuName;
    /**
     * Kept as strings, so callers parse them before comparing times.
     */
    private String earlist;
    private String latest;
    /**
     * 0 按天，1 按周，2 按月
     */
    private int queryType;
    private int chuqinCount;

    public int getStuId() {
        return stuId;
    }

    public void setStuId(int stuId) {
        this.stuId = stuId;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getEarlist() {
        return earlist;
    }

    public String getLatest() {
        return latest;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getChuqinCount() {
        return chuqinCount;
    }

    public void setChuqinCount(int chuqinCount) {
        this.chuqinCount = chuqinCount;
    }
}
