package com.dorlebex.msdx.module.mine.creative

/**
 * Every property is a non-null var with no default, so all 41 values must be supplied at
 * construction; equals, hashCode and copy cover every field, including the password, ID card and
 * bank card strings. Timestamps and birthDay are plain strings, and status, gender, isVip and
 * applyUserType are raw Int codes checked nowhere in this class.
 */
data class UserSpace(
    var id:Long, // 用户ID
    var userType:Int, // 用户类型-2;1是人才交流用户;
    var applyUserType:Int, // 0未申请,5机构注册申请，1企业用户，2个人用户,3普通会员(没有短视频权限),4平台用户
    var loginName:String, // 登录名[记录默认微信名称] 可修改
    var loginPassword:String, // 密码
    var registerTime:String, // 注册时间
    var loginTime:String, // 登录时间
    var status:Int, // 允许登录标识 1允许 0 不允许 -1失效
    var nickname:String, // 昵称
    var education:String, // 学历
    var school:String, // 所在学校
    var mainTechs:Int, // 擅长专业//和发布的同
    var whatMyself:String, // 自我介绍
    var idcardName:String, // 姓名
    var idcardNo:String, // 身份证
    var bankNo:String, // 银行卡号
    var openBankName:String, // 开户行名称
    var headUrl:String, // 头像
    var telephone:String, // 手机号码
    var openid:String, // OPENID
    var unionid:String, // UNIONID
    var logoutTime:String, // 注销登录时间
    var gender:Int, // 0为保密 1 为 男 2 为 女
    var isVip:Int, // 0为个人，1为vip，2为企业
    var dateToVip:String, // vip到期时间
    var registerIp:String, // 注册IP
    var lastLoginIp:String, // 最后登录IP
    var remark:String, // 备注
    var city:String, // 城市
    var province:String, // 省级
    var country:String, // 国家
    var language:String, // 默认语言
    var fansNum:Int, // 粉丝数量
    var likeNum:Int, // 点赞数量
    var commentNum:Int, // 评论数量
    var worksNum:Int, // 作品数量
    var followNum:Int, // 关注数量
    var birthDay:String, // 出生日期
    var collectionNum:Int, // 收藏数量
    var beCollectionNum:Int, // 被收藏数量
    var followed:Boolean, // 是否关注
)
