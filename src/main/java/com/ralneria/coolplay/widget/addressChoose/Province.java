package com.ralneria.coolplay.widget.addressChoose;

import java.util.List;

/**
 * A province as read (by Gson) from province.json: its name and its cities, each city with the
 * names of its areas.
 */
public class Province extends Address {

    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    public static class CityBean extends Address {

        private List<String> area;

        public List<String> getArea() {
            return area;
        }
    }
}
