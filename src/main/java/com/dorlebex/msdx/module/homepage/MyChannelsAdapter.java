/*
 * Shows a row of category labels with exactly one styled as selected, driven by a map from
 * position to Boolean. Binding reads the map to choose the selected or plain style. A click
 * rewrites the map so only the clicked position is true, redraws every row, and then reports the
 * label and its position to the registered listener.
 */
package com.dorlebex.msdx.module.homepage;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.MyCategoryBean;

import java.util.ArrayList;
import java.util.HashMap;

public class MyChannelsAdapter extends RecyclerView.Adapter<MyChannelsAdapter.Holder> {
    private ArrayList<MyCategoryBean> myChannelsList;
    private OnLabelClickListener onLabelClickListener;
    /**
     * Needs a key for every bound position, because binding unboxes get(position) and a missing
     * key throws NullPointerException.
     */
    HashMap<Integer, Boolean> mIntegerHashMap = new HashMap<>();


    public MyChannelsAdapter(ArrayList<MyCategoryBean> myChannelsList) {
        // A null list leaves myChannelsList null and the map empty, and getItemCount then reports
        // 0.
        if(myChannelsList == null)
            return;
        this.myChannelsList = myChannelsList;
        // Only position 0 starts selected. An empty list at construction leaves the map empty, so
        // callers that fill the list later must supply a map through updMap.
        for (int i = 0; i < myChannelsList.size(); i++) {
            if(i==0){
                mIntegerHashMap.put(i,true);
            }else{
                mIntegerHashMap.put(i,false);
            }
        }
    }

    public void updMap(HashMap<Integer, Boolean> integerHashMap) {
        // Keeps the caller's map object itself, so the caller's later edits to it also reach this
        // adapter.
        this.mIntegerHashMap = integerHashMap;

    }
    @NonNull
    @Override
    public MyChannelsAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.list_item, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Selected rows show the indicator with 18sp bold text in one color. Other rows hide the
        // indicator and use 16sp normal text.
        if (mIntegerHashMap.get(position)) {
            holder.mSelectView.setVisibility(View.VISIBLE);
            holder.mTv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.mTv_title.setTextColor(MsdxApplication.getInstance().getColor(R.color.biank333));
            holder.mTv_title.setTypeface(null, Typeface.BOLD);
        } else {
            holder.mSelectView.setVisibility(View.GONE);
            holder.mTv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.mTv_title.setTextColor(MsdxApplication.getInstance().getColor(R.color.biank999));
            holder.mTv_title.setTypeface(null, Typeface.NORMAL);
        }
        holder.mTv_title.setText(myChannelsList.get(position).getTagName());

        holder.mRl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks keys 0 to size-1, so it relies on the map holding contiguous keys from 0.
                // For example, clicking 2 in a four-entry map gives
                // {0:false,1:false,2:true,3:false}.
                for (int i = 0; i < mIntegerHashMap.size(); i++) {
                    if(i==position){
                        mIntegerHashMap.put(i,true);
                    }else{
                        mIntegerHashMap.put(i,false);
                    }
                }
                // Redraws all rows because the previously selected row also has to change style.
                notifyDataSetChanged();

                if (onLabelClickListener != null) {
                    onLabelClickListener.onClick(myChannelsList.get(position), position);
                }

            }
        });
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    @Override
    public int getItemCount() {
        return myChannelsList == null ? 0 : myChannelsList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private final TextView mTv_title;
        private final View mSelectView;
        private final RelativeLayout mRl_parent;

        public Holder(@NonNull View itemView) {
            super(itemView);
            mTv_title = itemView.findViewById(R.id.tv_title);
            mSelectView = itemView.findViewById(R.id.select_view);
            mRl_parent = itemView.findViewById(R.id.rl_parent);

        }
    }

    public interface OnLabelClickListener {
        void onClick(MyCategoryBean categoryBean, int position);
    }
}
