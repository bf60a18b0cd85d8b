/*
 * Holds eight package-access string fields named after WeChat Pay parameters, with no accessors;
 * toString is its only method and joins every field, printing null for any that is unset.
 */
package com.dorlebex.msdx.module.mine.pay;

public class WeChatPayInfo {
    String timeStamp;
    String prepayid;
    String paySign;
    String appId;
    String signType;
    String nonceStr;
    String partnerid;
    String packageValue;

    @Override
    public String toString() {
        return "WeChatPayInfo{" +
                "timeStamp='" + timeStamp + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", paySign='" + paySign + '\'' +
                ", appId='" + appId + '\'' +
                ", signType='" + signType + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", packageValue='" + packageValue + '\'' +
                '}';
    }
}
