/*
 * Serializable change set for KdActvy records keyed by an event id. It holds created and updated
 * records plus the string ids of deleted ones. The lists start empty; getters return the stored
 * lists and setters replace them.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: KdActvyResult
 * @Description: 活动结果
 *
 */
public class KdActvyResult implements Serializable {

	private String eventId;// 事件的Id号
	private List<KdActvy> createds = new ArrayList<KdActvy>();// 当有新建时，新建的数据
	private List<KdActvy> updateds = new ArrayList<KdActvy>();// 当有字段更新时，更新的数据
	/**
	 * Deleted records are identified by string ids, not by KdActvy objects.
	 */
	private List<String> deleteds = new ArrayList<String>();// 当有删除时，被删除数据的ID号

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public List<KdActvy> getCreateds() {
		return createds;
	}

	public void setCreateds(List<KdActvy> createds) {
		this.createds = createds;
	}

	public List<KdActvy> getUpdateds() {
		return updateds;
	}

	public void setUpdateds(List<KdActvy> updateds) {
		this.updateds = updateds;
	}

	public List<String> getDeleteds() {
		return deleteds;
	}

	public void setDeleteds(List<String> deleteds) {
		this.deleteds = deleteds;
	}

}
