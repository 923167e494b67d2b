/*
 * Serializable change set for class plans keyed by an event id. It holds created plans, updated
 * plans and the ids of deleted plans. The lists start empty; getters return the stored lists and
 * setters replace them.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: KClassPlanResult
 * @Description: 班级计划结果
 *
 */
public class KClassPlanResult implements Serializable {

	private String eventId;// 事件的Id号
	private List<Plan> createds = new ArrayList<Plan>();// 当有新建计划时，该计划的数据
	private List<Plan> updateds = new ArrayList<Plan>();// 当有字段更新时，更新的计划数据
	/**
	 * Deleted plans are identified by string ids, not by Plan objects.
	 */
	private List<String> deleteds = new ArrayList<String>();// 当删除计划时，被删除计划的ID号

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public List<Plan> getCreateds() {
		return createds;
	}

	public void setCreateds(List<Plan> createds) {
		this.createds = createds;
	}

	public List<Plan> getUpdateds() {
		return updateds;
	}

	public void setUpdateds(List<Plan> updateds) {
		this.updateds = updateds;
	}

	public List<String> getDeleteds() {
		return deleteds;
	}

	public void setDeleteds(List<String> deleteds) {
		this.deleteds = deleteds;
	}

}
