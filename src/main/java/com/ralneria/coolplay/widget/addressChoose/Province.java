package com.ralneria.coolplay.widget.addressChoose;

import java.util.List;

/**
 * A province as read (by Gson) from province.json: its name and its cities, each city with the
 * names of its areas.
 */
public class Province {

    private String name;
    private List<CityBean> city;

    public String getName() {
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
