/*
 * One fan entry: FansAdapter shows headUrl, nickname and whatMyself, and status picks the button
 * style and doFollow's action.
 */
package com.dorlebex.msdx.module.mine.fans

data class ItemFans(val id:Long,
                    val userId:Int,
                    val followedUserId:Int,
                    val status:Int,
                    val createTime:String,
                    val updateTime:String,
                    val headUrl:String,
                    val nickname:String,
                    val whatMyself:String){
}
