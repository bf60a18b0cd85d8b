/*
 * A mutable holder pairing a note tag's id and name with a count.
 */
package com.dorlebex.msdx.repo

data class NoteBean(
    var tagId: Int,
    var name: String,
    var total: Int

)
