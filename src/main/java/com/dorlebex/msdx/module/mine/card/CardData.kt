/*
 * Wraps the list of bank cards returned by the card list request.
 */
package com.dorlebex.msdx.module.mine.card

data class CardData(
    var myBanks: List<ItemCard>
)
