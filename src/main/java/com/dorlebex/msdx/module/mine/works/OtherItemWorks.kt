/*
 * Holds one work's fields. The adapters read duration as seconds, treat type 2 as audio and any
 * other type as video.
 */
package com.dorlebex.msdx.module.mine.works

data class OtherItemWorks(
    var id: Int,
    var studyCount:Int,
    var courseId: Int,
    var content: String,
    var name: String,
    var coverUrl: String,
    var type: Int,
    var publishStatus: Int,
    var fileUrl: String,
    var duration: Int,
    var whiteboard: String,
    var sorts: Int,
    var playNum: Int,
    var likeNum: Int,
    var forwardNum: Int,
    var createTime: String,
    var updateTime: String
)
