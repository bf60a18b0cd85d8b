/*
 * Keeps the logged-in user, a VIP subscription list and an apply status in static fields. The user
 * and apply status are backed by MMKV so they survive restarts, while the VIP list lives only in
 * memory. Instance methods are reached through getInstance, which assigns the shared MMKV handle
 * they rely on. Saving or clearing the user re-runs NetRequestHelper.init so request setup follows
 * the new login state.
 */
package com.dorlebex.msdx.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.module.mine.vip.MySubscriptions;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 * Description 用户信息的管理
 */
public class UserManager {
    /**
     * Volatile, so a user set or cleared on one thread is seen by the others.
     */
    private volatile static UserBean user;
    private static List<MySubscriptions> vipList;
    private static int applyStatus;
    private static MMKV mKv;
    private static UserManager userManager;

    /**
     * Double-checked creation of the instance; the MMKV handle, however, is reassigned on every
     * call, outside the lock.
     */
    public static UserManager getInstance() {
        if (userManager == null)
            synchronized (UserManager.class) {
                if (userManager == null)
                    userManager = new UserManager();
            }
        mKv = MMKV.defaultMMKV();
        return userManager;
    }

    public String getUserToken() {
        // Lazily loads the cached user once and keeps it in the static field.
        if (user == null)
            user = getUser();
        // Returns an empty string when there is no user, which isLogin reads as logged out.
        return user == null ? "" : user.getAccessToken();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserToken());
    }

    public void saveUser(UserBean userBean) {
        // A null argument is ignored, so the previous user stays stored.
        if (userBean == null)
            return;
        user = userBean;
        mKv.encode(KvConstant.USER, new Gson().toJson(user));
        // Runs after the user is stored in memory and MMKV, so the helper is re-initialised with
        // the new user in place.
        NetRequestHelper.init(MsdxApplication.getInstance());
    }

    public UserBean getUser() {
        if (user != null)
            return user;
        String mineData = mKv.decodeString(KvConstant.USER);
        // A missing or empty cached string gives null; unlike getUserToken, this method doesn't
        // keep the parsed user in the field.
        return TextUtils.isEmpty(mineData) ? null : new Gson().fromJson(mineData, UserBean.class);
    }

    public int getApplyStatus() {
        // MMKV returns 0 when the key is absent, so 0 means no status has been stored.
        applyStatus = mKv.decodeInt(KvConstant.APPLY_STATUS);
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        UserManager.applyStatus = applyStatus;
        mKv.encode(KvConstant.APPLY_STATUS,applyStatus);
    }

    public void clear() {
        // Removes only the user: the apply status and VIP list remain.
        mKv.removeValueForKey(KvConstant.USER);
        user = null;
        NetRequestHelper.init(MsdxApplication.getInstance());
    }

    public List<MySubscriptions> getVipList() {
        return vipList;
    }

    /**
     * Held in memory only, so the list is lost when the process restarts.
     */
    public void setVipList(List<MySubscriptions> vipList) {
        UserManager.vipList = vipList;
    }
}
