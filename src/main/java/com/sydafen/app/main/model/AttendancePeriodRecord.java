/*
 * Serializable holder for the attendance of one class in one time period: the period type, the
 * class id, and a list of per-student attendance entries.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: AttendancePeriodRecord
 * @Description: 时间段考勤信息
 */
public class AttendancePeriodRecord implements Serializable {

	// 考勤时间段
	private String periodType;
	// 班级编号
	private int klassId;

	// 考勤记录信息
	private List<AttendancePeriodKidInfo> students = new ArrayList<>();

	public String getPeriodType() {
		return periodType;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public int getKlassId() {
		return klassId;
	}

	public void setKlassId(int klassId) {
		this.klassId = klassId;
	}

	/**
	 * Returns the stored students list itself, not a copy; the setter replaces the reference and
	 * accepts null.
	 */
	public List<AttendancePeriodKidInfo> getAttendancePeriodInfo() {
		return students;
	}

	public void setAttendancePeriodInfo(List<AttendancePeriodKidInfo> students) {
		this.students = students;
	}

}
