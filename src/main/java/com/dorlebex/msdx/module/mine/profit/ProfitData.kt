/*
 * Holds the profit figures MyProfitActivity displays; persent defaults to "0%".
 */
package com.dorlebex.msdx.module.mine.profit

data class ProfitData(
    //总收益
    var allIncome: Float,
    //当前可提现收益
    var pickUpIncome: Float,
    //已提现收益
    var pickUpEdIncome: Float,
    //昨日收益
    var yesterdayIncome: Float,
    var persent: String = "0%"
)
