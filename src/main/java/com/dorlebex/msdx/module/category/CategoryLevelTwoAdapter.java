/*
 * Shows ChildNode contents as a vertical list of tappable names and highlights one selected row.
 * Selection lives in a map from row position to a flag, which is all false at construction, and
 * updMap can swap in a map supplied from outside. Tapping a name sets only that position's flag
 * true, passes the position to the registered listener, then redraws every row so the background
 * colours follow the map.
 */
package com.dorlebex.msdx.module.category;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.ChildNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
*
* 分类第二侧边栏适配器
* */
public class CategoryLevelTwoAdapter extends RecyclerView.Adapter<CategoryLevelTwoAdapter.MyViewHolder> {

    List<ChildNode> categoryList = new ArrayList<>();
    Context context;
    /**
     * Maps row position to a selected flag; binding reads the entry for each bound position, so
     * any map given to updMap needs an entry for every position in categoryList.
     */
    HashMap<Integer, Boolean> mIntegerHashMap = new HashMap<>();
    private OnItemSelectedListener mOnItemClickListener;

    public CategoryLevelTwoAdapter(Context context, ArrayList<ChildNode> categoryList) {
        this.categoryList = categoryList;
        this.context = context;
        for (int i = 0; i < categoryList.size(); i++) {
            mIntegerHashMap.put(i, false);
        }
    }

    public void setOnItemClickListener(OnItemSelectedListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_category_two_list,parent,false);
        return new MyViewHolder(rootView);
    }

    public void updMap(HashMap<Integer, Boolean> mIntegerHashMap){
        this.mIntegerHashMap = mIntegerHashMap;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // The selected row gets the tinted background and every other row the plain one; both
        // branches set a colour because a recycled holder keeps whatever colour it last had.
        if (mIntegerHashMap.get(position)){
            holder.rlParent.setBackgroundColor(Color.parseColor("#fff4f5f6"));
        }else {
            holder.rlParent.setBackgroundColor(Color.parseColor("#ffffffff"));
        }

        holder.tvName.setText(categoryList.get(position).getContent());

        // The lambda captures the position at bind time, and notifyDataSetChanged rebinds every
        // row, so each tap refreshes the captured positions; with four rows, tapping position 2
        // leaves the map as 0 false, 1 false, 2 true, 3 false.
        holder.tvName.setOnClickListener(view -> {
            for (int i = 0; i < mIntegerHashMap.size(); i++) {
                mIntegerHashMap.put(i, i == position);
            }

            if (mOnItemClickListener != null && position < categoryList.size()) {
                mOnItemClickListener.onItemSelected(view, position);
            }
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        RelativeLayout rlParent;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_category_name);
            rlParent = itemView.findViewById(R.id.rl_parent);
        }


    }

    public interface OnItemSelectedListener{
        void onItemSelected(View view, int position);
    }
}
