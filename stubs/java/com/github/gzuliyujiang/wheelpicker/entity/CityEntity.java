/*
 * Stand-in for AndroidPicker's CityEntity (com.github.gzu-liyujiang.AndroidPicker, not served):
 * a picked city by name.
 */
package com.github.gzuliyujiang.wheelpicker.entity;

public class CityEntity {
    private final String name;

    public CityEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
