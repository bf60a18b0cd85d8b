package com.dorlebex.msdx.module.mine.receipt

/**
 *
用户id
userId
发票媒介 ( 0纸质/1电子)
mediaType
抬头类型 ( 0个人/1单位)
titleType
发票抬头注释
titleComment
发票抬头纳税⼈识别号
taxpayerIdNumber
发票内容
content
发票⾦额(元)
amount
发票备注信息
remarks
发票接收人员姓名
contacts
发票接收⼿机号
telephone
开票状态(1.申请失败2.开票请求3.开票中/待审核4.已通过/开票成功)
status
开票时间
openedTime
createTime
updateTime
接收邮箱
email
 *
 * @Name: ItemReceipt
 */
data class ItemReceipt(
    val id: Long,
    val userId: Long,
    val mediaType: Int,
    val titleType: Int,
    val titleComment: String,
    val taxpayerIdNumber: String,
    val content: String,
    val amount: Float,
    val remarks: String,
    val contacts: String,
    val telephone: String,
    val status: Int,
    val openedTime: String,
    val createTime: String,
    val updateTime: String,
    val email: String)
