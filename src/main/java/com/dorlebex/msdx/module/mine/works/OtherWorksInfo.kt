/*
 * Wraps a list of OtherItemWorks under the cataLogs field.
 */
package com.dorlebex.msdx.module.mine.works

data class OtherWorksInfo(
    var cataLogs:List<OtherItemWorks>
)
