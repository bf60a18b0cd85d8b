/*
 * Keeps the app configuration in a static field and mirrors it as JSON in MMKV so it survives
 * restarts. Saving also re-runs NetRequestHelper.init so the common request headers are rebuilt.
 */
package com.dorlebex.msdx.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.module.mine.config.ConfigInfo;
import com.tencent.mmkv.MMKV;

/**
 * 配置管理
 */

public class ConfigManager {

    private static ConfigManager configManager;
    private static volatile ConfigInfo configInfo;
    private MMKV mKv;

    /**
     * Creates the instance on first use, locking only while it is still null.
     */
    public static ConfigManager getInstance() {
        if (null == configManager) {
            synchronized (ConfigManager.class) {
                if (null == configManager) {
                    configManager = new ConfigManager();
                }
            }
        }
        return configManager;
    }

    public void saveConfig(ConfigInfo configInfo) {
        // Null input is ignored, leaving the previous config in memory and in storage.
        if (configInfo == null) return;
        this.configInfo = configInfo;
        mKv = MMKV.defaultMMKV();
        mKv.encode(KvConstant.CONFIG, new Gson().toJson(this.configInfo));
        NetRequestHelper.init(MsdxApplication.getInstance());
    }

    public ConfigInfo getConfigInfo() {
        // Until saveConfig runs in this process, each call parses the stored JSON again and
        // returns a new object, or null when nothing was stored.
        if (configInfo != null) return configInfo;
        if (mKv == null) {
            mKv = MMKV.defaultMMKV();
        }
        String config = mKv.decodeString(KvConstant.CONFIG);
        return TextUtils.isEmpty(config) ? null : new Gson().fromJson(config, ConfigInfo.class);
    }
}
