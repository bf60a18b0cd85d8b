/*
 * Holds user profile fields plus gender code constants, and is the result type for
 * MineRepo.updateUserInfo. The class declares no constructor or accessors, so outside code can
 * reach its private fields only through reflection.
 */
package com.dorlebex.msdx.module.mine;

public class RequestUserInfo {
    /**
     * Gender codes are 1 and 2 here, and 0 below.
     */
    public static final int GENDER_MAN = 1;
    public static final int GENDER_WOMAN = 2;
    // 不透露
    public static final int GENDER_UNKNOWN = 0;


    private String isLogin;

    private String unionid;
    private String country;
    private String province;
    private String city;
    private String language;
    private String openid;

    private int isVip;
    private int gender;
    private String headUrl;
    private int fansNum;
    private int commentNum;
    private int worksNum;
    private int currentUserId;
    private int userType;
    private int status;
    private String nickname;
    private String loginName;
    private String loginPassword;
    private long id;

    private String lastLoginIp;

    //手机号
    private String telephone;
    private String smsCode;

    private String loginType;

    private String registerTime;
    private String registerIp;

    private String remark;
    private String bankNo;
    private String openBankName;
    private String idcardNo;
    private String idcardName;
    private String mainTechs;
    private String whatMyself;
    private int applyUserType;
    private String school;
    private String education;
    private String dateToVip;
    private int likeNum;
}
