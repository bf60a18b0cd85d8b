package com.dorlebex.msdx.module.label

import com.dorlebex.msdx.entity.ChildNode

/**
 * A selectable label in the label grid; a plain class, so lists remove it by identity.
 */
class LabelSecond(val childNodesBean: ChildNode) {
    /**
     * Every new label starts unselected.
     */
    var isSelected: Boolean = false
}
