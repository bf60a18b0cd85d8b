/*
 * Holds view counts and an allowed flag; the three later flags default to false.
 */
package com.dorlebex.msdx.entity

data class SaveBean(
        val allowed: Boolean,
        val currentView: Int,
        val viewMax: Int,
        val isComplete: Boolean = false,
        val isSave: Boolean = false,
        val isLearn: Boolean = false
)
