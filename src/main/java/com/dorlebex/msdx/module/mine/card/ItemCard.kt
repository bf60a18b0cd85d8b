package com.dorlebex.msdx.module.mine.card

/**
 * bankCardType is 1 for a debit card and 2 for a credit card.
 */
data  class ItemCard(
    //银行卡卡号
    var bankCardNo: String,
    //银行卡类型（1-储蓄卡、2-信用卡）
    var bankCardType: Int,
    //银行名称
    var bankName: String,
    //用户Id
    /** 用户Id */
    var userId: Long
)
