/*
 * Plain data record of one work, with numeric id, type, status and duration fields.
 */
package com.dorlebex.msdx.module.mine.works

data class ItemWorks (
    var content: String,
    var coverUrl: String,
    var createrId: Long,
    var id: Int,
    var name: String,
    var status: Int,
    var tagId: Int,
    var type: Int,
    var updateTime: String,
    var duration:Int

)
