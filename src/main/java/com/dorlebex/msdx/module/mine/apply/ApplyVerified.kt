/*
 * Holds the identity step's answers until ApplyTeacherActivity copies them into the personal
 * application request.
 */
package com.dorlebex.msdx.module.mine.apply

/**
 * 实名认证信息：姓名、身份证号、身份证正反面和资质图片的地址，由ApplyVerifiedFragment填写。
 */
class ApplyVerified {
    var name: String = ""
    var idNo: String = ""
    var cardFront: String? = null
    var cardBack: String? = null
    var qualification: ArrayList<String> = ArrayList()
}
