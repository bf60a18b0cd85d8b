/*
 * Halves the given gap per side; an odd 5 gives 2 each, 4 between.
 */
package com.dorlebex.msdx.utils;

/**
 * 网格条目间距：每个条目四周各留一半间距，相邻条目之间即为一个完整间距
 */
public class SpaceItemDecoration extends RecyclerSpace {

    /**
     * @param space 间距（px）
     */
    public SpaceItemDecoration(int space) {
        super(space / 2);
    }
}
