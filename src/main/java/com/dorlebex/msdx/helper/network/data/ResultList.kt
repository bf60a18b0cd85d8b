package com.dorlebex.msdx.helper.network.data

/**
 * Response envelope with a list payload, which ResultListCallback parses before it checks the
 * code.
 */
data class ResultList<C>(var code: Int,
                         var message: String,
                         var data: ArrayList<C>
)
