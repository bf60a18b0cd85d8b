/*
 * Pairs an Int resource id with a BaseFragment instance in one immutable value marked
 * Serializable.
 */
package com.dorlebex.msdx.entity

import com.dorlebex.msdx.base.ui.BaseFragment

import java.io.Serializable

data class FragItems(
    val resId: Int,
    val fragment: BaseFragment
): Serializable
