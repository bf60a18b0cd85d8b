/*
 * Holds one application: a header image address, a numeric category and a description.
 */
package com.dorlebex.msdx.module.mine.apply

data class ApplyInfo(var header: String ,
                     var type: Int ,
                     var desc: String)
