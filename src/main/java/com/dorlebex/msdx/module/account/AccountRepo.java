/*
 * Maps each account action to one network request: every method looks up a URL bean by a fixed key
 * in UrlManager and passes it, with the caller's tag and parameter map, to
 * NetRequestHelper.doCommonRequest. The callback's type is the result the caller expects. Nothing
 * is validated or stored here, so the caller must fill the parameter keys given in each method's
 * comment.
 */
package com.dorlebex.msdx.module.account;

import com.dorlebex.msdx.entity.NoDataBean;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.urlmanager.UrlManager;

import java.util.HashMap;

public class AccountRepo {

    /**
     * @param params{"telephone":"xxx"}
     */
    public void sendYZM(String tag, HashMap<String, Object> params, ResultCallback<NoDataBean> resultCallback) {
        // The callback is typed with NoDataBean, as is the one for dofollow; the other methods
        // expect a UserBean.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("sendYZM"), params, resultCallback);
    }

    /**
     * @param params{"password":"xxxx","nickname":"xxx","email":"xxx","username":"xxx","type":"xxx","accountId":"xxxx"}
     */
    public void register(String tag, HashMap<String, Object> params, ResultCallback<UserBean> resultCallback) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("register"), params, resultCallback);
    }


    /**
     * @param params{"loginName":"xxxx","loginPassword":"xxx","loginType":"1短信登录 2账号密码登录  3一键登录"}
     */
    public void login(String tag, HashMap<String, Object> params, ResultCallback<UserBean> resultCallback) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("login"), params, resultCallback);
    }


    /**
     * @param params{loginName":"xxx","loginPassword":"xxx"}
     */
    public void forgetPwd(String tag, HashMap<String, Object> params, ResultCallback<UserBean> resultCallback) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("forgetPwd"), params, resultCallback);
    }



    /**
     * @param params{"userId":"1"}
     */
    public void dofollow(String tag, HashMap<String, Object> params, ResultCallback<NoDataBean> resultCallback) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("dofollow"), params, resultCallback);
    }


    /**
     * 查询用户信息
     * @param params{"userId":"1"}
     */
    public void getUserInfo(String tag, HashMap<String, Object> params, ResultCallback<UserBean> resultCallback) {
        // The lookup key is seacherUserInfo, not the method name; every other method here uses its
        // own name as the key.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("seacherUserInfo"), params, resultCallback);
    }
}
