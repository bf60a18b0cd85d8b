/*
 * Holds one application record's fields; as a data class it gets equals, hashCode, copy and
 * toString.
 */
package com.dorlebex.msdx.module.mine.apply

data class ApplyTypeStatus(
    var applyUserType: Int,
    var companyName: String,
    var headUrl: String,
    var id: Int,
    var idcardName: String,
    var idcardNo: String,
    var mainTechs: Int,
    var status: Int,
    var whatMyself: String
)
