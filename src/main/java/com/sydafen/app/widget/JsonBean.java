/*
 * Holds one province from province.json for the picker: getPickerViewText supplies the province
 * name, and each city carries its name and its list of district names.
 */
package com.sydafen.app.widget;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * province.json 里的一个省：省名和它的城市，每个城市有它的区县
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
