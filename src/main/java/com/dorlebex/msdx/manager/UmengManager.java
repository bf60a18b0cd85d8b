/*
 * Starts the Umeng SDKs at launch, gated by a stored consent flag. Without consent, only a
 * pre-init runs; with it come the full init, automatic page collection, WeChat sharing config,
 * push registration and, on Android 10 and later, an OAID lookup. A successful push registration
 * stores the device token, applies notification settings and, except on first start, registers the
 * vendor push channels. The manifest channel id is stored on both paths. The token and OAID are
 * written from asynchronous callbacks, so they may appear after init has returned.
 */
package com.dorlebex.msdx.manager;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.utils.PackageUtils;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.socialize.PlatformConfig;
import com.youth.banner.util.LogUtils;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UmengManager {
    public static void init(Application application) {
        // SDK logging follows the app's debug flag.
        UMConfigure.setLogEnabled(AppManager.ISAPPDEBUG);//发布时修改此开关FALSE
        // Read from the manifest metadata key UMENG_CHANNEL; it goes to both the pre-init and
        // full-init calls and is stored at the end either way.
        String channelId = PackageUtils.getApplicationMetadata(application, "UMENG_CHANNEL");
        // The default is false, so a device that has never stored the flag takes the pre-init
        // path.
        boolean isAllow = MMKV.defaultMMKV().decodeBool(KvConstant.ALLOW_PERMISSION, false);
        if (!isAllow) {//没有允许不能初始化
            // Only pre-initialises; the full branch runs on a later call to init, once the flag
            // has been stored as true.
            UMConfigure.preInit(application, application.getString(R.string.UMENG_APPKEY), channelId);
        } else {
            UMConfigure.init(application, application.getString(R.string.UMENG_APPKEY), channelId, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            PlatformConfig.setWeixin(application.getString(R.string.WECHAT_APPID), application.getString(R.string.WECHAT_SECRET));
            // The authority is the package name plus .fileprovider, so it has to match the
            // FileProvider authority the app declares.
            PlatformConfig.setWXFileProvider(application.getPackageName() + ".fileprovider");
            PushAgent mPushAgent = PushAgent.getInstance(application);
            mPushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    MMKV mmkv = MMKV.defaultMMKV();
                    // The token is kept in MMKV so other code can read it after this asynchronous
                    // callback returns.
                    mmkv.encode(KvConstant.DEVICE_TOKEN, deviceToken);
                    PushAgent.getInstance(application).setSmartEnable(true);
                    PushAgent.getInstance(application).setNoDisturbMode(0, 0, 0, 0);
                    PushAgent.getInstance(application).setNotificationPlaySound(1);
                    PushAgent.getInstance(application).setNotificationPlayLights(1);
                    PushAgent.getInstance(application).setNotificationPlayVibrate(1);
                    //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                    Log.i("Umeng", "---------------------------------------" + "注册成功" + " deviceToken:" + deviceToken);
                    // FIRST_START defaults to true, so while that key has never been written the
                    // vendor channels are skipped; they are registered on a later launch's
                    // successful registration once the flag reads false.
                    boolean isFirst = mmkv.decodeBool(KvConstant.FIRST_START, true);
                    if (!isFirst) {//首次启动不初始化
                        // Vendor channels are registered inside the success callback, so only
                        // after Umeng has issued a token.
                        MiPushRegistar.register(application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", false);
                        HuaWeiRegister.register(application);
                        OppoRegister.register(application, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
                        VivoRegister.register(application);
                        MeizuRegister.register(application, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
                    }
                }

                @Override
                public void onFailure(String errCode, String errDesc) {
                    // Failure is only logged: no token is stored and no vendor channel is
                    // registered on this launch.
                    Log.e("Umeng", "---------------------------------------" + "注册失败" + " code:" + errCode + ", desc:" + errDesc);
                }
            });
            // The OAID is requested only on API 29 (Q) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                UMConfigure.getOaid(application, new OnGetOaidListener() {
                    @Override
                    public void onGetOaid(String oaid) {
                        // A null or empty OAID isn't written, so any previously stored value
                        // stays.
                        if (!TextUtils.isEmpty(oaid)) {
                            // 获取oaid
                            MMKV.defaultMMKV().encode(KvConstant.OAID, oaid);
                        }
                        com.youth.banner.util.LogUtils.d("oaid是:" + oaid);
                    }
                });
            }
        }
        // Runs on both branches, so the channel is stored even before consent.
        MMKV.defaultMMKV().encode(KvConstant.CHANNEL, channelId);

    }

}
