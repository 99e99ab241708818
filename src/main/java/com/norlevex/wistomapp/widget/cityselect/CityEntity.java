package com.norlevex.wistomapp.widget.cityselect;

import android.text.TextUtils;

/**
 * A city from the city database. The section is the upper-case first letter of the pinyin; an
 * entry without pinyin (the hot-city header) is its own section, named by its name.
 */
public class CityEntity {
    private String name;
    private String pinyin;

    public CityEntity(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        if (TextUtils.isEmpty(pinyin)) {
            return name;
        }
        return pinyin.substring(0, 1).toUpperCase();
    }
}
