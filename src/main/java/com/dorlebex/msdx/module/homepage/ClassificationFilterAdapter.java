/*
 * Builds the rows of a single-choice filter list, one checkbox per string. updateSortPos holds the
 * position drawn as checked, starting from the value the host passes in. A change on any checkbox
 * marks that position in mIntegerHashMap, asks the list to redraw, reports the position to the
 * registered listener and then records it as the new checked position.
 */
package com.dorlebex.msdx.module.homepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorlebex.msdx.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassificationFilterAdapter extends BaseAdapter {

    Activity activity;
    private onItemCheckListener onItemClickListener;
    ArrayList<String> strings;
    HashMap<Integer, Boolean> mIntegerHashMap = new HashMap<>();
    private int updateSortPos = 0;

    public ClassificationFilterAdapter(ArrayList<String> strings, Activity activity, int updateSortPos) {
        this.activity = activity;
        this.strings = strings;
        this.updateSortPos = updateSortPos;
        for (int i = 0; i < strings.size(); i++) {
            mIntegerHashMap.put(i, i == 0);
        }
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call and the recycled view argument is not reused, so
        // each row's checkbox and listener are new.
        View finalView = LayoutInflater.from(activity).inflate(R.layout.item_filter, viewGroup, false);
        CheckBox cb = finalView.findViewById(R.id.cb);

        // The checked state is set before the listener is attached, so drawing a row never
        // triggers a selection callback.
        if (updateSortPos == position) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new checked state b is not consulted, so unchecking the already checked box
                // also lands here; it reselects the same position, and the redraw shows that box
                // checked again.
                for (int i = 0; i < mIntegerHashMap.size(); i++) {
                    mIntegerHashMap.put(i, i == position);
                }
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(finalView, position);
                }
                updateSortPos = position;
            }
        });
        cb.setText(strings.get(position));


        return finalView;
    }

    public interface onItemCheckListener {
        public void onItemClick(View view, int position);
    }

    public void setOnCheckListener(onItemCheckListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
