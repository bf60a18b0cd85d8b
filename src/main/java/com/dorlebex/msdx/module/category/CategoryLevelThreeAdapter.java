/*
 * Single-select column for level-three category nodes, highlighting one row through a
 * position-to-Boolean map. Tapping a row's name marks only that position true, notifies the
 * listener, then redraws the whole list.
 */
package com.dorlebex.msdx.module.category;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.ChildNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryLevelThreeAdapter extends RecyclerView.Adapter<CategoryLevelThreeAdapter.MyViewHolder> {
    List<ChildNode> categoryList = new ArrayList<>();
    Context context;
    /**
     * Keyed by row position; true selects the highlighted background. The constructor fills it for
     * the initial data, and updMap replaces it when the list contents change.
     */
    HashMap<Integer, Boolean> mIntegerHashMap = new HashMap<>();

    /**
     * 列表 item click
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View v, int position);
    }

    private OnItemSelectedListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemSelectedListener listener) {
        this.mOnItemClickListener = listener;
    }

    public CategoryLevelThreeAdapter(Context ctx, ArrayList<ChildNode> data) {
        this.categoryList = data;
        this.context = ctx;
        for (int i = 0; i < data.size(); i++) {
            mIntegerHashMap.put(i, false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_three_list, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Replaces the current map with the one passed in; it needs an entry for every row position
     * that will be bound.
     */
    public void updMap(HashMap<Integer, Boolean> integerHashMap) {
        this.mIntegerHashMap = integerHashMap;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        // Every bound position needs a key here, since the stored Boolean is unboxed directly.
        if (mIntegerHashMap.get(i)) {
            holder.rlParent.setBackgroundColor(Color.parseColor("#ffffffff"));
        } else {
            holder.rlParent.setBackgroundColor(Color.parseColor("#fff4f5f6"));
        }
        holder.tvName.setText(categoryList.get(i).getContent());
        holder.tvName.setOnClickListener(v -> {
            // Rewrites keys 0..size-1 so only the tapped row is true: with three rows, tapping row
            // 1 gives {0:false,1:true,2:false}.
            for (int j = 0; j < mIntegerHashMap.size(); j++) {
                mIntegerHashMap.put(j, j == i);
            }
            // The listener runs before notifyDataSetChanged, so any other columns it changes are
            // updated before this column redraws.
            if (mOnItemClickListener != null && i < categoryList.size()) {
                mOnItemClickListener.onItemSelected(v, i);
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

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_category_name);
            rlParent = itemView.findViewById(R.id.rl_parent);
        }
    }
}
