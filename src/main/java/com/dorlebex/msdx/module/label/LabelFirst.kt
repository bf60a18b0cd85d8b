package com.dorlebex.msdx.module.label

/**
 * A category header in the label grid.
 */
class LabelFirst(val title: String)
