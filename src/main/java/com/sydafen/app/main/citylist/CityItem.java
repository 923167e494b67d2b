/*
 * A city entry for a name list, implementing ContactItem: the title and the display name both
 * return the city name. Code, group and remark are stored but have no getters in this class.
 */
package com.sydafen.app.main.citylist;

import com.sydafen.app.widget.namelist.ContactItem;

public class CityItem implements ContactItem {
  private String name;

  private String code;

  private String group;

  private String remark;

  /**
   * Numeric city id, separate from the string code, read back through getCityId.
   */
  private int cityId;

  /**
   * Fields are set through the setters.
   */
  public CityItem(int id,String name, String code, String group, String remark) {
    this.setCityId(id);
    this.setName(name);
    this.setCode(code);
    this.setGroup(group);
    this.setRemark(remark);
  }

  @Override
  public String getTitle() {
    return this.getName();
  }

  /**
   * 显示的名称
   */
  @Override
  public String getDisplayName() {
    return getName();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public int getCityId() {
    return cityId;
  }

  public void setCityId(int id) {
    this.cityId = id;
  }
}
