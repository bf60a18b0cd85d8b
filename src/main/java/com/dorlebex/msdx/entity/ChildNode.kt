/*
 * Recursive tree node holding its own children; content, id and selected are reassignable.
 */
package com.dorlebex.msdx.entity

data class ChildNode(
    val childNodes: List<ChildNode>,
    var content: String,
    var id: Int,
    val parentId: Int,
    val parentName: String,
    val scope: Int,
    var selected: Boolean
)
