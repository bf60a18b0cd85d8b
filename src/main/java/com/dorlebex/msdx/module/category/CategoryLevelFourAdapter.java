/*
 * Shows each ChildNode's content in tv_category_name of item_category_level_four. Taps on
 * rl_parent go to the OnItemSelectedListener set through setOnItemClickListener. The list passed
 * to the constructor is kept as given and not copied, so a caller that changes it afterwards has
 * to notify the adapter.
 */
package com.dorlebex.msdx.module.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.ChildNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Level-four list of the category tab: shows each node's content; a tap reports the position.
 */
public class CategoryLevelFourAdapter extends RecyclerView.Adapter<CategoryLevelFourAdapter.MyViewHolder> {
    /**
     * The constructor replaces this empty list, so categoryList is whatever list the caller passed
     * in.
     */
    List<ChildNode> categoryList = new ArrayList<>();
    Context context;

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

    public CategoryLevelFourAdapter(Context ctx, ArrayList<ChildNode> data) {
        this.categoryList = data;
        this.context = ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_level_four, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        holder.tvName.setText(categoryList.get(i).getContent());
        // The position used is the one from this bind. The size check drops a tap whose bound
        // position lies past the end of the current list, for example position 4 after the list
        // has shrunk to 3 items.
        holder.rlParent.setOnClickListener(v -> {
            if (mOnItemClickListener != null && i < categoryList.size()) {
                mOnItemClickListener.onItemSelected(v, i);
            }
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
