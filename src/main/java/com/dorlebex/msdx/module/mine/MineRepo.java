/*
 * Groups the profile-area server calls. Each method passes its request id, body map and callback
 * unchanged to NetRequestHelper.doCommonRequest. The endpoint is picked by a string key looked up
 * through UrlManager.getUrlBean, and that key must match a UrlManager entry exactly. The class
 * keeps no fields, so calls share no state and can come in any order from any instance. Some
 * methods pass a typed ResultCallback so the response is parsed into that type, while others pass
 * it raw and leave the result type to the caller.
 */
package com.dorlebex.msdx.module.mine;

import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.urlmanager.UrlManager;
import com.dorlebex.msdx.module.mine.fans.FansData;
import com.dorlebex.msdx.module.mine.follow.FollowData;
import com.dorlebex.msdx.module.mine.works.OtherWorksInfo;
import com.dorlebex.msdx.module.mine.works.WorksInfo;

import java.util.HashMap;

public class MineRepo {

    /**
     * 获得用户关注的用户数据
     */
    public void myFollowList(String reqId, HashMap<String, Object> reqBody, ResultCallback<FollowData> resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("myFollow"), reqBody, resultCallback);
    }

    /**
     * 获得用户粉丝数据
     */
    public void myFansList(String reqId, HashMap<String, Object> reqBody, ResultCallback<FansData> resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("myFans"), reqBody, resultCallback);
    }

    /**
     * The key matches the method name here; the response is typed as WorksInfo.
     */
    public void myWorks(String reqId, HashMap<String, Object> reqBody, ResultCallback<WorksInfo> resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("myWorks"), reqBody, resultCallback);
    }

    /**
     * Another user's works use the key "userWorks" and the OtherWorksInfo result type, unlike
     * myWorks.
     */
    public void otherWorks(String reqId, HashMap<String, Object> reqBody, ResultCallback<OtherWorksInfo> resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("userWorks"), reqBody, resultCallback);
    }

    /**
     * A raw callback, so the caller decides how the total play count is read.
     */
    public void myWorksAllPlayCount(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("allPlayCount"), reqBody, resultCallback);
    }

    /**
     * Same form as the total play count call, with the key "yesterdayPlayCount".
     */
    public void myWorksYesterDayPlayCount(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("yesterdayPlayCount"), reqBody, resultCallback);
    }


    /**
     * 更新用户信息
     */
    public void updateUserInfo(String reqId, HashMap<String, Object> reqBody, ResultCallback<RequestUserInfo> resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("updateUserInfo"), reqBody, resultCallback);
    }

    /**
     * Order list request; the raw callback leaves parsing to the caller.
     */
    public void orderList(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("orderList"), reqBody, resultCallback);
    }

    public void currentProfit(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // The key here is spelled "currentPorit"; it must stay identical to the UrlManager entry
        // or the lookup will not find it.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("currentPorit"), reqBody, resultCallback);
    }

    public void tickList(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Invoice list calls use the key "invoices", not the method name.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("invoices"), reqBody, resultCallback);
    }

    public void follow(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // The same method sends the follow request; the body map given by the caller decides what
        // it does.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("follow"), reqBody, resultCallback);
    }

    public void inComing(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("inComing"), reqBody, resultCallback);
    }

    /**
     * Bank cards already saved for the user.
     */
    public void myBankList(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("myBankList"), reqBody, resultCallback);
    }

    public void myIncomingRecord(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // The method says "Incoming", but the key is "myIncomeRecord".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("myIncomeRecord"), reqBody, resultCallback);
    }

    public void withdraw(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Withdraw request; the amount and card are expected in the caller's body.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("withdraw"), reqBody, resultCallback);
    }

    public void withdrawRecord(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Withdrawal history is looked up under the key "myPickUpRecord".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("myPickUpRecord"), reqBody, resultCallback);
    }

    public void addBankSms(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Sends the SMS for adding a card, under the key "addBankSMS" with "SMS" in capitals.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("addBankSMS"), reqBody, resultCallback);
    }

    public void addBank(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Adding the card itself uses the key "addBankCard".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("addBankCard"), reqBody, resultCallback);
    }

    public void verifySms(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Checks an SMS code under the key "verifySMS".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("verifySMS"), reqBody, resultCallback);
    }

    public void getAllBank(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // The list of banks that can be added is keyed "supportBankList".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("supportBankList"), reqBody, resultCallback);
    }

    public void userSpace(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // The signed-in user's own space uses "userSpace"; otherSpace below uses a separate key.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("userSpace"), reqBody, resultCallback);
    }

    public void otherSpace(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("otherSpace"), reqBody, resultCallback);
    }

    public void getConfigInfo(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // The app config is fetched under the key "config".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("config"), reqBody, resultCallback);
    }

    public void getOssInfo(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Object-storage settings are fetched under the key "oss".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("oss"), reqBody, resultCallback);
    }

    public void applyTeacher(String reqId, HashMap<String, Object> reqBody, ResultCallback callback) {
        // Same form as the others, but the callback parameter is named callback.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("applyTeacher"), reqBody, callback);
    }

    public void invoicing(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Creating an invoice uses the key "requestInvoices", which differs from the list key
        // "invoices".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("requestInvoices"), reqBody, resultCallback);
    }

    public void changePassword(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("changePassword"), reqBody, resultCallback);
    }

    public void changePhone(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("changePhone"), reqBody, resultCallback);
    }

    public void getApplyStates(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Apply status request under the key "applyStates".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("applyStates"), reqBody, resultCallback);
    }

    public void logout(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("logout"), reqBody, resultCallback);
    }

    public void deleteAccount(String reqId, HashMap<String, Object> reqBody, ResultCallback resultCallback) {
        // Account deletion request; the body and callback come from the caller.
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("deleteAccount"), reqBody, resultCallback);
    }

    public void pay(String reqId, HashMap<String, Object> reqBody, ResultCallback callback) {
        // Payment request; the key is "pay".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("pay"), reqBody, callback);
    }

    public void vipInfo(String reqId, HashMap<String, Object> reqBody, ResultCallback callback) {
        // VIP details request; the key is "vipInfo".
        NetRequestHelper.doCommonRequest(reqId, UrlManager.getUrlBean("vipInfo"), reqBody, callback);
    }
}
