/*
 * Generic list adapter that inflates one row layout per holder, binds each row through the
 * subclass's convert and keeps the items in its own list. Every ParentAdapter mutation edits that
 * list and then calls notifyDataSetChanged, so all visible rows are rebound. A row tap passes the
 * tapped view and the holder's current position to the listener given to setOnItemClickListener.
 */
package com.dorlebex.msdx.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over one row layout: subclasses bind a row in convert; a row tap goes to
 * the item click listener with the row's root view, unless convert puts its own listener on the root.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> implements ParentAdapter<T> {

    private final Activity mActivity;
    private final int mLayoutId;
    private final List<T> mList = new ArrayList<>();
    /**
     * Stays null until setOnItemClickListener is called; until then taps are ignored.
     */
    private onItemClickListener mOnItemClickListener;

    public BaseRecycleAdapter(Activity activity, @LayoutRes int layoutId) {
        this.mActivity = activity;
        this.mLayoutId = layoutId;
    }

    protected abstract void convert(int position, RecycleViewHolder holder, T item);

    @NonNull
    @Override
    public RecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecycleViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewHolder holder, int position) {
        // holder.getAdapterPosition is read when the tap happens, so a row shifted by later
        // inserts or removals reports where it is now.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        convert(position, holder, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void addItem(T t) {
        mList.add(t);
        notifyDataSetChanged();
    }

    @Override
    public void insertItem(int index, T t) {
        // The index must lie from 0 to the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        mList.add(index, t);
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing.
     */
    @Override
    public void addList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(T t) {
        mList.remove(t);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public List<T> getList() {
        // Returns the live list, so changes made through it reach the screen only after the
        // adapter is notified.
        return mList;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }
}
