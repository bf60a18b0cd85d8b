/*
 * Response body for the fans list; follows fills FansAdapter's rows.
 */
package com.dorlebex.msdx.module.mine.fans

data class FansData(val follows:List<ItemFans>){
}
