/*
 * Callback that reports an item moving from one adapter position to another during a drag.
 */
package com.dorlebex.msdx.callback;

/**
 * ItemTouchHelper
 */
public interface CallbackItemTouch {

    void itemTouchOnMove(int oldPosition, int newPosition);
}
