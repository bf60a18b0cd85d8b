/*
 * Wraps a list of ItemWorks under the cours field.
 */
package com.dorlebex.msdx.module.mine.works

data class WorksInfo(
    var cours:List<ItemWorks>
)
