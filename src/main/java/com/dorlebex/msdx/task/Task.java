package com.dorlebex.msdx.task;

import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.entity.OssBean;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.manager.OssManager;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.mine.MineRepo;
import com.dorlebex.msdx.module.mine.apply.ApplyTypeStatus;
import com.dorlebex.msdx.module.mine.creative.UserSpace;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Background refreshes that screens start and do not wait on: user counters, teacher-application
 * status and OSS upload credentials.
 */
public class Task {

    /**
     * Reloads the user's space and copies its counters into the stored user, then posts
     * UPDATE_USERINFO so the profile screens show them again.
     */
    public static void getUserSpace(int userId) {
        HashMap<String, Object> params = new HashMap<>();
        // The id is sent as a number, unlike the string ids sent elsewhere.
        params.put("id", userId);
        new MineRepo().userSpace("", params, new ResultCallback<UserSpace>(UserSpace.class) {
            @Override
            public void onSuccess(UserSpace data) {
                UserBean user = UserManager.getInstance().getUser();
                // The user may have logged out while the request ran.
                if (user == null) {
                    return;
                }
                user.setFansNum(data.getFansNum());
                user.setFollowNum(data.getFollowNum());
                user.setCollectionNum(data.getCollectionNum());
                user.setLikeNum(data.getLikeNum());
                user.setCommentNum(data.getCommentNum());
                user.setWorksNum(data.getWorksNum());
                // The user is saved before posting, so handlers reading UserManager see the new
                // counters.
                UserManager.getInstance().saveUser(user);
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_USERINFO));
            }
        });
    }

    /**
     * Stores the teacher-application status (20 under review, 21 rejected, 22 approved, 0 none)
     * for UserManager.getApplyStatus. No event is posted: MineFragment calls this from its handler
     * of UPDATE_USERINFO. callback may be null; otherwise it gets the reply too.
     */
    public static void getApplyStatus(ResultCallback<ApplyTypeStatus> callback) {
        new MineRepo().getApplyStates("", new HashMap<>(), new ResultCallback<ApplyTypeStatus>(ApplyTypeStatus.class) {
            @Override
            public void onSuccess(ApplyTypeStatus data) {
                // Stored before the callback runs, so the callback can read getApplyStatus.
                UserManager.getInstance().setApplyStatus(data.getStatus());
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // On error the stored status is not touched. Only the callback, if any, hears
                // about it.
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Fetches the STS credentials that OssManager.asyncUpload needs.
     */
    public static void getOssParam() {
        new MineRepo().getOssInfo("", new HashMap<>(), new ResultCallback<OssBean>(OssBean.class) {
            @Override
            public void onSuccess(OssBean data) {
                // saveInfo runs only on success. On failure, whatever OssManager held is left as
                // it was.
                OssManager.getInstance().saveInfo(data);
            }
        });
    }
}
