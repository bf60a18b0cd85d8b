/*
 * Stand-in for AndroidPicker's ProvinceEntity (com.github.gzu-liyujiang.AndroidPicker, not served):
 * a picked province by name.
 */
package com.github.gzuliyujiang.wheelpicker.entity;

public class ProvinceEntity {
    private final String name;

    public ProvinceEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
