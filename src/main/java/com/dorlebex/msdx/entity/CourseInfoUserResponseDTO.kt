/*
 * Holds one user's profile fields; only followStatus and realName are var, so they can change
 * after construction.
 */
package com.dorlebex.msdx.entity

data class CourseInfoUserResponseDTO(
    var followStatus: Int,
    val headUrl: String,
    val id: Int,
    val nickname: String,
    val whatMyself: String,
    var realName: String
)
