/*
 * Multi-select list of category nodes, each row a checkbox whose state is kept in the node's
 * selected flag. Every row tap toggles that flag and reports all selected ids as one
 * comma-separated string, plus a parent id and the tapped position, to the listener.
 */
package com.dorlebex.msdx.module.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.ChildNode;

import java.util.ArrayList;
import java.util.List;

public class CategoryLevelFourChooseAdapter extends RecyclerView.Adapter<CategoryLevelFourChooseAdapter.MyViewHolder> {
    List<ChildNode> categoryList = new ArrayList<>();
    Context context;
    /**
     * Scratch buffer reused across taps; each tap empties it before building the id list.
     */
    StringBuffer stringBuilder = new StringBuffer();
    /**
     * 列表 item click
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String ids, String parentId, int position);
    }

    private OnItemSelectedListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemSelectedListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Clears the selected flag on every node passed in, so the list starts with nothing checked;
     * the given list object itself is kept as the data source.
     */
    public CategoryLevelFourChooseAdapter(Context ctx, ArrayList<ChildNode> data) {
        this.categoryList = data;
        this.context = ctx;
        for (ChildNode childNode : data) {
            childNode.setSelected(false);
        }
    }

    /**
     * Clears every selection flag; only the node flags change here, so rows show the change once
     * they are bound again.
     */
    public void upd() {
        for (ChildNode childNode : categoryList) {
            childNode.setSelected(false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_four_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        holder.tvName.setText(categoryList.get(i).getContent());
        // The checkbox is set from the node on each bind, since a recycled row still carries the
        // previous row's checked state.
        holder.cb.setChecked(categoryList.get(i).getSelected());
        holder.rl_parent.setOnClickListener(v -> {
            stringBuilder.delete(0, stringBuilder.length());
            // Toggles the checkbox first, then copies its new state into the node, so view and
            // model agree.
            holder.cb.setChecked(!holder.cb.isChecked());
            categoryList.get(i).setSelected(holder.cb.isChecked());
            if (mOnItemClickListener != null && i < categoryList.size()) {
                String parent = null;
                // Collects selected nodes in list order; parent ends as the parent id of the last
                // selected node, or null when none is selected.
                for (ChildNode childNode : categoryList) {
                    if (childNode.getSelected()) {
                        stringBuilder.append(childNode.getId()).append(",");
                        parent = String.valueOf(childNode.getParentId());
                    }
                }
                // Drops the trailing comma: selecting ids 5 and 9 builds "5,9," and sends "5,9";
                // with nothing selected the listener gets an empty string.
                if (stringBuilder.length() != 0) {
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());//删除末尾逗号
                } else {
                    stringBuilder.delete(0, stringBuilder.length());
                }
                mOnItemClickListener.onItemSelected(stringBuilder.toString(), parent, i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        CheckBox cb;
        RelativeLayout rl_parent;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_category_name);
            cb = itemView.findViewById(R.id.cb);
            rl_parent = itemView.findViewById(R.id.rl_parent);
        }
    }
}
