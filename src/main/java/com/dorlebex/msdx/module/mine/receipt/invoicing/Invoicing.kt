/*
 * Holds one invoice record as mutable fields. Amount, contacts, titleType and several other fields
 * share names with the keys InvoicingActivity submits.
 */
package com.dorlebex.msdx.module.mine.receipt.invoicing

data class Invoicing(
    var amount: Int,
    var contacts: String,
    var content: String,
    var createTime: String,
    var email: String,
    var id: Long,
    var mediaType: Int,
    var openedTime: String,
    var remarks: String,
    var status: Int,
    var taxpayerIdNumber: String,
    var telephone: String,
    var titleComment: String,
    var titleType: Int,
    var updateTime: String,
    var userId: Long
)
