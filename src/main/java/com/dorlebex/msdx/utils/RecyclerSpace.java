/*
 * Item decoration that insets every item by the same pixel amount on all four sides, so neighbours
 * end up 2 × space apart and list edges get one space.
 */
package com.dorlebex.msdx.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目四周留出相同的间距
 */
public class RecyclerSpace extends RecyclerView.ItemDecoration {
    private final int space;

    /**
     * @param space 间距（px）
     */
    public RecyclerSpace(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
