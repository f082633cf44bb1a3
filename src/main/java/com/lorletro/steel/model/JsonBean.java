/*
 * One province from the picker data. getPickerViewText supplies the label the picker shows, and
 * getCityList returns the nested cities, which are null if the key is absent.
 */
package com.lorletro.steel.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省份 (assets/province.json): {name, city[{name, area[]}]}
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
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
