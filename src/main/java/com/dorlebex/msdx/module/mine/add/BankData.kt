/*
 * Wraps an array of bank name strings in a data class.
 */
package com.dorlebex.msdx.module.mine.add

data class BankData(val data:Array<String>) {
}
