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

/**
 * Options of the watch-progress filter popup (all, 0%-20% ... 80%-100%); single choice.
 */
public class ProgressLevelFilterAdapter extends BaseAdapter {

    Activity activity;
    private ClassificationFilterAdapter.onItemCheckListener onItemClickListener;
    ArrayList<String> strings;
    private int progressLevelPos = 0;

    public ProgressLevelFilterAdapter(ArrayList<String> strings, Activity activity, int progressLevelPos) {
        this.activity = activity;
        this.strings = strings;
        this.progressLevelPos = progressLevelPos;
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

        View finalView = LayoutInflater.from(activity).inflate(R.layout.item_filter, viewGroup, false);
        CheckBox cb = finalView.findViewById(R.id.cb);

        cb.setChecked(progressLevelPos == position);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                progressLevelPos = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(finalView, position);
                }
            }
        });
        cb.setText(strings.get(position));

        return finalView;
    }

    public void setOnCheckListener(ClassificationFilterAdapter.onItemCheckListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
