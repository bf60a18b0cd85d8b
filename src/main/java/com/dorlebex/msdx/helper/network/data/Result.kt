package com.dorlebex.msdx.helper.network.data

/**
 * Response envelope that holds a status code, a message and one data payload.
 */
data class Result<C : Any>(var code: Int,
                           var message: String,
                           var data: C
)
