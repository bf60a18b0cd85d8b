/*
 * Stand-in for AndroidPicker's AddressPicker (com.github.gzu-liyujiang.AndroidPicker, not
 * served): a dialog with a wheel per level (province, city and, in mode 0, county) over the
 * small table in AddressData, starting at the default value when the table has it. "确定" hands
 * the picked names to the listener and closes; "取消" closes.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressPicker extends Dialog {
    private final Map<String, Map<String, List<String>>> data = AddressData.load();
    private int addressMode;
    private String defaultProvince;
    private String defaultCity;
    private String defaultCounty;
    private OnAddressPickedListener listener;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;

    public AddressPicker(Activity activity) {
        super(activity);
    }

    /** 0: province, city and county; any other value: province and city. */
    public void setAddressMode(int mode) {
        // In AndroidPicker, mode 2 means city and county. In this stub, mode 2 falls under "any
        // other value" and shows province and city instead.
        addressMode = mode;
    }

    public void setDefaultValue(String province, String city, String county) {
        defaultProvince = province;
        defaultCity = city;
        defaultCounty = county;
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(getContext());
        ok.setText("确定");
        ok.setOnClickListener(v -> confirm());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        LinearLayout wheels = new LinearLayout(getContext());
        provinceWheel = addWheel(wheels);
        cityWheel = addWheel(wheels);
        if (addressMode == 0) {
            countyWheel = addWheel(wheels);
        }
        root.addView(wheels);
        setContentView(root);

        List<String> provinces = new ArrayList<>(data.keySet());
        fill(provinceWheel, provinces, defaultProvince);
        fillCities(defaultCity, defaultCounty);
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities(null, null));
        cityWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillCounties(null));
    }

    private NumberPicker addWheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setWrapSelectorWheel(false);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private void fillCities(String city, String county) {
        fill(cityWheel, new ArrayList<>(data.get(selected(provinceWheel)).keySet()), city);
        fillCounties(county);
    }

    private void fillCounties(String county) {
        if (countyWheel != null) {
            fill(countyWheel, data.get(selected(provinceWheel)).get(selected(cityWheel)), county);
        }
    }

    private static void fill(NumberPicker wheel, List<String> values, String wanted) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.size() - 1);
        wheel.setDisplayedValues(values.toArray(new String[0]));
        int index = values.indexOf(wanted);
        wheel.setValue(Math.max(index, 0));
    }

    private static String selected(NumberPicker wheel) {
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    private void confirm() {
        if (listener != null) {
            listener.onAddressPicked(new ProvinceEntity(selected(provinceWheel)), new CityEntity(selected(cityWheel)),
                    countyWheel == null ? null : new CountyEntity(selected(countyWheel)));
        }
        dismiss();
    }
}
