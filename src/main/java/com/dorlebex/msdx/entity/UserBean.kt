/*
 * Holds one user's account, profile and counter values as a data class, whose equals, hashCode,
 * toString and copy all cover every constructor property; var properties can be reassigned in
 * place.
 */
package com.dorlebex.msdx.entity

/**
 * No parameter has a default or is nullable, so each of the forty values must be supplied and
 * non-null, including those typed Any.
 */
data class UserBean(
    var accessToken: String,
    val applyUserType: Any,
    val bankNo: Any,
    var birthDay: String,
    var city: String,
    var commentNum: Int,
    val country: Any,
    val dateToVip: Any,
    val education: Any,
    var fansNum: Int,
    var gender: Any,
    var headUrl: String,
    val id: Int,
    val idcardName: String,
    val idcardNo: Any,
    val isVip: Int,
    val language: Any,
    val lastLoginIp: Any,
    var likeNum: Int,
    val loginName: String,
    val loginPassword: String,
    val loginTime: String,
    val logoutTime: Any,
    val mainTechs: Any,
    var nickname: String,
    val openBankName: Any,
    val openid: Any,
    val province: Any,
    val registerIp: Any,
    val registerTime: Any,
    val remark: Any,
    val school: Any,
    val status: Int,
    val telephone: String,
    val unionid: Any,
    val userType: Int,
    var whatMyself: String,
    var worksNum: Int,
    var collectionNum: Int,
    var followNum: Int
)
