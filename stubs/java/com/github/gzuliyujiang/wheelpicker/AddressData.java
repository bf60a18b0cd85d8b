/*
 * Data for the AddressPicker stand-in (AndroidPicker ships a full national table; this is a
 * small sample): one row per city, "province|city|county,county,...", provinces and cities in
 * the order shown.
 */
package com.github.gzuliyujiang.wheelpicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AddressData {
    private static final String[] ROWS = {
            "北京市|北京市|东城区,西城区,朝阳区,海淀区,丰台区,石景山区,通州区,昌平区",
            "天津市|天津市|和平区,河西区,南开区,河北区,滨海新区",
            "上海市|上海市|黄浦区,徐汇区,长宁区,静安区,普陀区,浦东新区",
            "重庆市|重庆市|渝中区,江北区,南岸区,九龙坡区,沙坪坝区,渝北区",
            "河北省|石家庄市|长安区,桥西区,新华区,裕华区",
            "河北省|保定市|竞秀区,莲池区,满城区",
            "山东省|济南市|历下区,市中区,槐荫区,天桥区,历城区",
            "山东省|青岛市|市南区,市北区,黄岛区,崂山区,李沧区",
            "江苏省|南京市|玄武区,秦淮区,建邺区,鼓楼区,栖霞区",
            "江苏省|苏州市|姑苏区,虎丘区,吴中区,相城区,吴江区",
            "浙江省|杭州市|上城区,拱墅区,西湖区,滨江区,萧山区,余杭区",
            "浙江省|宁波市|海曙区,江北区,北仑区,镇海区,鄞州区",
            "广东省|广州市|越秀区,海珠区,荔湾区,天河区,白云区,番禺区",
            "广东省|深圳市|罗湖区,福田区,南山区,宝安区,龙岗区,龙华区",
            "湖北省|武汉市|江岸区,江汉区,硚口区,汉阳区,武昌区,洪山区",
            "湖南省|长沙市|芙蓉区,天心区,岳麓区,开福区,雨花区",
            "四川省|成都市|锦江区,青羊区,金牛区,武侯区,成华区",
            "陕西省|西安市|新城区,碑林区,莲湖区,雁塔区,未央区",
    };

    /** province -> city -> counties, in table order. */
    static Map<String, Map<String, List<String>>> load() {
        Map<String, Map<String, List<String>>> provinces = new LinkedHashMap<>();
        for (String row : ROWS) {
            String[] parts = row.split("\\|");
            Map<String, List<String>> cities = provinces.get(parts[0]);
            if (cities == null) {
                cities = new LinkedHashMap<>();
                provinces.put(parts[0], cities);
            }
            cities.put(parts[1], new ArrayList<>(Arrays.asList(parts[2].split(","))));
        }
        return provinces;
    }

    private AddressData() {
    }
}
