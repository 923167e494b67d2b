/*
 * Serializable class plan record holding text, a type string, the class id, timestamps, creating
 * and updating Actors, an icon reference and a read flag. The Actors have getters only; every
 * other field can be set.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 班级计划：周计划、月计划、通知、作业
 */
public class Plan implements Serializable {

    /**
     * Boxed Integer, so an unset id is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer id;
    private String title;
    private String content;
    /**
     * WEEK、MONTH、NOTICE、HOMEWORK
     */
    private String planType;
    /**
     * Defaults to 0 until set.
     */
    private int classId;
    /**
     * 秒数字符串，可带小数
     */
    private String createdAt;
    private String updatedAt;
    private Actor createdBy;
    private Actor updatedBy;
    private String iconImgRes;
    private String writerName;
    /**
     * Starts false; isReaded reports it and setReaded changes it.
     */
    private boolean readed;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Expects the seconds string described on the field, e.g. "12.5"; nothing here checks the
     * format.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Actor getCreatedBy() {
        return createdBy;
    }

    public Actor getUpdatedBy() {
        return updatedBy;
    }

    public String getIconImgRes() {
        return iconImgRes;
    }

    public void setIconImgRes(String iconImgRes) {
        this.iconImgRes = iconImgRes;
    }

    public String getWriterName() {
        return writerName;
    }

    public void setWriterName(String writerName) {
        this.writerName = writerName;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
