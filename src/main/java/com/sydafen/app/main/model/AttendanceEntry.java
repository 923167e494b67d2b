package com.sydafen.app.main.model;

/**
 * 签到记录表中的一项
 */
public class AttendanceEntry {
}
