/*
 * Stand-in for AndroidPicker's CountyEntity (com.github.gzu-liyujiang.AndroidPicker, not served):
 * a picked county by name.
 */
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity {
    private final String name;

    public CountyEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
