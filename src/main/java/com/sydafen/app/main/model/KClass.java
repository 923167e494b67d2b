/*
 * Serializable class model whose string getters turn null into "". Two setKClass overloads
 * overwrite the basic fields, from raw values or from another KClass. setTeachings merges incoming
 * teachings by id into the class's own list and passes each one to the TeacherCache singleton.
 */
package com.sydafen.app.main.model;

import com.sydafen.app.main.session.TeacherCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * KClass 班级
 *
 */
public class KClass implements Serializable {
	private int id;//班级id
	/**
	 * 班级名称
	 */
	private String name;
	
	private String description;//班级描述
	private String classImagRes;//班级图片资源
	private int classTypeId;//班级类型
	private String graduateDate;//毕业日期
	private Grade grade;
	//班级老师集合
	private List<Teaching> teachings = new ArrayList<Teaching>();

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Overwrites only the six scalar fields; grade and teachings keep their current values.
	 */
	public void setKClass(int id,String name,String description,String classImagRes,int classTypeId,String graduateDate){
		this.id = id;
		this.name = name;
		this.description = description;
		this.classImagRes = classImagRes;
		this.classTypeId = classTypeId;
		this.graduateDate = graduateDate;
	}
	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description == null ? "" : description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getClassImagRes() {
		return classImagRes == null ? "" : classImagRes;
	}
	public void setClassImagRes(String classImagRes) {
		this.classImagRes = classImagRes;
	}
	public Grade getGrade() {
		return grade;
	}
	public void setGrade(Grade grade) {
		this.grade = grade;
	}
	public int getClassTypeId() {
		return classTypeId;
	}
	public void setClassTypeId(int classTypeId) {
		this.classTypeId = classTypeId;
	}
	public String getGraduateDate() {
		return graduateDate == null ? "" : graduateDate;
	}
	public void setGraduateDate(String graduateDate) {
		this.graduateDate = graduateDate;
	}
	
	/**
	 * The strings arrive through the getters, so a null name in kClass becomes "" here. Grade is
	 * merged into the existing grade through setGrade only when both grades are present; a null
	 * grade on this object stays null.
	 */
	public void setKClass(KClass kClass){
		this.id = kClass.getId();
		this.name = kClass.getName();
		this.description = kClass.getDescription();
		this.classImagRes = kClass.getClassImagRes();
		this.classTypeId = kClass.getClassTypeId();
		this.graduateDate = kClass.getGraduateDate();
		Grade grade = kClass.getGrade();
		if(this.grade != null && grade != null){
			this.grade.setGrade(grade);
		}
		
	}
	
	public List<Teaching> getTeachings() {
		return teachings;
	}
	
	/**
	 * Merges instead of replacing. An unknown id gets a new Teaching filled with setTeaching, a
	 * known id is updated in place, and entries missing from the input are kept. For example,
	 * existing 1,2 plus input 2,3 gives 1, an updated 2, and a new 3. A null input changes
	 * nothing.
	 */
	public void setTeachings(List<Teaching> teachings) {
		if(teachings != null){
			for(Teaching teaching : teachings){
				Teaching isExistTeaching = isExist(teaching.getId());
				if(isExistTeaching == null){
					Teaching temp = new Teaching();
					temp.setId(teaching.getId());
					temp.setTeaching(teaching);
					this.teachings.add(temp);
				}else{
					isExistTeaching.setTeaching(teaching);
				}
				
				// Every incoming teaching, whether new or already present, is also passed to
				// TeacherCache.
				TeacherCache.getInstance().updateTeaching(teaching);
			}
		}
	}
	
	/**
	 * Linear search by id that returns the first matching Teaching, or null when there is none.
	 */
	public Teaching isExist(int teachingId){
		for(Teaching teaching : teachings){
			if(teaching.getId().intValue() == teachingId){
				return teaching;
			}
		}
		
		return null;
	}
}
