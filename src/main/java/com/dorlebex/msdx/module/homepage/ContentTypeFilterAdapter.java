/*
 * Same single-choice checkbox list as the classification filter, used here for content types:
 * contentTypePos picks the checked row, and checking any box records that position, asks for a
 * redraw and reports the position to the listener. The listener is typed as
 * ClassificationFilterAdapter.onItemCheckListener, so one callback implementation can serve both
 * filter adapters.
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

public class ContentTypeFilterAdapter extends BaseAdapter {

    Activity activity;
    private ClassificationFilterAdapter.onItemCheckListener onItemClickListener;
    ArrayList<String> strings;
    HashMap<Integer, Boolean> mIntegerHashMap = new HashMap<>();
    /**
     * Selected position: the host's current choice, checked on display.
     */
    private int contentTypePos = 0;

    public ContentTypeFilterAdapter(ArrayList<String> strings, Activity activity, int contentTypePos) {
        this.activity = activity;
        this.strings = strings;
        this.contentTypePos = contentTypePos;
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

        // Each call inflates a new row rather than reusing the recycled view, so every checkbox
        // gets fresh state and a fresh listener.
        View finalView = LayoutInflater.from(activity).inflate(R.layout.item_filter, viewGroup, false);
        CheckBox cb = finalView.findViewById(R.id.cb);

        // Setting the checked state before attaching the listener keeps row drawing from firing a
        // selection callback.
        cb.setChecked(contentTypePos == position);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every tracked position becomes false except the tapped one; with three options,
                // a change on position 1 gives 0 false, 1 true, 2 false. The map starts with only
                // position 0 true, whatever contentTypePos is.
                for (int i = 0; i < mIntegerHashMap.size(); i++) {
                    mIntegerHashMap.put(i, i == position);
                }
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(finalView, position);
                }
                contentTypePos = position;
            }
        });
        cb.setText(strings.get(position));

        return finalView;
    }

    public interface onItemCheckListener {
        public void onItemClick(View view, int position);
    }

    public void setOnCheckListener(ClassificationFilterAdapter.onItemCheckListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
