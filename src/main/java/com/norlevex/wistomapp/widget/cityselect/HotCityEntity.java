package com.norlevex.wistomapp.widget.cityselect;

/**
 * A city of the hot-city grid. An instance in the city list stands for the whole grid.
 */
public class HotCityEntity extends CityEntity {

    public HotCityEntity(String name, String province, String code) {
        super(name, "");
    }
}
