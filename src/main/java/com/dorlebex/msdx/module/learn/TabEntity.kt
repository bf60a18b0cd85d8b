/*
 * A CommonTabLayout tab with a title only; both icon ids are 0.
 */
package com.dorlebex.msdx.module.learn

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 只有标题、没有图标的标签页
 */
class TabEntity(private val title: String) : CustomTabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
