/*
 * Contract for adapters that hold a typed item list, with add, insert, remove, clear, and access
 * to the list and host activity.
 */
package com.dorlebex.msdx.base.adapter;

import android.app.Activity;

import java.util.List;

interface ParentAdapter<T> {

    void addItem(T t);

    void insertItem(int index, T t);

    void addList(List<T> list);

    void removeItem(int position);

    void removeItem(T t);

    void clear();

    Activity getActivity();

    List<T> getList();

}
