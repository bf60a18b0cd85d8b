/*
 * Turns screen input into account requests through AccountRepo, and after a login loads the user's
 * tags through LabelRepo to choose where the activity goes next. A successful login or
 * registration stores the user with UserManager, sets the per-user KvConstant.DOWNLOAD_STORAGE key
 * and calls Task.getUserSpace. Results go straight to the concrete activity passed in, not through
 * the view interface.
 */
package com.dorlebex.msdx.module.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorlebex.msdx.base.mvp.BasePresenter;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.MyCategoryBean;
import com.dorlebex.msdx.entity.NoDataBean;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.label.LabelRepo;
import com.dorlebex.msdx.task.Task;
import com.dorlebex.msdx.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginPresenter extends BasePresenter<LoginView> {

    AccountRepo mAccountRepo = new AccountRepo();
    LabelRepo mLabelRepo = new LabelRepo();

    public void accountPwdLogin(String tag, LoginActivity aty, HashMap<String, Object> map) {
        mAccountRepo.login(tag, map, new ResultCallback<UserBean>(UserBean.class) {

            @Override
            public void onSuccess(UserBean userBean) {
                Log.e("userBean", userBean.toString());
                UserManager.getInstance().saveUser(userBean);
                //登录成功后获取云端标签
                HashMap<String, Object> map1 = new HashMap<>();
                // Tags are requested only after saveUser, keyed by the new user's id as a string.
                map1.put("userId", "" + userBean.getId());
                mLabelRepo.getMyTags("", map1, new ResultListCallback<MyCategoryBean>(MyCategoryBean.class) {
                    @Override
                    public void onSuccess(ArrayList<MyCategoryBean> myCategoryBeans) {
                        //没有标签
                        if (ListUtils.isEmpty(myCategoryBeans)) {
                            aty.loginSuccess(0, null);
                        } else {
                            //有标签 回主页
                            aty.loginSuccess(1, new Gson().toJson(myCategoryBeans));
                        }
                        // The key is set after loginSuccess has run, from the user UserManager
                        // holds; for id 42 it becomes download_storage42.
                        KvConstant.DOWNLOAD_STORAGE = "download_storage" + UserManager.getInstance().getUser().getId();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // A failed tag request is reported as a login failure, although saveUser
                        // has already run.
                        aty.loginFail(desc);
                    }
                });
                // Called right after the tag request is sent, without waiting for its result.
                Task.getUserSpace(userBean.getId());
            }

            @Override
            public void onError(int code, String desc) {
                aty.loginFail(desc);
            }
        });
    }


    public void register(String tag, RegisterActivity aty, HashMap<String, Object> hashMap) {
        mAccountRepo.register(tag, hashMap, new ResultCallback<UserBean>(UserBean.class) {

            @Override
            public void onSuccess(UserBean userBean) {
                try {
                    // An empty nickname falls back to the loginName parameter. A missing key gives
                    // null, and a non-String value throws ClassCastException, which is caught and
                    // dropped.
                    if (TextUtils.isEmpty(userBean.getNickname())){
                        userBean.setNickname((String) hashMap.get("loginName"));
                    }
                }catch (Exception e){

                }
                UserManager.getInstance().saveUser(userBean);
                KvConstant.DOWNLOAD_STORAGE = "download_storage" + userBean.getId();
                aty.registerSuccess();
                Task.getUserSpace(UserManager.getInstance().getUser().getId());
            }

            @Override
            public void onError(int code, String desc) {
                aty.registerFail(desc);
            }
        });
    }


    public void getCode(String tag, Activity activity, HashMap<String, Object> map) {
        // The success result is ignored; the activity's countdown runs independently of this
        // request.
        mAccountRepo.sendYZM(tag, map, new ResultCallback<NoDataBean>(NoDataBean.class) {
            @Override
            public void onSuccess(NoDataBean bean) {

            }
        });
    }

    public void verificationToken() {

    }

    public void loginOut() {
        UserManager.getInstance().clear();
    }

}
